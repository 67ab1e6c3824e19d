/*
 * Checks the exported-files screen. Two empty CSV files are made in the ExportContact folder on
 * external storage before the activity starts, so its list shows both. The test then filters the
 * list by typing into the search field, checks the one row left and presses send. It expects a
 * chooser wrapping a multiple-send intent whose subject is the search text and whose single stream
 * is a content URI of the app's file provider for the checked file.
 */
package com.selrabex.exportcontact.activity;

import static com.selrabex.exportcontact.Host.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.selrabex.exportcontact.Constant;
import com.selrabex.exportcontact.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExportedFileActivityTest {
    private ExportedFileActivity files;

    @Before
    public void openFiles() throws Exception {
        Constant.getData(RuntimeEnvironment.getApplication());
        File folder = new File(Environment.getExternalStorageDirectory(), "ExportContact");
        folder.mkdirs();
        new File(folder, "family_CSV.csv").createNewFile();
        new File(folder, "friends_CSV.csv").createNewFile();
        files = Robolectric.buildActivity(ExportedFileActivity.class).setup().get();
    }

    @Test
    public void sendsOnlyTheCheckedFileOfTheFilteredList() {
        assertEquals(2, files.listViewFiles.getAdapter().getCount());
        // Nothing checked: nothing is sent. (FileProvider keeps its root for the whole run, so
        // this stays in the one test that shares files.)
        files.findViewById(R.id.ivSend).performClick();
        assertNull(shadowOf(files).getNextStartedActivity());

        files.etSearch.setText("fam");
        // Idling the main looper lets the change of the search text reach the list before its rows
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("family_CSV.csv"), texts(files.listViewFiles));

        // The row is a check box; clicking it checks it, which makes this file the one to send.
        files.listViewFiles.getChildAt(0).performClick();
        files.findViewById(R.id.ivSend).performClick();

        Intent chooser = shadowOf(files).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // The subject is the search text as it was typed, not the file name.
        assertEquals("fam", send.getStringExtra(Intent.EXTRA_SUBJECT));
        List<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, uris.size());
        assertEquals("com.selrabex.exportcontact.provider", uris.get(0).getAuthority());
        // The URI names the file by its name, not by its full path on storage.
        assertEquals("family_CSV.csv", uris.get(0).getLastPathSegment());
    }
}
