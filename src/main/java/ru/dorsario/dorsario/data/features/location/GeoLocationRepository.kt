package ru.dorsario.dorsario.data.features.location

import java.util.Locale

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import ru.dorsario.dorsario.BuildConfig

class GeoLocationRepository(private val geoLocationDataSource: GeoLocationDataSource) {

    suspend fun getLocationCountry(): String {
        return withContext(Dispatchers.IO) {
            geoLocationDataSource.getLocationCountry()
        }
    }

    suspend fun getLocationPoint(): Point? {
        return withContext(Dispatchers.IO) {
            geoLocationDataSource.getLocation()
        }
    }

    /**
     * Any exception from the data source, including a failed lookup, falls back to the default
     * base URL instead of propagating; cancellation alone propagates.
     */
    suspend fun getBaseUrl(): String = try {
        val location: String? = geoLocationDataSource.getLocationCountry()
        // For this build's brand, "perevozka", this branch never yields null, so the country from
        // the data source is always used.
        val country: String? = if (BuildConfig.FLAVOR_brand == "specgo") {
            null
        } else {
            location
        }
        // Matching is case-insensitive and accepts English names, two-letter codes and Russian
        // names; unknown or null countries get the default URL.
        when (country?.lowercase(Locale.getDefault())) {
            "kazakhstan", "kz", "казахстан" -> "https://webapp-kz.example/"
            "uzbekistan", "uz", "узбекистан" -> "https://webapp-uz.example/"
            "ukraine", "ua", "украина" -> "https://webapp-com.example/Ukraina/"
            "belarus", "by", "белоруссия", "беларусь" -> "https://webapp-by.example/"
            else -> "https://webapp-ru.example/"
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        "https://webapp-ru.example/"
    }
}
