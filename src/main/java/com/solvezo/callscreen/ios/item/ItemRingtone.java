/*
 * Ringtone entry whose id, name and link fields Gson maps from JSON keys of the same names. The
 * constructor sets only name and link, so id stays 0 unless it is deserialized.
 */
package com.solvezo.callscreen.ios.item;

import com.google.gson.annotations.SerializedName;

public class ItemRingtone {
    @SerializedName("id")
    int id;
    @SerializedName("name")
    String name;
    @SerializedName("link")
    String link;

    public int getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    public String getName() {
        return name;
    }

    public ItemRingtone(String name, String value, String link) {

        this.name = name;
        this.link = link;
    }
}
