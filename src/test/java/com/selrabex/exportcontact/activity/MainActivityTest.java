/*
 * Checks the main screen of MainActivity. Its analyze button counts the phone rows and the
 * WhatsApp contacts in the contacts store and shows both numbers and their ratio, and its other
 * buttons open the view, export and exported-files screens. The analyze and view-contacts buttons
 * first ask for READ_CONTACTS. Without it, the test expects a request with code 101 and no dialog;
 * with it, the matching screen is started. Each test starts with an empty store, and analyze
 * grants the permission, clicks, and runs the looper until the bottom layout shows.
 */
package com.selrabex.exportcontact.activity;

import static com.selrabex.exportcontact.Host.next;
import static com.selrabex.exportcontact.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.view.View;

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

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ContentResolver store;
    private MainActivity main;

    @Before
    public void openMain() {
        // The spots dialog animates for ever; paused frames let the looper be run in steps.
        ShadowChoreographer.setPaused(true);
        Constant.getData(RuntimeEnvironment.getApplication());
        store = Host.contactsStore();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void analyze() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        main.findViewById(R.id.ivAnalyze).performClick();
        // The bottom layout turning visible is taken as the sign that the counting has finished.
        waitFor(() -> main.relativeLayoutBottom.getVisibility() == View.VISIBLE);
    }

    @Test
    public void analyzeCountsPhoneRowsAndWhatsAppContacts() throws Exception {
        Host.fourPhoneRowsTwoOnWhatsApp(store);

        analyze();

        // The total counts phone rows, so Ann's two numbers make 4. The WhatsApp count is 2
        // because Dee has no phone row. 2 of 4 gives 50, both in the text and on the progress bar.
        assertEquals("4", main.txtTotalContact.getText().toString());
        assertEquals("2", main.txtTotalWPContact.getText().toString());
        assertEquals("50 %", main.mSeekArcProgress.getText().toString());
        assertEquals(50, main.progressBar.getProgress());
        assertEquals(View.GONE, main.linearLayoutBottom.getVisibility());
    }

    @Test
    public void analyzeWithNoContactsShowsZero() throws Exception {
        // An empty store is expected to show 0 for both counts and 0 % for the ratio, although 0
        // of 0 has no quotient.
        analyze();

        assertEquals("0", main.txtTotalContact.getText().toString());
        assertEquals("0", main.txtTotalWPContact.getText().toString());
        assertEquals("0 %", main.mSeekArcProgress.getText().toString());
    }

    @Test
    public void buttonsOpenTheirScreensAndAnalyzeAndViewContactsNeedThePermission() throws Exception {
        main.findViewById(R.id.ivViewContact).performClick();
        // Without the permission, the click asks for it, which Robolectric records as a started
        // activity with the system's request action. Nothing else is started after that.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.ivAnalyze).performClick();
        // Analyze asks with code 101, and the spots dialog stays closed while the permission is
        // missing.
        assertEquals(101, shadowOf(main).getLastRequestedPermission().requestCode);
        assertFalse(main.mSpotDialog.isShowing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        main.findViewById(R.id.ivViewContact).performClick();
        // next runs the looper until a screen is started, so a start that is posted is still
        // caught.
        assertEquals(ViewContactActivity.class.getName(), next(main).getComponent().getClassName());

        main.findViewById(R.id.ivExport).performClick();
        assertEquals(ExportContactActivity.class.getName(), next(main).getComponent().getClassName());

        main.findViewById(R.id.ivExportFile).performClick();
        assertEquals(ExportedFileActivity.class.getName(), next(main).getComponent().getClassName());
    }
}
