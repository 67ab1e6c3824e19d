/*
 * Reads the contacts linked to raw contacts of one account type and writes each one's name and
 * first phone number to a CSV file named after the text the user typed. Tapping the export icon
 * starts ExportTask only when the name box is not empty. The task shows a progress dialog, fills
 * the shared whatsAppObjects list through readContacts on a background thread, and passes that
 * list to convertToCsv. The list is an activity field, so the task clears it before each run, and
 * onPostExecute reads its size for the result toast.
 */
package com.selrabex.exportcontact.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.selrabex.exportcontact.Constant;
import com.selrabex.exportcontact.R;
import com.selrabex.exportcontact.WhatsAppObject;

import dmax.dialog.SpotsDialog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ExportContactActivity extends AppCompatActivity {
    
    /**
     * These are the header cells of the first CSV line, and the separator joins them and every
     * data row.
     */
    private static final String NAME = "Name";
    private static final String NUMBER = "Number";
    private static final String CSV_SEPARATOR = ",";
    /**
     * The suffix and extension are added to the typed name, so a name of report becomes
     * report_CSV.csv in the app folder.
     */
    private static final String FILE_CSV_EXT = ".csv";
    private static final String FILE_CSV_NAME = "CSV";
    private ImageView ivExportFile;
    public EditText et_export_contact;

    AlertDialog mSpotDialog;
    /**
     * readContacts fills this list on the background thread, and convertToCsv and onPostExecute
     * read it. It holds one WhatsAppObject for each contact row that has a phone entry.
     */
    public List<WhatsAppObject> whatsAppObjects = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_contact);

        LinearLayout adView = findViewById(R.id.adView);
        // Sets aside one eleventh of the screen height for the banner, for example 198 px on a
        // display 2178 px tall.
        adView.setMinimumHeight(getResources().getDisplayMetrics().heightPixels/11);
        adView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        Constant.showAMBanner(this, adView);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Tapping anywhere on the toolbar, or on its up arrow, closes the screen.
        toolbar.setOnClickListener(v -> {
            ExportContactActivity.this.finish();
        });
        toolbar.setNavigationOnClickListener(v -> {
            ExportContactActivity.this.finish();
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mSpotDialog = new SpotsDialog(this);
        et_export_contact = findViewById(R.id.et_export_contact);
        ivExportFile = findViewById(R.id.ivExportFile);

        ivExportFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty box is refused here. A box holding only spaces passes this check
                // and is refused later in doInBackground.
                if (et_export_contact.getText().toString().length() != 0) {
                    new ExportTask().execute();
                } else {
                    Toast.makeText(ExportContactActivity.this, "Please enter name of file...", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private class ExportTask extends AsyncTask<Void, Void, Void> {

        /**
         * This is captured when the task is built in onClick on the UI thread, so the blank-name
         * check uses the text as it was at tap time.
         */
        String fileName = et_export_contact.getText().toString();
        /**
         * Cleared when no file is written for a blank name or a failed write; its own toast then
         * tells why.
         */
        boolean exported = true;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mSpotDialog.show();
            mSpotDialog.setMessage("Exporting contacts ...");
            // Hides the soft keyboard from the view that has focus while the export runs.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // readContacts appends to whatsAppObjects, so the rows of an earlier try are dropped
            // first.
            whatsAppObjects.clear();
            readContacts();

            // A name made only of spaces, such as three blanks, trims to length 0, so nothing is
            // written.
            if (fileName.trim().length() <= 0) {
                exported = false;
                // Toasts must be created on the UI thread
                runOnUiThread(() -> Toast.makeText(getApplicationContext(), getString(R.string.fail_file_name), Toast.LENGTH_LONG).show());
            } else if (whatsAppObjects.size() > 0) {
                // On success the file is written and the activity is closed, and onPostExecute
                // still runs afterwards to show the toast and dismiss the dialog.
                exported = convertToCsv(whatsAppObjects);
                if (exported) finish();
                else runOnUiThread(() -> Toast.makeText(getApplicationContext(), "Could not write the file", Toast.LENGTH_LONG).show());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The count shown is the list size; with no contacts, no file is written and it is 0.
            if (exported) Toast.makeText(ExportContactActivity.this, String.format(ExportContactActivity.this.getString(R.string.toast_contact_exported), "" + whatsAppObjects.size()), Toast.LENGTH_SHORT).show();
            mSpotDialog.dismiss();
        }
    }

    /**
     * Uses a two-level query. Raw contacts of one account type supply contact ids, and each id is
     * then looked up in the phone data table. If several matching raw contacts point at the same
     * contact, that contact is queried and added once for each of them.
     */
    public void readContacts() {
        Cursor rawcontactcursor;
        Cursor phones;
        ContentResolver contentResolver = getContentResolver();
        // Fetches only the _ID and CONTACT_ID columns, and the selection compares ACCOUNT_TYPE
        // with the single argument.
        rawcontactcursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI,
                new String[]{ContactsContract.RawContacts._ID, ContactsContract.RawContacts.CONTACT_ID},
                ContactsContract.RawContacts.ACCOUNT_TYPE + "= ?", new String[]{"com.whatsapp"}, null);
        int count = rawcontactcursor.getCount();
        if (rawcontactcursor != null && count > 0 && rawcontactcursor.moveToFirst()) {
            do {
                String id = rawcontactcursor.getString(rawcontactcursor.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID));
                if (id != null) {
                    phones = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                                    ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME},
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                    if (phones != null) {
                        // Only the first phone row of each contact is read, so a contact with
                        // several numbers contributes one entry, and one with none nothing.
                        if (phones.moveToFirst()) {
                            String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                            String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            whatsAppObjects.add(new WhatsAppObject(name, number));
                        }
                        phones.close();
                    }
                }
            } while (rawcontactcursor.moveToNext());
        }
        if (rawcontactcursor != null) rawcontactcursor.close();
    }

    /**
     * Returns false when the file could not be written.
     */
    private boolean convertToCsv(List<WhatsAppObject> data) {

        // The path is the external storage root plus the folder_name string resource. It ends in a
        // slash so that the file name can be appended directly.
        String storage_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.folder_name) + "/";
        // A name box holding list gives list_CSV.csv inside that folder.
        String csv_path = storage_path + et_export_contact.getText() + "_" + FILE_CSV_NAME + FILE_CSV_EXT;

        File dir = new File(storage_path);
        if (!dir.exists()) {
            // The result of mkdir is ignored. If the folder still does not exist, opening the
            // stream below throws, and the method returns false.
            dir.mkdir();
        }

        // FileOutputStream truncates an existing file, so exporting twice under the same name
        // replaces the earlier file. The writer is closed on every path.
        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(csv_path), "UTF-8"))) {

            StringBuffer stringBuffer = new StringBuffer();
            // The header line is Name,Number, written without quoting.
            stringBuffer.append(NAME).append(CSV_SEPARATOR).append(NUMBER);
            writer.write(stringBuffer.toString());
            writer.newLine();

            for (WhatsAppObject whatsAppObject : data) {

                StringBuffer oneline = new StringBuffer();
                // Both fields pass through csvField, so a name of Doe, Jane is written as "Doe,
                // Jane" and stays in one cell.
                oneline.append(csvField(whatsAppObject.name)).append(CSV_SEPARATOR).append(csvField(whatsAppObject.number));
                writer.write(oneline.toString());
                writer.newLine();
            }

            writer.flush();
            return true;
        } catch (UnsupportedEncodingException e) {
            // Each of the three failures only prints its stack trace and falls through to return
            // false.
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Quotes a field that holds a separator, a quote or a line break, doubling its quotes.
     */
    private static String csvField(String field) {
        // The (?s) flag lets the dot match line breaks, so a break anywhere in the field is found.
        // Null and plain fields come back unchanged: Ann stays Ann, while say "hi" becomes "say
        // ""hi""".
        if (field == null || !field.matches("(?s).*[,\"\r\n].*")) return field;
        return "\"" + field.replace("\"", "\"\"") + "\"";
    }
}
