/*
 * Holds an image's name and its small, medium and large URLs. It is Serializable so that lists of
 * it can travel in a Bundle, as the slider's "images" argument does.
 */
package com.dravenor.PDPublic.Models;

import java.io.Serializable;

public class Image implements Serializable {

    private String name;
    private String small;
    private String medium;
    private String large;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSmall() {
        return small;
    }

    public void setSmall(String small) {
        this.small = small;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }

    public String getLarge() {
        return large;
    }

    public void setLarge(String large) {
        this.large = large;
    }
}
