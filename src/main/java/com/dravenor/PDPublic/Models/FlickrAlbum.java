/*
 * Plain holder for one album's fields, all kept as strings and filled through setters. Several
 * fields, such as the views and comments counts and the dates, can be set but have no getter.
 */
package com.dravenor.PDPublic.Models;

public class FlickrAlbum {

    private String id;
    /**
     * Counts are stored as text, so callers must parse them before doing any arithmetic; a
     * non-numeric value only causes trouble at that point.
     */
    private String photosCount;
    private String viewsCount;
    private String commentsCount;
    private String createdOn;
    private String updatedOn;
    /**
     * secretID, server, farm and primary are stored as given, with no checks; each field is null
     * until its setter runs.
     */
    private String secretID;
    private String server;
    private String farm;
    private String primary;
    private String title;
    private String description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhotosCount() {
        return photosCount;
    }

    public void setPhotosCount(String photosCount) {
        this.photosCount = photosCount;
    }

    public void setViewsCount(String viewsCount) {
        this.viewsCount = viewsCount;
    }

    public void setCommentsCount(String commentsCount) {
        this.commentsCount = commentsCount;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setUpdatedOn(String updatedOn) {
        this.updatedOn = updatedOn;
    }

    public String getSecretID() {
        return secretID;
    }

    public void setSecretID(String secretID) {
        this.secretID = secretID;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getFarm() {
        return farm;
    }

    public void setFarm(String farm) {
        this.farm = farm;
    }

    public String getPrimary() {
        return primary;
    }

    public void setPrimary(String primary) {
        this.primary = primary;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
