/*
 * Holds a crime type's title, abbreviation and icon bitmap, set one by one through setters.
 */
package com.dravenor.PDPublic.Models;

import android.graphics.Bitmap;

public class Crime {

    private String title;
    private String abbr;
    private Bitmap icon;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAbbr() {
        return abbr;
    }

    public void setAbbr(String abbr) {
        this.abbr = abbr;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }
}
