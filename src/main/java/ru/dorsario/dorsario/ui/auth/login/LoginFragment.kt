/*
 * Drives the login screen: user input goes into LoginViewModel, and the screen redraws from its
 * LiveData for field errors, input mode (email or phone) and login results. onViewCreated binds
 * every view listener and observer once per view. A Success result starts a permission chain:
 * foreground location (plus notifications on Android 13+), then background location on Android
 * 10+. Each branch of that chain ends in restartWebApp on the host activity, whatever the user
 * grants. onResume watches the keyboard and scrolls the login buttons into view when it opens.
 */
package ru.dorsario.dorsario.ui.auth.login

import android.Manifest
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.ScrollView
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation

import com.google.android.material.button.MaterialButton

import org.kodein.di.direct
import org.kodein.di.generic.instance

import ru.dorsario.dorsario.R
import ru.dorsario.dorsario.data.Result
import ru.dorsario.dorsario.ui.auth.RegistrationActivity
import ru.dorsario.dorsario.ui.base.BaseFragment
import ru.dorsario.dorsario.ui.common.ext.hasBackgroundPermissions
import ru.dorsario.dorsario.ui.common.ext.hasPermissions
import ru.dorsario.dorsario.ui.common.ext.hideKeyboard
import ru.dorsario.dorsario.ui.common.ext.restartWebApp
import ru.dorsario.dorsario.ui.common.ext.setVisible
import ru.dorsario.dorsario.ui.common.ext.showKeyboard
import ru.dorsario.dorsario.ui.common.ext.showSnackBar
import ru.dorsario.dorsario.ui.common.ext.KeyboardEventListener
import ru.dorsario.dorsario.ui.common.widgets.form.InputFieldView

/**
 * Fragment for the login form; a Success result only hands off to the permission requests and
 * restartWebApp, and navigates nowhere itself.
 */
class LoginFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_auth_login, container, false)



    /**
     * Registers a keyboard listener; when the keyboard opens and loginButton is at least partly
     * visible, it asks for a button-sized area to be brought on screen.
     */
    override fun onResume() {
        super.onResume()

        KeyboardEventListener(requireActivity()) {
            if (it) {
                val r = Rect()
                requireView().findViewById<ScrollView>(R.id.scroll)?.getHitRect(r)
                if (requireView().findViewById<MaterialButton>(R.id.loginButton)
                        ?.getLocalVisibleRect(r) == true
                ) {

                    // Delayed 150 ms so the scroll request runs after the keyboard has resized the
                    // layout.
                    requireView().findViewById<ScrollView>(R.id.scroll)?.postDelayed({
                        val rect = Rect()
                        // The rect is loginButton's width by its height plus the R.dimen.dp8
                        // offset, in loginModeButton's coordinates, so the area just below that
                        // button is also revealed.
                        rect.set(
                            0,
                            0,
                            requireView().findViewById<MaterialButton>(R.id.loginButton).width,
                            requireView().findViewById<MaterialButton>(R.id.loginButton).height +
                                    resources.getDimensionPixelOffset(R.dimen.dp8)
                        )
                        val loginModeButton =
                            requireView().findViewById<MaterialButton>(R.id.loginModeButton)
                        loginModeButton?.requestRectangleOnScreen(rect, false)
                    }, 150)
                }
            }
        }
    }

    @Suppress("DEPRECATION")

    private val backgroundPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            // The grant result is not checked; the web app restarts whether background location
            // was allowed or refused.
            activity?.also { hostActivity ->
                hostActivity.restartWebApp()
            }
        }

    private val locationPermissions =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            // POST_NOTIFICATIONS always counts as granted, so only the location entries decide.
            // Example: notifications denied, fine and coarse granted, so isGranted is true and the
            // background step follows.
            val isGranted = it.all {
                if (it.key == Manifest.permission.POST_NOTIFICATIONS) return@all true
                return@all it.value == true
            }
            if (isGranted) {
                // on Android 10+ must request location "when in use" permission first and then "background" in two steps
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    backgroundPermission.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                } else activity?.also { hostActivity ->
                    hostActivity.restartWebApp()
                }
            } else {
                // If any location permission is refused, the chain stops here and the web app
                // restarts without background location.
                activity?.also { hostActivity ->
                    hostActivity.restartWebApp()
                }
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<InputFieldView>(R.id.usernameView).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // In phone mode, any text without a leading "+" gets one. Typing "7" sets "+7",
                // which fires this watcher again; "+7" already starts with "+", so it stops there,
                // and userNameChange runs for both passes.
                if (viewModel.mode.value == false) { // false -> phone
                    if (s.toString().startsWith("+") == false) {
                        requireView().findViewById<InputFieldView>(R.id.usernameView)
                            .setText("+$s")
                        requireView().findViewById<InputFieldView>(R.id.usernameView).moveCursor()
                    }
                }
                // The view model receives the trimmed text, so spaces typed around an email or
                // number are not part of the username.
                viewModel.userNameChange(s.toString().trim())
            }
        })
        requireView().findViewById<InputFieldView>(R.id.usernameView).editText
            .setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    context?.showKeyboard(requireView().findViewById<InputFieldView>(R.id.usernameView).editText)
                } else {
                    requireView().findViewById<InputFieldView>(R.id.usernameView).editText.hideKeyboard()
                }
            }
        // Username validation messages come from the view model and are shown on the field itself.
        viewModel.usernameFieldError.observe(viewLifecycleOwner) {
            requireView().findViewById<InputFieldView>(R.id.usernameView).error(it)
        }
        requireView().findViewById<InputFieldView>(R.id.passwordView)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // The password is passed untrimmed, unlike the username.
                    viewModel.passwordChange(s.toString())
                }
            })
        viewModel.passwordError.observe(viewLifecycleOwner) {
            requireView().findViewById<InputFieldView>(R.id.passwordView).error(it)
        }

        requireView().findViewById<InputFieldView>(R.id.usernameView).editText
            .setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    context?.showKeyboard(requireView().findViewById<InputFieldView>(R.id.usernameView).editText)
                    // Puts the cursor at the end of the current text; the text length falls back
                    // to 0 when the text is null.
                    try {
                        requireView().findViewById<InputFieldView>(R.id.usernameView).editText
                            .setSelection(
                                requireView().findViewById<InputFieldView>(R.id.usernameView).editText.text?.length
                                    ?: 0
                            )
                    } catch (e: Exception) {
                    }
                } else {
                    requireView().findViewById<InputFieldView>(R.id.usernameView).editText.hideKeyboard()
                }

            }

        // Mode true means email and false means phone; a null mode is ignored. Each switch sets
        // the button label, field title, input type and hint for the new mode. It then clears the
        // username, hides the keyboard on both fields and moves focus to the container.
        viewModel.mode.observe(viewLifecycleOwner) {
            if (it == null) return@observe
            requireView().findViewById<MaterialButton>(R.id.loginModeButton)
                .setText(if (it) R.string.auth_login_do_phone else R.string.auth_login_do_email)
            requireView().findViewById<InputFieldView>(R.id.usernameView)
                .setTitle(getString(if (it) R.string.auth_input_title_email else R.string.auth_input_title_number))
            requireView().findViewById<InputFieldView>(R.id.usernameView)
                .setInputType(if (it) InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or InputType.TYPE_CLASS_TEXT else InputType.TYPE_CLASS_PHONE)
            requireView().findViewById<InputFieldView>(R.id.usernameView)
                .setHint(
                    if (it) "" else getString(R.string.auth_hint_phone)
                )
            requireView().findViewById<InputFieldView>(R.id.usernameView).setText("")
            if (it) {
                requireView().findViewById<InputFieldView>(R.id.usernameView).setText("")
            }
            requireView().findViewById<InputFieldView>(R.id.usernameView).editText.hideKeyboard()
            requireView().findViewById<InputFieldView>(R.id.passwordView).editText.hideKeyboard()
            requireView().findViewById<ConstraintLayout>(R.id.container)?.requestFocus()
        }

        requireView().findViewById<MaterialButton>(R.id.loginButton).setOnClickListener {
            viewModel.login()
        }
        requireView().findViewById<MaterialButton>(R.id.loginModeButton).setOnClickListener {
            viewModel.toggleMode()
        }

        // Hides the keyboard and takes focus off the fields before starting RegistrationActivity
        // as a separate activity.
        requireView().findViewById<MaterialButton>(R.id.registerButton).setOnClickListener {

            activity.hideKeyboard()
            (requireView().findViewById<ConstraintLayout>(R.id.container))?.requestFocus()
            startActivity(
                Intent(
                    requireContext(),
                    RegistrationActivity::class.java
                )
            )
        }

        // Forgot-password goes through the navigation graph action rather than an activity intent.
        requireView().findViewById<MaterialButton>(R.id.forgotPasswordButton)
            .setOnClickListener(Navigation.createNavigateOnClickListener(R.id.action_loginFragment_to_restorePasswordFragment))

        // The progress bar is shown only while Loading; Error hides it and shows the message in a
        // snackbar.
        viewModel.login.observe(viewLifecycleOwner) { result ->
            when (result) {
                is Result.Loading -> {
                    requireView().findViewById<ProgressBar>(R.id.loginProgressBar).setVisible(true)
                }
                is Result.Error -> {
                    requireView().findViewById<ProgressBar>(R.id.loginProgressBar)
                        .setVisible(false)
                    showSnackBar(
                        result.message
                    )
                }
                is Result.Success -> {
                    requireView().findViewById<ProgressBar>(R.id.loginProgressBar)
                        .setVisible(false)

                    // Chooses the permission step from what is already granted. With both kinds,
                    // the web app restarts at once. With foreground only, background is requested
                    // on Android 10+ and earlier versions restart. With neither, foreground is
                    // requested and the locationPermissions callback continues the chain.
                    if (hasPermissions() && hasBackgroundPermissions()) {
                        activity?.also { hostActivity ->
                            hostActivity.restartWebApp()
                        }
                    } else if (hasPermissions()) {
                        // on Android 10+ must request location "when in use" permission first and then "background" in two steps
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            backgroundPermission.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                        } else activity?.also { hostActivity ->
                            hostActivity.restartWebApp()
                        }
                    } else {


                        // On Android 13+, notification permission is requested in the same dialog
                        // batch as location.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            locationPermissions.launch(
                                arrayOf(
                                    Manifest.permission.POST_NOTIFICATIONS,
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION
                                )
                            )
                        } else {
                            locationPermissions.launch(
                                arrayOf(
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION
                                )
                            )
                        }
                    }
                }
            }
        }
        // Posted, so the container takes focus after onViewCreated has finished and the view is
        // attached.
        requireView().findViewById<ConstraintLayout>(R.id.container)?.post {
            requireView().findViewById<ConstraintLayout>(R.id.container)?.requestFocus()

        }
    }

    /**
     * Created lazily on first access with the Kodein-provided factory; ViewModelProviders scopes
     * it to this fragment, so it survives configuration changes.
     */
    private val viewModel: LoginViewModel by lazy {
        ViewModelProviders.of(this, direct.instance<ViewModelProvider.Factory>())[LoginViewModel::class.java]
    }

}
