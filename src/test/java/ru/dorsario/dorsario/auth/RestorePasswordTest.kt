package ru.dorsario.dorsario.auth

import android.text.InputType
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import ru.dorsario.dorsario.R
import ru.dorsario.dorsario.StubServerRule
import ru.dorsario.dorsario.ui.auth.AuthActivity
import ru.dorsario.dorsario.waitUntil

@RunWith(RobolectricTestRunner::class)
class RestorePasswordTest {

    @get:Rule
    val stub = StubServerRule()

    /** Opens the restore screen from login, as the user does. */
    private fun openRestore() = Robolectric.buildActivity(AuthActivity::class.java).setup().get()
        .apply { click(R.id.forgotPasswordButton) }

    /** Asks to restore and returns the alert that answers. */
    private fun AuthActivity.restore(): AlertDialog {
        findViewById<View>(R.id.restorePasswordButton).performClick()
        // The answer comes asynchronously; reading the dialog before it shows would find none.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /**
     * The !! fails the test if the alert has no message view.
     */
    private val AlertDialog.message get() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun knownEmailGetsStubMessageAndClosingReturnsToLogin() {
        stub.server.addUser("ivan@mail.ru", "Иван", "secret")
        val activity = openRestore()
        val email = activity.field(R.id.emailView)
        assertEquals("E-mail" to "example@mail.ru", email.title to email.hint.toString())

        activity.type(R.id.emailView, "ivan@mail.ru")
        val alert = activity.restore()
        assertEquals("Новый пароль отправлен на ivan@mail.ru", alert.message)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.restorePasswordProgressBar).visibility)

        alert.dismiss()
        // Navigation after dismiss runs on the main looper, so it is idled before the destination
        // is read.
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.loginFragment, activity.destination())
        assertEquals("Вход", activity.toolbarTitle)
    }

    @Test
    fun phoneModeAddsPlusAndSendsDigits() {
        stub.server.addUser("79990001122", "Иван", "secret")
        val activity = openRestore()
        val phone = activity.field(R.id.emailView)
        activity.click(R.id.restoreModeButton)
        assertEquals("Номер телефона" to InputType.TYPE_CLASS_PHONE, phone.title to phone.inputType)
        assertEquals("Восстановить по e-mail", activity.text(R.id.restoreModeButton))
        activity.type(R.id.emailView, "7")
        assertEquals("+7", phone.text.toString())

        // In phone mode brackets, spaces, dashes and the plus are dropped, so the server gets
        // "79990001122".
        activity.type(R.id.emailView, "+7 (999) 000-11-22")
        assertEquals("Новый пароль отправлен на 79990001122", activity.restore().message)
        activity.click(R.id.restoreModeButton)
        assertEquals("E-mail", phone.title)
    }

    @Test
    fun emptyOrUnknownContactIsRefused() {
        val activity = openRestore()
        activity.click(R.id.restorePasswordButton)
        assertEquals("Поле должно быть заполнено", activity.field(R.id.emailView).shownError())
        // An empty field is refused on the device: no request is made and no alert appears.
        assertNull(ShadowDialog.getLatestDialog())

        activity.type(R.id.emailView, "nobody@mail.ru")
        activity.click(R.id.restorePasswordButton)
        // A server refusal shows as a snackbar, not a field error, and the restore screen stays.
        assertEquals("Пользователь не найден", activity.snackbarText())
        assertNull(activity.field(R.id.emailView).shownError())
        assertEquals(R.id.restorePasswordFragment, activity.destination())
    }
}
