/*
 * Lists the raw contacts that the WhatsApp account syncs into the device contacts provider, under
 * a bottom banner area and a toolbar that closes the screen. onCreate sets up the banner and
 * toolbar, then calls LoadData, which fills contactArray from one query. The adapter is built on
 * that same list afterwards, so LoadData must run before setAdapter for rows to appear at first
 * display.
 */
package com.selrabex.exportcontact.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.selrabex.exportcontact.Constant;
import com.selrabex.exportcontact.ContactAdapter;
import com.selrabex.exportcontact.ContactModel;
import com.selrabex.exportcontact.R;

import java.util.ArrayList;

public class ViewContactActivity extends AppCompatActivity {

    public ArrayList<ContactModel> contactArray = new ArrayList<>();
    public ListView listViewContact;
    public int totalContact;
    private String allContact = "";
    private Cursor cursor;
    private String Wval;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_contact);
        LinearLayout lladview = findViewById(R.id.adView);
        int screenHeight = this.getResources().getDisplayMetrics().heightPixels;
        // The banner area is at least one eleventh of the screen height; for example, a 2200 px
        // tall screen gives a 200 px minimum.
        lladview.setMinimumHeight(screenHeight / 11);
        lladview.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        Constant.showAMBanner(this, lladview);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // A tap anywhere on the toolbar, as well as on its up arrow, finishes the activity.
        toolbar.setOnClickListener(view -> ViewContactActivity.this.finish());
        toolbar.setNavigationOnClickListener(view -> ViewContactActivity.this.finish());

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        LoadData();
        listViewContact = findViewById(R.id.listViewContact);
        ContactAdapter contactAdapter = new ContactAdapter(contactArray, this);
        listViewContact.setAdapter(contactAdapter);
        contactAdapter.notifyDataSetChanged();
    }

    public void LoadData() {
        Log.d("CURSOR__W", "" + Wval);
        // Raw contacts synced by the WhatsApp account that are not deleted
        cursor = getContentResolver()
                .query(ContactsContract.RawContacts.CONTENT_URI, null, "account_type='com.whatsapp' and Deleted='0'", null, "display_name ASC");
        // A null cursor skips loading, so the list stays empty and totalContact stays 0.
        if (cursor != null) {
            Log.d("CURSOR__", "" + this.cursor.getCount());
            this.totalContact = this.cursor.getCount();
            // On an empty cursor moveToFirst fails, and the count check below keeps the do-while
            // from reading a row.
            cursor.moveToFirst();
            if (cursor.getCount() != 0) {
                do {
                    String ContactName =
                            this.cursor.getString(this.cursor.getColumnIndex(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY));
                    String uniqueNumber = this.cursor.getString(this.cursor.getColumnIndex(ContactsContract.RawContacts.SYNC1));
                    String type = this.cursor.getString(this.cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));
                    String number = uniqueNumber.replace("@s.whatsapp.net", "");
                    String contactLine = ContactName + "," + number;
                    // Each row appends a newline and then "name,number", so the text starts with a
                    // newline.
                    allContact = allContact + "\n" + contactLine;
                    contactArray.add(new ContactModel(ContactName, number, type));
                } while (cursor.moveToNext());
            }
            // The cursor is closed only after every row has been copied into contactArray.
            cursor.close();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
