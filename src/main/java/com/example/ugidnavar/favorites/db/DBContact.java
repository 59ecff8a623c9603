/*
 * Serializable holder for one stored contact row: four text fields, which may be null, a numeric
 * contact id that keys the table, and a phone priority. The DAO fills its fields one by one
 * through the setters when reading rows.
 */
package com.example.ugidnavar.favorites.db;

import java.io.Serializable;

public class DBContact implements Serializable {
    private String name;
    private String phoneNumber;
    private String phoneEmail;
    private String whatsappNumber;

    private long contactId;

    private int phonePriority;

    public long getContactId() {
        return contactId;
    }

    public String getName() {
        return name;
    }

    public String getPhoneEmail() {
        return phoneEmail;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getPhonePriority() {
        return phonePriority;
    }

    public String getWhatsappNumber() {
        return whatsappNumber;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneEmail(String phoneEmail) {
        this.phoneEmail = phoneEmail;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    // A priority of 0 is stored as Integer.MAX_VALUE.
    public void setPhonePriority(int phonePriority) {
        // setPhonePriority(3) keeps 3, setPhonePriority(0) stores 2147483647, and negative values
        // are kept as given. Until this setter is called, a new instance holds 0.
        this.phonePriority = 0 == phonePriority ? Integer.MAX_VALUE : phonePriority;
    }

    public void setWhatsappNumber(String whatsappNumber) {
        this.whatsappNumber = whatsappNumber;
    }
}
