/*
 * Declares the two list requests; the relative paths resolve against APIClient's base url, and
 * Gson parses each JSON array into items.
 */
package com.solvezo.callscreen.ios;

import com.solvezo.callscreen.ios.item.ItemRingtone;
import com.solvezo.callscreen.ios.item.ItemTheme;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface APIInterface {
    @GET("themes")
    Call<List<ItemTheme>> getAllTheme();

    @GET("ringtones")
    Call<List<ItemRingtone>> getAllRingtone();
}
