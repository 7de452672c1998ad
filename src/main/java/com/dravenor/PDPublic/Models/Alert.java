/*
 * Holds one alert's id, title, description, date, time and icon URL as strings, and can be packed
 * into a Parcel to pass between Android components.
 */
package com.dravenor.PDPublic.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class Alert implements Parcelable {

    private String id;
    private String title;
    private String description;
    private String dated;
    private String time;
    private String iconURL;

    public Alert() {
    }

    /**
     * Reads the six strings in exactly the order writeToParcel writes them; reordering one side
     * without the other mixes up the fields.
     */
    protected Alert(Parcel in) {
        id = in.readString();
        title = in.readString();
        description = in.readString();
        dated = in.readString();
        time = in.readString();
        iconURL = in.readString();
    }

    /**
     * Required by Parcelable: Android finds this static field by name to rebuild Alert objects and
     * arrays.
     */
    public static final Creator<Alert> CREATOR = new Creator<Alert>() {
        @Override
        public Alert createFromParcel(Parcel in) {
            return new Alert(in);
        }

        @Override
        public Alert[] newArray(int size) {
            return new Alert[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field may be null; writeString and readString carry null values through.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(dated);
        dest.writeString(time);
        dest.writeString(iconURL);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDated() {
        return dated;
    }

    public void setDated(String dated) {
        this.dated = dated;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }
}
