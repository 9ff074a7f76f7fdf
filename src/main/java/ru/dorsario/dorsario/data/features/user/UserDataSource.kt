/*
 * Exposes the user's session token, country, profile, onboarding flag, web login, cookies and
 * geolocation item as properties delegated to one SharedPreferences object, each under its own
 * key. It also builds a profile entity and two login-state flags from those values.
 */
package ru.dorsario.dorsario.data.features.user

import android.content.SharedPreferences
import ru.dorsario.dorsario.data.prefs.prefInt
import ru.dorsario.dorsario.data.prefs.prefString

class UserDataSource(preferences: SharedPreferences) {
    var authToken by preferences.prefString("authToken")
    var userCountry by preferences.prefString("userCountry")

    var userId by preferences.prefString("userId")
    var userEmail by preferences.prefString("userEmail")
    var userName by preferences.prefString("userName")

    /**
     * Held as an Int through prefInt, which defaults to 0 when the key is absent.
     */
    var onBoardingWasShown by preferences.prefInt("onbording")

    var webLogin by preferences.prefString("webLogin")
    var webPwd by preferences.prefString("webPwd")
    var cookie1 by preferences.prefString("cookie1")
    var cookie2 by preferences.prefString("cookie2")

    var geolocationItem by preferences.prefString("geolocationItem")

    val userEntity: UserEntity
        get() = UserEntity(
            userId,
            userEmail,
            userName
        )

    val authorized: Boolean
        get() = authToken != null

    /**
     * True only when both login and password are non-null; either one alone gives false.
     */
    val authorizedWeb: Boolean
        get() = webLogin != null && webPwd != null
}
