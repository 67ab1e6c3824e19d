/*
 * Feeds a list view one row per ContactModel of the given list, in list order, filling the row's
 * name and number text views. The list is kept by reference, so the rows read whatever the
 * caller's list holds at the time each row is drawn.
 */
package com.selrabex.exportcontact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A row per contact, showing its name and number.
 */
public class ContactAdapter extends BaseAdapter {
    private final ArrayList<ContactModel> contacts;
    private final Context context;

    public ContactAdapter(ArrayList<ContactModel> contacts, Context context) {
        this.contacts = contacts;
        this.context = context;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public ContactModel getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a place in the list, not a contact.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; both texts are set on every call, so no earlier
        // contact's values remain in it.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_contact, parent, false);
        ContactModel contact = contacts.get(position);
        ((TextView) row.findViewById(R.id.txtName)).setText(contact.name);
        ((TextView) row.findViewById(R.id.txtNumber)).setText(contact.number);
        return row;
    }
}
