package com.mivotix.flypost.Model;

/**
 * One tile of a profile's post grid. The post id may also be "allpost" or "user" + a user id,
 * which open a whole list of posts (see ProfilePostAdapter).
 */
public class ProfilePostThumbnail {
    private String postId;
    private String thumbnail;

    /**
     * The thumbnail may also be Config.PROFILE_PAGE_VIEWMORE, which ProfileActivity uses for the
     * last tile.
     */
    public ProfilePostThumbnail(String postId, String thumbnail) {
        this.postId = postId;
        this.thumbnail = thumbnail;
    }

    public String getPostId() {
        return postId;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
