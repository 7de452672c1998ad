/*
 * Holds one message in a tip conversation: the tip id, timestamp, text, a data string, the sender,
 * and whether it is an image. Every field starts as null or false and is filled through setters.
 */
package com.dravenor.PDPublic.Models;

public class Message {

    private String tipID;
    private String messageDateTime;
    private String messageText;
    private String messageData;
    /**
     * Primitive flag, so it reads false until setImage(true) is called.
     */
    private boolean image;
    private String sender;

    public void setTipID(String tipID) {
        this.tipID = tipID;
    }

    public String getMessageDateTime() {
        return messageDateTime;
    }

    public void setMessageDateTime(String messageDateTime) {
        this.messageDateTime = messageDateTime;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getMessageData() {
        return messageData;
    }

    public void setMessageData(String messageData) {
        this.messageData = messageData;
    }

    public boolean isImage() {
        return image;
    }

    public void setImage(boolean image) {
        this.image = image;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }
}
