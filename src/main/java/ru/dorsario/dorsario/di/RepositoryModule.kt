/*
 * Registers four repositories in a Kodein module as weakly held singletons, each built from
 * instance() lookups that the container resolves by the constructor parameter's type.
 */
package ru.dorsario.dorsario.di

import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton
import org.kodein.di.weakReference
import ru.dorsario.dorsario.data.features.auth.AuthRepository
import ru.dorsario.dorsario.data.features.location.GeoLocationRepository
import ru.dorsario.dorsario.data.features.location.LocationTrackerRepository
import ru.dorsario.dorsario.data.features.notification.NotificationRepository

val repositoryModule = Kodein.Module(name = "repository") {
    // A weakReference singleton is shared while something still holds it, but can be
    // garbage-collected afterwards, so a later lookup may build a new AuthRepository.
    bind<AuthRepository>() with singleton(ref = weakReference) {
        AuthRepository(
            dataSource = instance(),
            dataSourceUser = instance(),
            locationRepository = instance()
        )
    }
    bind<GeoLocationRepository>() with singleton(ref = weakReference) {
        GeoLocationRepository(
            geoLocationDataSource = instance()
        )
    }

    bind<LocationTrackerRepository>() with singleton(ref = weakReference) {
        // Resolution happens on first retrieval, so a missing binding fails only then.
        LocationTrackerRepository(instance())
    }

    bind<NotificationRepository>() with singleton(ref = weakReference) {
        NotificationRepository(instance())
    }
}
