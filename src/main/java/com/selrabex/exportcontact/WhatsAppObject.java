package com.selrabex.exportcontact;

/**
 * One WhatsApp contact, as written to a CSV line.
 */
public class WhatsAppObject {
    public String name;
    public String number;

    public WhatsAppObject(String name, String number) {
        this.name = name;
        this.number = number;
    }
}
