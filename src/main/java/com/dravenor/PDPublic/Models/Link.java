/*
 * Immutable link: a URL and its display title, both fixed by the constructor.
 */
package com.dravenor.PDPublic.Models;

public class Link {

    private String url;
    private String title;

    public Link(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
