/*
 * Holds one news item: heading, description, date and link, all strings that are null until set.
 * The date is kept as the text it was given, with no parsing.
 */
package com.dravenor.PDPublic.Models;

public class News {

    private String heading;
    private String description;
    private String dated;
    private String link;

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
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

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
