/*
 * Builds the network layer for the Kodein container: a Gson instance, two Retrofit clients and the
 * service interfaces made from them. Each client takes its base URL from the API_URL_PROPERTY
 * system property when set, otherwise its own default.
 */
package ru.dorsario.dorsario.di

import com.google.gson.Gson
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton
import org.kodein.di.weakReference
import retrofit2.Retrofit
import retrofit2.create
import ru.dorsario.dorsario.IP_API_URL
import ru.dorsario.dorsario.data.api.GsonFactory
import ru.dorsario.dorsario.data.api.RetrofitFactory
import ru.dorsario.dorsario.data.features.auth.AuthApi
import ru.dorsario.dorsario.data.features.location.IpApi
import ru.dorsario.dorsario.data.features.location.LocationTrackerApi
import ru.dorsario.dorsario.data.features.notification.NotificationApi

/**
 * A system property that points both servers at one other host, such as the stub server of the
 * tests and the start command.
 */
const val API_URL_PROPERTY = "dorsario.api.url"

val apiModule = Kodein.Module("api") {
    // A weak singleton may be collected once unused and rebuilt on the next request.
    bind<Gson>() with singleton(weakReference) { GsonFactory.create() }

    bind<Retrofit>() with singleton(weakReference) {
        RetrofitFactory.create(
            instance(),
            System.getProperty(API_URL_PROPERTY, "https://cargo-service.example/")
        )
    }

    // This strong singleton keeps the Retrofit it was built from, even if that weak binding is
    // later rebuilt.
    bind<AuthApi>() with singleton {
        val retrofit: Retrofit = instance()
        retrofit.create<AuthApi>()
    }

    bind<NotificationApi>() with singleton {
        val retrofit: Retrofit = instance()
        retrofit.create<NotificationApi>()
    }

    bind<LocationTrackerApi>() with singleton {
        val retrofit: Retrofit = instance()
        retrofit.create<LocationTrackerApi>()
    }

    // The "ipApi" tag keeps this client apart from the untagged one.
    bind<Retrofit>("ipApi") with singleton(weakReference) {
        RetrofitFactory.create(
            instance(),
            System.getProperty(API_URL_PROPERTY, IP_API_URL)
        )
    }

    bind<IpApi>() with singleton {
        // Without the tag this would resolve the cargo client instead.
        val retrofit: Retrofit = instance("ipApi")
        retrofit.create<IpApi>()
    }
}
