package com.selrabex.exportcontact;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;

import com.selrabex.exportcontact.activity.SplashActivity;

import configserver.ConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/**
 * The start (README), not a test: runs the app from its launcher, SplashActivity, under
 * Robolectric, the host. It does the host's part: the contacts store filled from the CSV that
 * -Dcontacts names (lines of name,number,account type), the permissions granted, the config server
 * started and Constant.configUrl pointed at it. Then it runs the main looper until the next screen
 * is up and prints that screen and the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        ContentResolver store = Host.contactsStore();
        long contactId = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("contacts")))) {
            String[] contact = line.split(",");
            if (contact.length < 3) continue;
            contactId++;
            Host.phone(store, contactId, contact[0], contact[1]);
            String sync1 = contact[2].equals("com.whatsapp") ? contact[1].replaceAll("\\D", "") + "@s.whatsapp.net" : null;
            Host.rawContact(store, contactId, contact[2], 0, contact[0], sync1);
        }
        Host.grantPermissions();
        ConfigServer server = new ConfigServer(1, "market://details?id=com.selrabex.exportcontact",
                Map.of("AMBanner", "banner-id", "AMInterstitial", "interstitial-id", "FBInterstitial", "placement-id", "ANInterstitial", "placement-id"));
        Constant.configUrl = server.url();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = Host.next(splash);
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("In front: " + screen.getClass().getSimpleName());
        for (String text : Host.texts(screen.getWindow().getDecorView())) System.out.println("  " + text);
        server.stop();
    }
}
