/*
 * Fills the stub contacts store with four raw contacts, builds the contact list screen and checks
 * which rows it shows and in what order. It also checks that no log line names a contact.
 */
package com.selrabex.exportcontact.activity;

import static com.selrabex.exportcontact.Host.rawContact;
import static com.selrabex.exportcontact.Host.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.widget.ListView;

import com.selrabex.exportcontact.Constant;
import com.selrabex.exportcontact.Host;
import com.selrabex.exportcontact.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewContactActivityTest {

    @Test
    public void listsTheWhatsAppContactsNotDeletedByName() {
        Constant.getData(RuntimeEnvironment.getApplication());
        ContentResolver store = Host.contactsStore();
        // Del is flagged deleted and Gus is a Google account, so only Amy and Zed should be
        // listed. Zed is inserted before Amy, so the expected order shows that sorting by name
        // takes place.
        rawContact(store, 1, "com.whatsapp", 0, "Zed", "15550109@s.whatsapp.net");
        rawContact(store, 2, "com.whatsapp", 1, "Del", "15550102@s.whatsapp.net");
        rawContact(store, 3, "com.google", 0, "Gus", "gus@example.com");
        rawContact(store, 4, "com.whatsapp", 0, "Amy", "15550101@s.whatsapp.net");

        ViewContactActivity contacts = Robolectric.buildActivity(ViewContactActivity.class).setup().get();

        ListView list = contacts.findViewById(R.id.listViewContact);
        assertEquals(List.of("Amy", "15550101", "Zed", "15550109"), texts(list));
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("Amy")));
    }
}
