package com.selrabex.exportcontact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A row per file: a check box with the file's name. The checked files are the ones to send.
 */
public class FilesAdapter extends BaseAdapter {
    private final Context context;
    private final List<File> files;
    private final boolean[] checked;

    public FilesAdapter(Context context, List<File> files) {
        this.context = context;
        this.files = files;
        this.checked = new boolean[files.size()];
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public File getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckBox row = (CheckBox) (convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_file, parent, false));
        // Cleared first, so that a recycled row does not report its old file's state.
        row.setOnCheckedChangeListener(null);
        row.setText(files.get(position).getName());
        row.setChecked(checked[position]);
        row.setOnCheckedChangeListener((button, isChecked) -> checked[position] = isChecked);
        return row;
    }

    /**
     * The paths of the checked files, in list order.
     */
    public List<String> getFilesToAttach() {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            if (checked[i]) paths.add(files.get(i).getAbsolutePath());
        }
        return paths;
    }
}
