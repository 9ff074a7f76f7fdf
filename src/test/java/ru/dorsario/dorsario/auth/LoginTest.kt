package ru.dorsario.dorsario.auth

import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.text.InputType
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.dorsario.dorsario.R
import ru.dorsario.dorsario.StubServerRule
import ru.dorsario.dorsario.data.features.user.UserDataSource
import ru.dorsario.dorsario.inject
import ru.dorsario.dorsario.ui.auth.AuthActivity
import ru.dorsario.dorsario.ui.auth.RegistrationActivity

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @get:Rule
    val stub = StubServerRule()

    /**
     * Each call builds a fresh AuthActivity through create, start and resume.
     */
    private fun start() = Robolectric.buildActivity(AuthActivity::class.java).setup().get()

    private fun AuthActivity.logIn(login: String, password: String) {
        type(R.id.usernameView, login)
        type(R.id.passwordView, password)
        // performClick without idling, so tests can step the looper and watch the progress bar.
        findViewById<View>(R.id.loginButton).performClick()
    }

    @Test
    fun phoneLoginStoresSessionAndRestartsWebApp() {
        // The stub stores the phone as digits only, which is how the app must send it.
        stub.server.addUser("79990001122", "Иван", "secret")
        grantLocation()
        val activity = start()
        val username = activity.field(R.id.usernameView)
        assertEquals("Номер телефона", username.title)
        assertEquals(InputType.TYPE_CLASS_PHONE, username.inputType)
        // Typing "7" in phone mode is formatted to "+7".
        activity.type(R.id.usernameView, "7")
        assertEquals("+7", username.text.toString())

        // The formatted number has to reach the server as "79990001122", as assertSession checks.
        activity.logIn("+7 999 000-11-22", "secret")
        val progress = activity.findViewById<View>(R.id.loginProgressBar)
        // Stops at whichever comes first: the visible progress bar or the restart.
        runTasksUntil { progress.visibility == View.VISIBLE || shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(View.VISIBLE, progress.visibility)
        activity.assertRestartedWebApp()
        assertSession("79990001122", "secret")
        // After the restart, the progress bar is hidden again.
        assertEquals(View.GONE, progress.visibility)
    }

    @Test
    fun modeButtonSwitchesToEmailAndBack() {
        stub.server.addUser("ivan@mail.ru", "Иван", "secret")
        grantLocation()
        val activity = start()
        val username = activity.field(R.id.usernameView)
        // Each click flips both the field title and the button label.
        activity.click(R.id.loginModeButton)
        assertEquals("E-mail" to "Войти по телефону", username.title to activity.text(R.id.loginModeButton))
        activity.click(R.id.loginModeButton)
        assertEquals("Номер телефона" to "Войти по e-mail", username.title to activity.text(R.id.loginModeButton))

        activity.click(R.id.loginModeButton)
        activity.logIn("ivan@mail.ru", "secret")
        // Email mode keeps the text exactly as typed, with no phone formatting.
        assertEquals("ivan@mail.ru", username.text.toString())
        activity.assertRestartedWebApp()
        assertSession("ivan@mail.ru", "secret")
    }

    @Test
    fun emptyFieldsShowErrorsUntilFilled() {
        val activity = start()
        // With both fields empty, the button shows errors and never starts a request.
        activity.click(R.id.loginButton)
        assertEquals("Поле должно быть заполнено", activity.field(R.id.usernameView).shownError())
        assertEquals("Поле должно быть заполнено", activity.field(R.id.passwordView).shownError())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loginProgressBar).visibility)

        activity.type(R.id.usernameView, "79990001122")
        activity.type(R.id.passwordView, "secret")
        activity.click(R.id.loginButton)
        // Filled fields clear their errors on the next click.
        assertNull(activity.field(R.id.usernameView).shownError())
        assertNull(activity.field(R.id.passwordView).shownError())
    }

    @Test
    fun refusedLoginShowsStubErrorAndStoresNothing() {
        stub.server.addUser("79990001122", "Иван", "secret")
        val activity = start()
        activity.logIn("79990001122", "wrong")
        // The snackbar shows the server's own error text.
        assertEquals("Неверный пароль", activity.snackbarText())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loginProgressBar).visibility)
        // A refused login stores no session and starts nothing.
        assertFalse(inject<UserDataSource>().authorized)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun loginAsksForLocationAndRestartsWhateverTheAnswer() {
        stub.server.addUser("79990001122", "Иван", "secret")
        // The same user logs in twice, once denying and once granting location.
        for (grant in listOf(false, true)) {
            val activity = start()
            activity.logIn("79990001122", "secret")
            // Foreground location is asked first. Background location is asked only after that
            // grant.
            activity.answerLocationRequest(setOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION), grant)
            if (grant) activity.answerLocationRequest(setOf(ACCESS_BACKGROUND_LOCATION), false)
            activity.assertRestartedWebApp()
        }
    }

    @Test
    fun registerOpensRegistrationAndForgotPasswordOpensRestore() {
        val activity = start()
        assertEquals("Вход", activity.toolbarTitle)
        activity.click(R.id.registerButton)
        // Registration opens as a new activity, while restore is a destination inside this one.
        assertEquals(RegistrationActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        activity.click(R.id.forgotPasswordButton)
        assertEquals(R.id.restorePasswordFragment, activity.destination())
        assertEquals("Восстановление пароля", activity.toolbarTitle)
        // Back returns to the login destination and its title.
        activity.click(R.id.backButton)
        assertEquals(R.id.loginFragment, activity.destination())
        assertEquals("Вход", activity.toolbarTitle)
    }
}
