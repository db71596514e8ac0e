/*
 * Holds one comment's display data as four strings: author image, author title, a time-ago label
 * and the comment text. The constructor sets all four in that order, and each has a plain getter
 * and setter, so the object is mutable and does no checking or formatting of its values.
 */
package com.mivotix.flypost.Model;

public class Comments {
    private String authorImage;
    private String authorTitle;
    private String timeAgo;
    private String textComments;
    public Comments(String authorImage, String authorTitle, String timeAgo, String textComments){
        this.authorImage = authorImage;
        this.authorTitle = authorTitle;
        this.timeAgo = timeAgo;
        this.textComments = textComments;
    }

    public String getAuthorImage() {
        return authorImage;
    }

    public void setAuthorImage(String authorImage) {
        this.authorImage = authorImage;
    }

    public String getAuthorTitle() {
        return authorTitle;
    }

    public void setAuthorTitle(String authorTitle) {
        this.authorTitle = authorTitle;
    }

    public String getTimeAgo() {
        return timeAgo;
    }

    public void setTimeAgo(String timeAgo) {
        this.timeAgo = timeAgo;
    }

    public String getTextComments() {
        return textComments;
    }

    public void setTextComments(String textComments) {
        this.textComments = textComments;
    }
}
