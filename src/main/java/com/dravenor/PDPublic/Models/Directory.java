/*
 * Immutable pair of a directory entry's name and contact string, both fixed in the constructor.
 */
package com.dravenor.PDPublic.Models;

public class Directory {

    private String name;
    private String contact;

    public Directory(String name, String contact) {
        this.name = name;
        this.contact = contact;
    }

    public String getName() {
        return name;
    }

    public String getContact() {
        return contact;
    }
}
