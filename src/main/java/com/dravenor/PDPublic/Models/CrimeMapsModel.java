/*
 * Holds one crime incident for a map: title, description, incident id, a longitude and latitude
 * point, date, block address, case number, city and state. It is Parcelable, so writeToParcel and
 * the Parcel constructor must handle the same ten values in the same order. The coordinates are
 * doubles that read 0.0 until they are set.
 */
package com.dravenor.PDPublic.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class CrimeMapsModel implements Parcelable {

    private String title;
    private String description;
    private String incidentId;
    private double longitude;
    private double latitude;
    private String dateOccurred;
    private String blockAddress;
    private String caseNumber;
    private String city;
    private String state;

    public CrimeMapsModel() {
    }

    /**
     * Mirrors writeToParcel field for field. The two doubles sit between strings, so changing a
     * type or the order on one side shifts every later read.
     */
    protected CrimeMapsModel(Parcel in) {
        title = in.readString();
        description = in.readString();
        incidentId = in.readString();
        longitude = in.readDouble();
        latitude = in.readDouble();
        dateOccurred = in.readString();
        blockAddress = in.readString();
        caseNumber = in.readString();
        city = in.readString();
        state = in.readString();
    }

    /**
     * Android looks up this static CREATOR by name to rebuild objects from a Parcel.
     */
    public static final Creator<CrimeMapsModel> CREATOR = new Creator<CrimeMapsModel>() {
        @Override
        public CrimeMapsModel createFromParcel(Parcel in) {
            return new CrimeMapsModel(in);
        }

        @Override
        public CrimeMapsModel[] newArray(int size) {
            return new CrimeMapsModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(incidentId);
        // Longitude goes before latitude, matching the order the constructor reads them back.
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeString(dateOccurred);
        dest.writeString(blockAddress);
        dest.writeString(caseNumber);
        dest.writeString(city);
        dest.writeString(state);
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

    public void setIncidentId(String incidentId) {
        this.incidentId = incidentId;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getDateOccurred() {
        return dateOccurred;
    }

    public void setDateOccurred(String dateOccurred) {
        this.dateOccurred = dateOccurred;
    }

    public String getBlockAddress() {
        return blockAddress;
    }

    public void setBlockAddress(String blockAddress) {
        this.blockAddress = blockAddress;
    }

    public String getCaseNumber() {
        return caseNumber;
    }

    public void setCaseNumber(String caseNumber) {
        this.caseNumber = caseNumber;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }
}
