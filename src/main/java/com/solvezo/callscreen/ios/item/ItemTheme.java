/*
 * Theme entry with name, link and thumb matched to JSON keys of the same names by Gson. The
 * constructor sets all three, and no setters exist.
 */
package com.solvezo.callscreen.ios.item;

import com.google.gson.annotations.SerializedName;

public class ItemTheme {
    @SerializedName("name")
    private String name;
    @SerializedName("link")
    private String link;
    @SerializedName("thumb")
    private String thumb;


    public ItemTheme(String name, String link, String thumb) {
        this.name = name;
        this.link = link;
        this.thumb = thumb;
    }

    public String getLink() {
        return link;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }
}
