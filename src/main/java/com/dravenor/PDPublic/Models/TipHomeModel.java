/*
 * Holds one submitted tip for the home list: its id, submit and modified times, category, device
 * token, details, the submitter's contact fields, and an unread-message flag. Only the id, the two
 * times, the category and the flag can be read back; device token, details, name, phone and email
 * can only be set.
 */
package com.dravenor.PDPublic.Models;

public class TipHomeModel {

    private String tipID;
    private String submitDateTime;
    private String modifiedDateTime;
    private String category;
    private String deviceToken;
    private String details;
    private String name;
    private String phone;
    private String email;
    /**
     * Primitive flag, so it reads false until setUnreadMessage(true) is called.
     */
    private boolean unreadMessage;

    public String getTipID() {
        return tipID;
    }

    public void setTipID(String tipID) {
        this.tipID = tipID;
    }

    /**
     * Times are kept as the strings given, with no parsing and no time zone.
     */
    public String getSubmitDateTime() {
        return submitDateTime;
    }

    public void setSubmitDateTime(String submitDateTime) {
        this.submitDateTime = submitDateTime;
    }

    public String getModifiedDateTime() {
        return modifiedDateTime;
    }

    public void setModifiedDateTime(String modifiedDateTime) {
        this.modifiedDateTime = modifiedDateTime;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isUnreadMessage() {
        return unreadMessage;
    }

    public void setUnreadMessage(boolean unreadMessage) {
        this.unreadMessage = unreadMessage;
    }
}
