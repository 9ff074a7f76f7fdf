/*
 * Builds the Kodein module that wires the data layer: shared preferences, a file-backed cache,
 * resources and the feature data sources. Every binding is a singleton held through a weak
 * reference, so one instance is shared while something still references it, and a new one is built
 * after it is garbage collected. Each instance() call infers the needed type from the constructor
 * parameter it fills, so the container must also bind those types, including a Context.
 */
package ru.dorsario.dorsario.di

import android.content.Context
import android.content.SharedPreferences
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton
import org.kodein.di.weakReference
import ru.dorsario.dorsario.data.ResourceProvider
import ru.dorsario.dorsario.data.cache.CacheProvider
import ru.dorsario.dorsario.data.cache.FileCacheStore
import ru.dorsario.dorsario.data.cache.GsonCacheMapper
import ru.dorsario.dorsario.data.features.auth.AuthDataSource
import ru.dorsario.dorsario.data.features.location.FusedLocationDataSource
import ru.dorsario.dorsario.data.features.location.GeoLocationDataSource
import ru.dorsario.dorsario.data.features.location.IpApiLocationDataSource
import ru.dorsario.dorsario.data.features.location.LocationTrackerDataSource
import ru.dorsario.dorsario.data.features.notification.NotificationDataSource
import ru.dorsario.dorsario.data.features.notification.NotificationRemoteDataSource
import ru.dorsario.dorsario.data.features.user.UserDataSource
import ru.dorsario.dorsario.data.prefs.PrefsSourceFactory

val dataModule = Kodein.Module("data") {
    bind<SharedPreferences>() with singleton(ref = weakReference) {
        PrefsSourceFactory.create(instance())
    }

    bind<CacheProvider>() with singleton(ref = weakReference) {
        // mkdirs runs before FileCacheStore receives the directory, and apply hands back the same
        // File; its Boolean result is ignored, so a directory that already exists is fine.
        val cacheDir = instance<Context>().cacheDir.apply { mkdirs() }
        CacheProvider(FileCacheStore(cacheDir), GsonCacheMapper)
    }

    bind<ResourceProvider>() with singleton(ref = weakReference) {
        ResourceProvider(instance())
    }

    /** Data sources */
    bind<UserDataSource>() with singleton(ref = weakReference) {
        UserDataSource(instance())
    }
    bind<AuthDataSource>() with singleton(ref = weakReference) {
        AuthDataSource(instance())
    }
    bind<LocationTrackerDataSource>() with singleton(ref = weakReference) {
        // Each argument is resolved by its constructor parameter's type, not by the order of
        // bindings in this module.
        LocationTrackerDataSource(
            instance(),
            instance()
        )
    }
    bind<GeoLocationDataSource>() with singleton(ref = weakReference) {
        GeoLocationDataSource(instance(), instance())
    }
    bind<FusedLocationDataSource>() with singleton(ref = weakReference) {
        FusedLocationDataSource(instance())
    }
    bind<IpApiLocationDataSource>() with singleton(ref = weakReference) {
        IpApiLocationDataSource(instance(), instance())
    }
    bind<NotificationRemoteDataSource>() with singleton(ref = weakReference) {
        NotificationRemoteDataSource(
            instance(),
            instance()
        )
    }
    bind<NotificationDataSource>() with singleton(ref = weakReference) {
        NotificationDataSource(instance())
    }
}
