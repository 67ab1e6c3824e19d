/*
 * Checks the export screen of ExportContactActivity against the fixture of four phone rows. A
 * valid name writes a CSV of the WhatsApp contacts into the app's folder on external storage and
 * closes the screen, while an empty or blank name, or a folder that cannot be made, leaves no file
 * and keeps the screen open. Each test goes through exportAs, which types the name, gives the
 * field focus and clicks the export button, then uses waitFor to run the looper until a toast or
 * the closed dialog shows the work is done.
 */
package com.selrabex.exportcontact.activity;

import static com.selrabex.exportcontact.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.selrabex.exportcontact.Constant;
import com.selrabex.exportcontact.Host;
import com.selrabex.exportcontact.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExportContactActivityTest {
    private ExportContactActivity export;
    private File folder;

    @Before
    public void openExport() {
        // With nothing kept in the preferences, getData sets every ad id to NA.
        Constant.getData(RuntimeEnvironment.getApplication());
        Host.fourPhoneRowsTwoOnWhatsApp(Host.contactsStore());
        export = Robolectric.buildActivity(ExportContactActivity.class).setup().get();
        // Paused frames keep the spots dialog's endless animation from holding the looper busy, so
        // waitFor can run it in steps.
        ShadowChoreographer.setPaused(true);
        folder = new File(Environment.getExternalStorageDirectory(), export.getString(R.string.folder_name));
    }

    private void exportAs(String name) {
        export.et_export_contact.setText(name);
        // Robolectric keeps the focus apart from the view tree: the typed-in field has it.
        shadowOf(export).setCurrentFocus(export.et_export_contact);
        export.findViewById(R.id.ivExportFile).performClick();
    }

    @Test
    public void exportWritesTheWhatsAppContactsAndCloses() throws Exception {
        exportAs("friends");
        waitFor(() -> ShadowToast.showedToast("2 contacts exported"));

        // A header, then one line per WhatsApp contact that has a phone row: Ann with her first
        // number only, and Bob. Cid is not on WhatsApp and Dee has no phone row, so both are left
        // out.
        assertEquals(List.of("Name,Number", "Ann,+1 555 0101", "Bob,+1 555 0103"),
                Files.readAllLines(new File(folder, "friends_CSV.csv").toPath()));
        assertTrue(export.isFinishing());
    }

    @Test
    public void emptyOrBlankNameOrNoFolderWritesNothingAndKeepsTheScreen() throws Exception {
        exportAs("");
        // Read without waiting, so the empty name is expected to be refused before any background
        // work starts.
        assertEquals("Please enter name of file...", ShadowToast.getTextOfLatestToast());

        // Whitespace passes the empty check but fails later, after the dialog closes, with the
        // fail_file_name message.
        exportAs("   ");
        waitFor(() -> !export.mSpotDialog.isShowing());
        assertEquals(export.getString(R.string.fail_file_name), ShadowToast.getTextOfLatestToast());
        assertFalse(folder.exists());

        // A file where the folder should be: the folder cannot be made.
        Files.write(folder.toPath(), new byte[0]);
        exportAs("friends");
        waitFor(() -> !export.mSpotDialog.isShowing());
        assertEquals("Could not write the file", ShadowToast.getTextOfLatestToast());
        assertFalse(export.isFinishing());
    }
}
