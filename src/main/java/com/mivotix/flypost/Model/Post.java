/*
 * Holds the data for one feed entry as plain mutable fields, almost all of them strings, plus one
 * boolean that flags an entry as a native ad slot rather than a post. The single constructor fills
 * all twenty-eight fields at once, and each getter and setter stores and returns values unchanged.
 * Counts and flags are kept as text, so any code that does arithmetic on them, such as the view
 * counter in CustomCountDown, must parse them itself.
 */
package com.mivotix.flypost.Model;

public class Post {
     /**
      * Fields have no access modifier, so classes in this package can read and write them
      * directly, bypassing the setters.
      */
     String id;
     String userId;
     String postImage;
     String postSticker;
     String postTitle;
     String postDistance;
     /**
      * Liked, commented, shared and viewed totals are stored as strings; nothing here checks that
      * they hold numbers.
      */
     String postLiked;
     String postCommented;
     String authorImage;
     String authorName;
     String mediaType;
     String postType;
     String time;
     String vthumbs;
     String sharedId;
     String published;
     String postLocation;
     String postShared;
     /**
      * CustomCountDown parses this with Integer.parseInt and adds one, so it must hold a decimal
      * integer string or that call throws NumberFormatException.
      */
     String postViewed;
     /**
      * The only non-string field, passed as the constructor's last argument although it sits
      * mid-list among the fields.
      */
     boolean isNativeAd;
     /**
      * CustomCountDown sets this to "YES" when its countdown ends; otherwise it keeps whatever
      * string the constructor or setter gave.
      */
     String watchedOrNot;
     String likedOrNot;
     String isOnline;
     String catId;
     String category;
     String color;
     String hashtag;
     String isFollow;



    /**
     * Parameters are positional and not in field order: postViewed comes before postShared, the
     * reverse of the field list, and isNativeAd is last. Swapping two String arguments still
     * compiles but stores each value in the other field.
     */
    public Post(String id, String userId, String postImage, String postSticker, String postTitle, String postDistance, String postLiked, String postCommented, String authorImage, String authorName, String mediaType, String postType, String time, String vthumbs, String sharedId, String published, String postLocation, String postViewed, String postShared,String watchedOrNot, String likedOrNot, String isOnline, String catId, String category, String color, String hashtag, String isFollow, boolean isNativeAd) {
        this.id = id;
        this.userId = userId;
        this.postImage = postImage;
        this.postSticker = postSticker;
        this.postTitle = postTitle;
        this.postDistance = postDistance;
        this.postLiked = postLiked;
        this.postCommented = postCommented;
        this.authorImage = authorImage;
        this.authorName = authorName;
        this.mediaType = mediaType;
        this.postType = postType;
        this.time = time;
        this.vthumbs = vthumbs;
        this.sharedId = sharedId;
        this.published = published;
        this.postLocation = postLocation;
        this.postShared = postShared;
        this.postViewed = postViewed;
        this.isNativeAd = isNativeAd;
        this.watchedOrNot = watchedOrNot;
        this.likedOrNot = likedOrNot;
        this.isOnline = isOnline;
        this.catId = catId;
        this.category = category;
        this.color = color;
        this.hashtag = hashtag;
        this.isFollow = isFollow;
    }

    /**
     * Follow state is a string, not a boolean; callers must agree on its text values, which this
     * class does not restrict.
     */
    public String getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(String isFollow) {
        this.isFollow = isFollow;
    }

    public String getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(String isOnline) {
        this.isOnline = isOnline;
    }

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getHashtag() {
        return hashtag;
    }

    public void setHashtag(String hashtag) {
        this.hashtag = hashtag;
    }

    /**
     * likedOrNot and watchedOrNot are likewise free-form strings with no fixed set of values
     * enforced here.
     */
    public String getLikedOrNot() {
        return likedOrNot;
    }

    public void setLikedOrNot(String likedOrNot) {
        this.likedOrNot = likedOrNot;
    }

    public String getWatchedOrNot() {
        return watchedOrNot;
    }

    public void setWatchedOrNot(String watchedOrNot) {
        this.watchedOrNot = watchedOrNot;
    }

    public String getPublished() {
        return published;
    }

    public void setPublished(String published) {
        this.published = published;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPostImage() {
        return postImage;
    }

    public void setPostImage(String postImage) {
        this.postImage = postImage;
    }

    public String getPostSticker() {
        return postSticker;
    }

    public void setPostSticker(String postSticker) {
        this.postSticker = postSticker;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public void setPostTitle(String postTitle) {
        this.postTitle = postTitle;
    }

    public String getPostDistance() {
        return postDistance;
    }

    public void setPostDistance(String postDistance) {
        this.postDistance = postDistance;
    }

    public String getPostLiked() {
        return postLiked;
    }

    public void setPostLiked(String postLiked) {
        this.postLiked = postLiked;
    }

    public String getPostCommented() {
        return postCommented;
    }

    public void setPostCommented(String postCommented) {
        this.postCommented = postCommented;
    }

    public String getAuthorImage() {
        return authorImage;
    }

    public void setAuthorImage(String authorImage) {
        this.authorImage = authorImage;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getPostType() {
        return postType;
    }

    public void setPostType(String postType) {
        this.postType = postType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getVthumbs() {
        return vthumbs;
    }

    public void setVthumbs(String vthumbs) {
        this.vthumbs = vthumbs;
    }

    public String getSharedId() {
        return sharedId;
    }

    public void setSharedId(String sharedId) {
        this.sharedId = sharedId;
    }

    public String getPostLocation() {
        return postLocation;
    }

    public void setPostLocation(String postLocation) {
        this.postLocation = postLocation;
    }

    /**
     * Returns the stored text as-is; a null or empty value here makes the view increment in
     * CustomCountDown throw.
     */
    public String getPostViewed() {
        return postViewed;
    }

    /**
     * CustomCountDown writes the incremented count back through this setter as a decimal string,
     * so "41" becomes "42".
     */
    public void setPostViewed(String postViewed) {
        this.postViewed = postViewed;
    }

    public String getPostShared() {
        return postShared;
    }

    public void setPostShared(String postShared) {
        this.postShared = postShared;
    }

    /**
     * Named in the boolean is-style, so the getter for isNativeAd is isNativeAd() and the setter
     * is setNativeAd.
     */
    public boolean isNativeAd() {
        return isNativeAd;
    }

    public void setNativeAd(boolean nativeAd) {
        isNativeAd = nativeAd;
    }

    /**
     * userId is the constructor's second argument, right after id, though its accessors come last
     * in the class.
     */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
