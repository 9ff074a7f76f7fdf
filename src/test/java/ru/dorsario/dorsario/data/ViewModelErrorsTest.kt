package ru.dorsario.dorsario.data

import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.dorsario.dorsario.R
import ru.dorsario.dorsario.StubServerRule
import ru.dorsario.dorsario.app
import ru.dorsario.dorsario.inject
import ru.dorsario.dorsario.ui.auth.login.LoginViewModel
import ru.dorsario.dorsario.waitUntil

@RunWith(RobolectricTestRunner::class)
class ViewModelErrorsTest {

    @get:Rule
    val stub = StubServerRule()

    private fun login(password: String): Result<Unit>? {
        // The app's factory is used so the view model gets the same dependencies the app gives it.
        val viewModel = inject<ViewModelProvider.Factory>().create(LoginViewModel::class.java)
        viewModel.userNameChange("+7 999 000-11-22")
        viewModel.passwordChange(password)
        viewModel.login()
        // Loading is skipped so the final Success or Error is returned.
        waitUntil { viewModel.login.value.let { it != null && it != Result.Loading } }
        return viewModel.login.value
    }

    @Test
    fun refusedLoginIsAnErrorWithTheServerText() {
        stub.server.addUser("79990001122", "Иван", "secret")

        assertEquals(Result.Error("Неверный пароль"), login("wrong"))
    }

    @Test
    fun stoppedServerIsTheNoConnectionText() {
        stub.server.stop()

        // A stopped server shows the no-connection text, not the exception's message.
        assertEquals(Result.Error(app.getString(R.string.error_no_internet_connection)), login("secret"))
    }
}
