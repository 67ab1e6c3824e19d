package com.selrabex.exportcontact;

/**
 * One raw contact of the contacts list: its name, number and account type.
 */
public class ContactModel {
    public String name;
    public String number;
    public String type;

    public ContactModel(String name, String number, String type) {
        this.name = name;
        this.number = number;
        this.type = type;
    }
}
