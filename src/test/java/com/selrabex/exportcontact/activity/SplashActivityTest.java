/*
 * Checks how SplashActivity starts up for each answer a local ConfigServer can give. With a server
 * version of 1, the ad ids land in Constant and StartUpActivity opens with an AdView banner. With
 * a version of 2, an update dialog shows, and its button opens the link given to the server. An
 * unreachable or silent server, or refused permissions with no network, still leads to
 * StartUpActivity. A forever-denied permission opens the app's settings page and finishes the
 * splash. The permission answers are given by calling onRequestPermissionsResult directly, through
 * answer.
 */
package com.selrabex.exportcontact.activity;

import static com.selrabex.exportcontact.Host.PERMISSIONS;
import static com.selrabex.exportcontact.Host.grantPermissions;
import static com.selrabex.exportcontact.Host.next;
import static com.selrabex.exportcontact.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.selrabex.exportcontact.Constant;
import com.selrabex.exportcontact.R;

import configserver.ConfigServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Each network gets a distinct id, so each Constant field can be checked against the one key
     * it is read from.
     */
    private static final Map<String, String> IDS = Map.of("AMBanner", "am-banner",
            "AMInterstitial", "am-interstitial", "FBInterstitial", "fb-interstitial", "ANInterstitial", "an-interstitial");
    private ConfigServer server;

    /**
     * The URL and the permissions are set before the activity is built, so the splash sends its
     * request to this server.
     */
    private SplashActivity startGranted(int serverVersion) throws Exception {
        server = new ConfigServer(serverVersion, "market://details?id=com.selrabex.exportcontact", IDS);
        Constant.configUrl = server.url();
        grantPermissions();
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        // The server stays null in the tests that don't start one.
        if (server != null) server.stop();
    }

    @Test
    public void successLoadsTheIdsAndOpensHomeWithTheBanner() throws Exception {
        SplashActivity splash = startGranted(1);

        Intent home = next(splash);
        assertEquals(StartUpActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals("am-interstitial", Constant.AMInterstitial);
        assertEquals("fb-interstitial", Constant.FBInterstitial);
        assertEquals("an-interstitial", Constant.ANInterstitial);

        StartUpActivity startUp = Robolectric.buildActivity(StartUpActivity.class, home).setup().get();
        LinearLayout adView = startUp.findViewById(R.id.adView);
        // showAMBanner adds an AdView only when AMBanner is not NA, so this child shows that the
        // banner id from the server reached the next screen.
        assertTrue(adView.getChildAt(0) instanceof AdView);
    }

    @Test
    public void updateShowsTheDialogWhoseButtonOpensTheLink() throws Exception {
        SplashActivity splash = startGranted(2);

        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Please update the app", ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
        // btnExit is the dialog's only button here. The expected result is a view intent for the
        // server's link, with the splash left open.
        dialog.findViewById(R.id.btnExit).performClick();

        Intent view = next(splash);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=com.selrabex.exportcontact", view.getDataString());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void unreachableOrSilentServerOpensHomeWithNetworksOff() throws Exception {
        // Binding port 0 and then closing the socket gives a free port on which nothing listens,
        // so the connection is refused at once.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Constant.configUrl = "http://127.0.0.1:" + closedPort + "/android/api/getTikoID";
        grantPermissions();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(StartUpActivity.class.getName(), next(splash).getComponent().getClassName());
        // With no answer saved, getData leaves every id at NA.
        assertEquals("NA", Constant.AMInterstitial);
        assertEquals("NA", Constant.AMBanner);

        // A server that takes the request and never answers: Volley gives up after 2.5 s and a
        // retry of 5 s, and the JDK's connection under the tests sends each try twice.
        try (ServerSocket silent = new ServerSocket(0)) {
            Constant.configUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/android/api/getTikoID";
            splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Fifteen seconds covers both tries, each sent twice: 2 × (2.5 s + 5 s) = 15 s.
            Thread.sleep(15000);
            assertEquals(StartUpActivity.class.getName(), next(splash).getComponent().getClassName());
        }
    }

    @Test
    public void deniedAndOfflineStillOpensHome() throws Exception {
        Constant.configUrl = "http://127.0.0.1:1/unused";
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes Constant.isNetworkAvailable return false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A rationale after a denial marks a plain denial, not "don't ask again", so the splash
        // gets permissionDenied.
        for (String permission : PERMISSIONS)
            shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);

        answer(splash, PackageManager.PERMISSION_DENIED);

        assertEquals(StartUpActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void foreverDeniedOpensTheSettingsAndFinishes() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // No rationale is set here, so the denial counts as forever denied.
        answer(splash, PackageManager.PERMISSION_DENIED);

        Intent settings = next(splash);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // "package:" followed by the app's package name, as openSettingsApp builds it.
        assertEquals("package:com.selrabex.exportcontact", settings.getDataString());
        assertTrue(splash.isFinishing());
    }

    private static void answer(SplashActivity splash, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // The system's permission screen, which this answer stands for.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());
        // Every requested permission gets the same result, one per entry of the request.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        // The request's own code is passed back, because the handler in ActivityManagePermission
        // returns early on any other code.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }
}
