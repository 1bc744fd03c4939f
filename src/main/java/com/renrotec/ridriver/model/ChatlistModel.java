/*
 * Pairs an email with a Date; the empty constructor and bean accessors give it the shape
 * Firestore's object mapping fills.
 */
package com.renrotec.ridriver.model;

import java.util.Date;

public class ChatlistModel {
    private String email;
    private Date date;

    public ChatlistModel() {
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
