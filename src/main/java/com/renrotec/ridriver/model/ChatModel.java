/*
 * One chat message as Firestore maps it: ChatFragment builds each list entry with toObject on this
 * class, which needs the empty constructor and fills fields through the setters.
 */
package com.renrotec.ridriver.model;

public class ChatModel {
    private String sender;
    private String receiver;
    private String message;
    private String date;
    /**
     * Milliseconds from System.currentTimeMillis in ChatFragment, whose query sorts on it; date
     * holds the same moment as formatted GMT text.
     */
    private long timestamp;
    /**
     * isIsseen and setIsseen both yield the property name isseen, the key ChatFragment writes.
     */
    private boolean isseen;
    private String status;
    /**
     * Text messages from ChatFragment carry no coordinates, so both stay 0.0 for them.
     */
    private double latitude;
    private double longitude;

    public ChatModel() {
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isIsseen() {
        return isseen;
    }

    public void setIsseen(boolean isseen) {
        this.isseen = isseen;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
