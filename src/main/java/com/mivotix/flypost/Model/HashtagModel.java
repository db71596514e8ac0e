package com.mivotix.flypost.Model;

/**
 * One tag of a post, as split from its comma-separated hashtag text, with its index there.
 */
public class HashtagModel {
    private String hashtag;
    private int position;

    /**
     * position is the tag's index after splitting, e.g. 1 for "b" in "a,b,c".
     */
    public HashtagModel(String hashtag, int position) {
        this.hashtag = hashtag;
        this.position = position;
    }

    public String getHashtag() {
        return hashtag;
    }
}
