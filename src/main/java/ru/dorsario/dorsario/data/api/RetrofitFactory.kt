package ru.dorsario.dorsario.data.api

import com.google.gson.Gson
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitFactory {
    /**
     * Retrofit rejects a baseUrl that does not end in "/", and the relative paths such as
     * "api3/login" are resolved against it.
     */
    fun create(gson: Gson, baseUrl: String): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()
}
