package ru.dorsario.dorsario.auth

import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.text.InputType
import android.view.View
import androidx.fragment.app.Fragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.dorsario.dorsario.R
import ru.dorsario.dorsario.StubServerRule
import ru.dorsario.dorsario.app
import ru.dorsario.dorsario.ui.auth.RegistrationActivity
import ru.dorsario.dorsario.ui.auth.register.step1.RegisterPhoneFragmentOrder
import ru.dorsario.dorsario.ui.auth.register.step2.EmailRegisterFragment
import ru.dorsario.dorsario.ui.auth.register.step2.PhoneRegisterFragment
import ru.dorsario.dorsario.ui.common.widgets.CheckedButton

@RunWith(RobolectricTestRunner::class)
class RegistrationTest {

    @get:Rule
    val stub = StubServerRule()

    /**
     * setup() takes the activity through create, start and resume, so the navigation host and
     * first screen exist before any assertion.
     */
    private fun start() = Robolectric.buildActivity(RegistrationActivity::class.java).setup().get()

    /**
     * The primary navigation fragment of the nav host is the screen now shown; the !! makes a
     * missing host or screen fail the test at once.
     */
    private fun RegistrationActivity.screen(): Fragment =
        supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!

    /** Clicks "next" on step 1 and returns step 2's contact argument. */
    private fun RegistrationActivity.proceed(): String? {
        // The arguments are read from whichever screen is shown after the click, so a refused step
        // 1 yields step 1's own arguments rather than a contact.
        click(R.id.registerButton)
        return screen().arguments?.getString("contact")
    }

    private fun RegistrationActivity.register(name: String, password: String) {
        type(R.id.usernameView, name)
        type(R.id.passwordView, password)
        click(R.id.registerButton)
    }

    @Test
    fun phoneRegistrationRegistersAndRestartsWebApp() {
        // Location is granted before start, so this registration reaches the restart without a
        // permission answer; the e-mail test has to answer one.
        grantLocation()
        val activity = start()
        val phone = activity.field(R.id.contactView)
        assertEquals("Телефон" to InputType.TYPE_CLASS_PHONE, phone.title to phone.inputType)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.newOrderGreeting).visibility)
        activity.click(R.id.registerButton)
        assertEquals("Поле должно быть заполнено", phone.shownError())
        assertEquals(R.id.registerPhoneFragment, activity.destination())

        // Typing a bare "7" comes back as "+7": the field adds the plus itself.
        activity.type(R.id.contactView, "7")
        assertEquals("+7", phone.text.toString())
        activity.type(R.id.contactView, "+7 999 000-11-22")
        // Plus, spaces and dash are stripped, so "+7 999 000-11-22" reaches step 2 as
        // "79990001122".
        assertEquals("79990001122", activity.proceed())
        assertTrue(activity.screen() is PhoneRegisterFragment)
        activity.register("Иван", "secret")
        activity.assertRestartedWebApp()
        assertSession("79990001122", "secret")
        assertTrue(stub.server.isPhone("79990001122"))
        // Registration without an order stores no offer id.
        assertNull(stub.server.offerId("79990001122"))
    }

    @Test
    fun uncheckedAgreementOrEmptyFieldsStopRegistration() {
        grantLocation()
        val activity = start()
        activity.type(R.id.contactView, "79990001122")
        activity.proceed()
        val agreement = activity.findViewById<CheckedButton>(R.id.registrationAgreementCheck)
        val agreementError = activity.findViewById<View>(R.id.registrationAgreementError)
        // The agreement starts checked, so this first click fails only on the empty fields and the
        // agreement error stays hidden.
        assertTrue(agreement.checked)
        activity.click(R.id.registerButton)
        assertEquals("Поле должно быть заполнено", activity.field(R.id.usernameView).shownError())
        assertEquals("Поле должно быть заполнено", activity.field(R.id.passwordView).shownError())
        assertEquals(View.GONE, agreementError.visibility)

        // This click unchecks it; with name and password now filled, the agreement alone stops
        // registration and the field errors are cleared.
        agreement.performClick()
        activity.register("Иван", "secret")
        assertEquals(View.VISIBLE, agreementError.visibility)
        assertEquals("Примите пользовательское соглашение", activity.text(R.id.registrationAgreementError))
        assertNull(activity.field(R.id.usernameView).shownError())
        assertNull(shadowOf(activity).nextStartedActivity)

        agreement.performClick()
        activity.click(R.id.registerButton)
        activity.assertRestartedWebApp()
        assertEquals(View.GONE, agreementError.visibility)
    }

    @Test
    fun emailRegistrationChecksAddressAndRegisters() {
        val activity = start()
        // The button switches between the e-mail and phone screens, its label always naming the
        // other way; three clicks end on e-mail.
        activity.click(R.id.registerUseOtherWay)
        assertEquals(R.id.registerEmailFragment, activity.destination())
        assertEquals("Зарегистрироваться по телефону", activity.text(R.id.registerUseOtherWay))
        activity.click(R.id.registerUseOtherWay)
        assertEquals(R.id.registerPhoneFragment, activity.destination())
        assertEquals("Зарегистрироваться по e-mail", activity.text(R.id.registerUseOtherWay))
        activity.click(R.id.registerUseOtherWay)
        val email = activity.field(R.id.contactView)
        assertEquals("E-mail", email.title)

        // "ivan@mail" has no dot after the @, so it is refused and the e-mail screen stays.
        activity.type(R.id.contactView, "ivan@mail")
        activity.click(R.id.registerButton)
        assertEquals("Введите корректный e-mail", email.shownError())
        assertEquals(R.id.registerEmailFragment, activity.destination())
        activity.type(R.id.contactView, "ivan@mail.ru")
        assertEquals("ivan@mail.ru", activity.proceed())
        assertTrue(activity.screen() is EmailRegisterFragment)
        activity.register("Иван", "secret")
        // Refusing fine and coarse location does not stop the registration.
        activity.answerLocationRequest(setOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION), grant = false)
        activity.assertRestartedWebApp()
        assertSession("ivan@mail.ru", "secret")
        assertFalse(stub.server.isPhone("ivan@mail.ru"))
    }

    @Test
    fun registrationForOrderSendsOrderIdAsOfferId() {
        // Only fine and coarse are granted, so the request answered later is for background
        // location alone.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        // The pair's first value comes back as the offer id and the second pre-fills the contact
        // field, as the asserts below show.
        val intent = RegistrationActivity.create(app, 1, "5001" to "+79990001122")
        val activity = Robolectric.buildActivity(RegistrationActivity::class.java, intent).setup().get()
        assertTrue(activity.screen() is RegisterPhoneFragmentOrder)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.newOrderGreeting).visibility)
        assertEquals("+79990001122", activity.field(R.id.contactView).text.toString())

        assertEquals("79990001122", activity.proceed())
        activity.register("Иван", "secret")
        activity.answerLocationRequest(setOf(ACCESS_BACKGROUND_LOCATION), grant = false)
        activity.assertRestartedWebApp()
        assertEquals("5001", stub.server.offerId("79990001122"))
    }

    @Test
    fun refusedRegistrationShowsStubError() {
        // The number is already registered, so the stub refuses the registration.
        stub.server.addUser("79990001122", "Иван", "secret")
        val activity = start()
        activity.type(R.id.contactView, "+79990001122")
        activity.proceed()
        activity.register("Пётр", "other")
        assertEquals("Пользователь уже зарегистрирован", activity.snackbarText())
        // After a refusal the progress bar is hidden again and no activity is started.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.registerProgressBar).visibility)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
