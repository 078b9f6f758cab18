/*
 * Holds one Retrofit instance for baseUrl, built lazily on the first read of client; changing
 * baseUrl drops it so the next read rebuilds.
 */
package com.solvezo.callscreen.ios

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The one Retrofit client of the theme and ringtone server. The server's address is the setting
 * "api.base.url" (a system property); runs and tests point it at the server on this machine.
 */
object APIClient {
    private var retrofit: Retrofit? = null

    var baseUrl: String = System.getProperty("api.base.url", "http://localhost:8080/")
        set(value) {
            field = value
            // Without this reset, client would keep serving the instance built for the old
            // address.
            retrofit = null
        }

    val client: Retrofit?
        get() {
            if (retrofit == null) {
                // Retrofit's builder throws when the base url's path does not end in a slash.
                retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            }
            return retrofit
        }
}
