package com.selrabex.exportcontact;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.contacts.ContactsStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the tests and the start: the contacts store, and a main looper run until
 * the app's background work (Volley, AsyncTask) has answered.
 */
public final class Host {
    /**
     * The permissions that the splash asks for.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS};

    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    /**
     * Registers the contacts store stand-in under com.android.contacts, empty.
     */
    public static ContentResolver contactsStore() {
        Robolectric.setupContentProvider(ContactsStore.class, ContactsContract.AUTHORITY);
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    public static void phone(ContentResolver store, long contactId, String name, String number) {
        ContentValues values = new ContentValues();
        values.put("contact_id", contactId);
        values.put("display_name", name);
        values.put("data1", number);
        store.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
    }

    public static void rawContact(ContentResolver store, long contactId, String accountType, int deleted, String name, String sync1) {
        ContentValues values = new ContentValues();
        values.put("contact_id", contactId);
        values.put("account_type", accountType);
        values.put("deleted", deleted);
        values.put("display_name", name);
        values.put("sync1", sync1);
        store.insert(ContactsContract.RawContacts.CONTENT_URI, values);
    }

    /**
     * Four phone rows of three contacts, Ann (two numbers) and Bob on WhatsApp, Cid not, and Dee
     * on WhatsApp with no phone row.
     */
    public static void fourPhoneRowsTwoOnWhatsApp(ContentResolver store) {
        phone(store, 1, "Ann", "+1 555 0101");
        phone(store, 1, "Ann", "+1 555 0102");
        phone(store, 2, "Bob", "+1 555 0103");
        phone(store, 3, "Cid", "+1 555 0104");
        rawContact(store, 1, "com.whatsapp", 0, "Ann", "15550101@s.whatsapp.net");
        rawContact(store, 2, "com.whatsapp", 0, "Bob", "15550103@s.whatsapp.net");
        rawContact(store, 3, "com.google", 0, "Cid", null);
        rawContact(store, 4, "com.whatsapp", 0, "Dee", "15550105@s.whatsapp.net");
    }

    /**
     * Runs the main looper in short steps (a SpotsDialog keeps it from ever going idle) until the
     * condition holds, for at most 10 s.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /**
     * The texts that the view and its children show.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /**
     * The next screen that the activity starts, once it has started one.
     */
    public static Intent next(Activity activity) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
