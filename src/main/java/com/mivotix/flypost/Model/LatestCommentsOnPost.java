/*
 * Holds one row of a profile's comment list: the commenter's id, name and picture, the comment
 * text and its time label, all as the server sent them. ProfileActivity builds these from the
 * profile response, and no field can change after construction.
 */
package com.mivotix.flypost.Model;

/**
 * One of the latest comments shown on a profile; the comment text is kept url-encoded.
 */
public class LatestCommentsOnPost {
    private String userId;
    private String userName;
    private String profileImage;
    private String comment;
    /**
     * Filled from the response's "time" field as sent, with no parsing.
     */
    private String timeAgo;

    public LatestCommentsOnPost(String userId, String userName, String profileImage, String comment, String timeAgo) {
        this.userId = userId;
        this.userName = userName;
        this.profileImage = profileImage;
        this.comment = comment;
        this.timeAgo = timeAgo;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getComment() {
        return comment;
    }

    public String getTimeAgo() {
        return timeAgo;
    }
}
