/*
 * Serves the main screen by exposing auth state, stored login, password and cookies from
 * AuthRepository, and by splitting a cookie header into its login and sid entries. Logout, check
 * and push each hand a LiveData field and a repository call to doWork or doGlobalWork from
 * BaseViewModel.
 */
package ru.dorsario.dorsario.ui.main

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import ru.dorsario.dorsario.data.ResourceProvider
import ru.dorsario.dorsario.data.Result
import ru.dorsario.dorsario.data.features.auth.AuthRepository
import ru.dorsario.dorsario.data.features.notification.NotificationRepository
import ru.dorsario.dorsario.data.features.user.UserDataSource
import ru.dorsario.dorsario.services.AppFirebaseMessagingService
import ru.dorsario.dorsario.ui.base.BaseViewModel

import timber.log.Timber

class MainViewModel(
    private val authRepository: AuthRepository,
    private val userDataSource: UserDataSource,
    private val notificationRepository: NotificationRepository,
    resourceProvider: ResourceProvider
) : BaseViewModel(resourceProvider) {
    /**
     * Sends a notification with fixed title and body text, passing both repositories along.
     */
    fun test(ctx: Context) {
        AppFirebaseMessagingService.sendNotificationWeb(
            ctx,
            "title",
            "messageBody",
            null,
            null,
            notificationRepository,
            userDataSource
        )
    }

    fun isAuthorized(): Boolean = authRepository.isAuthorizedWeb()
    fun getLogin(): String? = authRepository.getLogin()
    fun getPwd(): String? = authRepository.getPwd()
    fun getCookie1(): String? = authRepository.getCookie1()
    fun getCookie2(): String? = authRepository.getCookie2()
    fun logout() {
        doGlobalWork(logout) { authRepository.logout() }
    }
    // Picks the "login=" and "sid=" entries out of a cookie header and stores them
    fun parseCookies(cookies: String?) {
        // A null header returns at once and leaves the stored cookies as they are.
        if (cookies == null) return
        try {
            // For "a=1; login=x; sid=y", the trimmed entry "login=x" goes to setCookie1 and
            // "sid=y" goes to setCookie2, each with its prefix kept, while "a=1" is ignored.
            cookies.split(";").forEach {
                if (it.trim().startsWith("login=")) {
                    Timber.tag("okh").e("cook1")
                    authRepository.setCookie1(it.trim())
                } else if (it.trim().startsWith("sid=")) {
                    Timber.tag("okh").e("cook2")
                    authRepository.setCookie2(it.trim())
                }
            }
        } catch (e: Exception) {
            Timber.tag("okh").e("parse cookies " + e)

        }
    }

    /**
     * Suspending, so it can only be called from a coroutine.
     */
    suspend fun getUrl(): String = authRepository.getBaseUrl()
    fun push() {
        // Starts check and then push, so `check` can be observed for the check result.
        doWork(check) { authRepository.check() }
        doGlobalWork(push) { authRepository.push() }
    }

    val check: LiveData<Result<Boolean>> = MutableLiveData()

    private val logout: LiveData<Result<Unit>> = MutableLiveData()
    private val push: LiveData<Result<Unit>> = MutableLiveData()
}
