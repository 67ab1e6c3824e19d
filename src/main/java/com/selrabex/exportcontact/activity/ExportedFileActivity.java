/*
 * Lists the files in the app's export folder, filters them by the text typed in the search box,
 * and sends the files the adapter marks for attachment through a share chooser. instanceUI builds
 * a FilesAdapter from getFiles and rebuilds it after every text change. Because of this,
 * filesAdapter always refers to the adapter currently shown, and sendFiles reads its selection
 * from it. Files are shared as content URIs issued by a FileProvider under the app's provider
 * authority.
 */
package com.selrabex.exportcontact.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.selrabex.exportcontact.Constant;
import com.selrabex.exportcontact.FilesAdapter;
import com.selrabex.exportcontact.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExportedFileActivity extends AppCompatActivity {
    public EditText etSearch;
    private ImageView ivSend;
    public ListView listViewFiles;
    public FilesAdapter filesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exported_file);

        LinearLayout adView = findViewById(R.id.adView);
        adView.setMinimumHeight(getResources().getDisplayMetrics().heightPixels/11);
        adView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        Constant.showAMBanner(this, adView);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setOnClickListener(v -> {
            ExportedFileActivity.this.finish();
        });
        toolbar.setNavigationOnClickListener(v -> {
            ExportedFileActivity.this.finish();
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        etSearch = findViewById(R.id.etSearch);
        listViewFiles = findViewById(R.id.listViewFiles);
        ivSend = findViewById(R.id.ivSend);
        instanceUI();
    }

    private void instanceUI() {

        // Starts while the search box is still empty, so getFiles lists every file in the folder.
        filesAdapter = new FilesAdapter(getApplicationContext(), getFiles(""));
        listViewFiles.setAdapter(filesAdapter);
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit reads the folder from disk again and filters it with the trimmed
                // search text.
                filesAdapter = new FilesAdapter(getApplicationContext(), getFiles(etSearch.getText().toString().trim()));
                listViewFiles.setAdapter(filesAdapter);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });

        ivSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendFiles();
            }
        });
    }

    public List<File> getFiles(String search) {

        List<File> listFiles = new ArrayList<File>();
        // This is the same folder the export screen writes into, without the trailing slash.
        File appFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.folder_name));

        // listFiles returns null when the folder is missing or cannot be read, and in that case
        // the method returns an empty list.
        File[] files = appFolder.listFiles();

        if (files != null) {

            // Filtering happens only when the search box holds non-blank text. The match is a
            // case-sensitive substring test, so abc matches myabc_CSV.csv but not ABC_CSV.csv.
            if (etSearch.getText().toString().trim().length() > 0) {
                for (File temp : files) {
                    if (temp.getName().contains(search)) {
                        listFiles.add(temp);
                    }
                }
            } else {
                // Arrays.asList gives a fixed-size view of the array, in the order listFiles
                // returned the files.
                listFiles = Arrays.asList(files);
            }
        }
        return listFiles;
    }

    private void sendFiles() {

        List<String> pathsList = filesAdapter.getFilesToAttach();
        // Nothing happens when no file is marked.
        if (pathsList.size() > 0) {
            try {
                ArrayList<Uri> uris = new ArrayList<Uri>();
                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                for (int i = 0; i < pathsList.size(); i++) {
                    // Each path becomes a content URI through the given authority. getUriForFile
                    // throws for a file outside the provider's configured roots, and the catch
                    // below then drops the whole send.
                    uris.add(FileProvider.getUriForFile(
                            this,"com.selrabex.exportcontact.provider",
                            new File(pathsList.get(i))));
                }
                intent.setType("vnd.android.cursor.dir/email");
                intent.putExtra(Intent.EXTRA_STREAM, uris);
                // The trimmed search text becomes the subject line, and it is empty when no filter
                // is typed.
                intent.putExtra(Intent.EXTRA_SUBJECT,etSearch.getText().toString().trim());
                startActivity(Intent.createChooser(intent, "Send email..."));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
