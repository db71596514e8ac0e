/*
 * Immutable record of one notification row, holding ids, the sender's photo, the text, a type and
 * a time, all as server strings. Only the post id, the photo and the text have getters.
 */
package com.mivotix.flypost.Model;

/**
 * One row of the notification list; the notification text is kept url-encoded as the server
 * sends it.
 */
public class Notification {
    private String id;
    private String postId;
    private String userId;
    private String usererId;
    private String userPhoto;
    private String notification;
    private String type;
    private String time;

    /**
     * All eight arguments are Strings and are stored without checks, so callers must keep this
     * order; a swapped pair would compile without notice.
     */
    public Notification(String id, String postId, String userId, String usererId, String userPhoto, String notification, String type, String time) {
        this.id = id;
        this.postId = postId;
        this.userId = userId;
        this.usererId = usererId;
        this.userPhoto = userPhoto;
        this.notification = notification;
        this.type = type;
        this.time = time;
    }

    public String getPostId() {
        return postId;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public String getNotification() {
        return notification;
    }
}
