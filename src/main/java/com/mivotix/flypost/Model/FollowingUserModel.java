package com.mivotix.flypost.Model;

/**
 * One followed or suggested user: display name, picture URL and user id.
 */
public class FollowingUserModel {
    private String userName;
    private String userImage;
    private String userId;

    /**
     * The arguments are in the order name, picture, id. LatestCommentsOnPost, by contrast, starts
     * with the id.
     */
    public FollowingUserModel(String userName, String userImage, String userId) {
        this.userName = userName;
        this.userImage = userImage;
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getUserId() {
        return userId;
    }
}
