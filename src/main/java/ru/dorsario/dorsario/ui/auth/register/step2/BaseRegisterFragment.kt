/*
 * Second registration step, shared by subclasses that supply the view model and the contact. It
 * inflates the form, forwards username, password and agreement changes to the view model, and
 * shows the view model's error messages. A tap on the button starts registration. Once
 * registration succeeds, it runs a permission chain: foreground location first (with notifications
 * on Android 13+), then background location on Android 10+. The chain ends in restartWebApp. The
 * contact is handed to the view model in onCreate, before any view or observer exists.
 */
package ru.dorsario.dorsario.ui.auth.register.step2

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.google.android.material.button.MaterialButton
import ru.dorsario.dorsario.R
import ru.dorsario.dorsario.data.Result
import ru.dorsario.dorsario.ui.base.BaseFragment
import ru.dorsario.dorsario.ui.common.ext.hasBackgroundPermissions
import ru.dorsario.dorsario.ui.common.ext.hasPermissions
import ru.dorsario.dorsario.ui.common.ext.restartWebApp
import ru.dorsario.dorsario.ui.common.ext.setVisible
import ru.dorsario.dorsario.ui.common.ext.setVisibleText
import ru.dorsario.dorsario.ui.common.ext.showSnackBar
import ru.dorsario.dorsario.ui.common.widgets.CheckedButton
import ru.dorsario.dorsario.ui.common.widgets.form.InputFieldView

abstract class BaseRegisterFragment<VM : BaseRegisterViewModel> : BaseFragment() {

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created. After this foreground request, background location is asked only on
     * Android 10+ and only if every non-notification permission was granted; otherwise the app
     * restarts directly.
     */
    private val locationPermissions: ActivityResultLauncher<Array<String>> =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
                // The notification permission does not block asking for background location
                val permissionsGranted = permissions.all { it.key == Manifest.permission.POST_NOTIFICATIONS || it.value == true }
                // Example: notifications denied but fine and coarse location granted still counts
                // as granted here.
                if (permissionsGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    backgroundPermission.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                } else {
                    activity?.restartWebApp()
                }
            }

    /**
     * The answer is ignored and restartWebApp runs either way, so this request always ends the
     * chain.
     */
    private val backgroundPermission: ActivityResultLauncher<String> =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) {
                activity?.restartWebApp()
            }

    protected abstract val viewModel: VM

    /**
     * Read in onCreate, so subclasses must be able to provide it before the view exists.
     */
    protected abstract val contact: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initialises the view model before onViewCreated attaches any observer to it.
        viewModel.init(contact)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_auth_register, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Capitalises each word of the name as it is typed.
        requireView().findViewById<InputFieldView>(R.id.usernameView).setInputType(
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
        )
        // Each edit is pushed to the view model, which decides on errors; these come back through
        // the observers below.
        requireView().findViewById<InputFieldView>(R.id.usernameView).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                viewModel.userNameChange(s.toString())
            }
        })
        // Observers are bound to viewLifecycleOwner so they detach when the view is destroyed,
        // even if the fragment lives on.
        viewModel.usernameFieldError.observe(viewLifecycleOwner) { message ->
            requireView().findViewById<InputFieldView>(R.id.usernameView).error(message)
        }
        requireView().findViewById<InputFieldView>(R.id.passwordView).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                viewModel.passwordChange(s.toString())
            }
        })
        viewModel.passwordError.observe(viewLifecycleOwner) { message ->
            requireView().findViewById<InputFieldView>(R.id.passwordView).error(message)
        }
        requireView().findViewById<CheckedButton>(R.id.registrationAgreementCheck)
                .setOnCheckedChangeListener { _, boolean ->
                    viewModel.agreementCheckChanged(boolean)
                }
        viewModel.agreementError.observe(viewLifecycleOwner) { message: String? ->
            requireView().findViewById<TextView>(R.id.registrationAgreementError).setVisibleText(message)
        }
        requireView().findViewById<MaterialButton>(R.id.registerButton).setOnClickListener {
            // Passes the "order" extra from the hosting activity's intent, or null when there is
            // no activity or no such extra.
            viewModel.register(activity?.intent?.getStringExtra("order"))
        }
        // Loading shows the spinner; Error hides it and shows the message in a snackbar; Success
        // hides it and starts the permission chain. Other states change nothing.
        viewModel.registering.observe(viewLifecycleOwner) { result ->
            if (result is Result.Loading) {
                requireView().findViewById<ProgressBar>(R.id.registerProgressBar).setVisible(true)
            } else if (result is Result.Error) {
                requireView().findViewById<ProgressBar>(R.id.registerProgressBar).setVisible(false)
                showSnackBar(result.message)
            } else if (result is Result.Success) {
                requireView().findViewById<ProgressBar>(R.id.registerProgressBar).setVisible(false)
                // Both checks already pass, so there is nothing to ask and the app restarts at
                // once.
                if (hasPermissions() && hasBackgroundPermissions()) {
                    activity?.restartWebApp()
                } else if (hasPermissions()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        backgroundPermission.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    } else {
                        activity?.restartWebApp()
                    }
                } else {
                    // On Android 13+, notifications are requested together with location. The
                    // locationPermissions callback continues the chain.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        val permissions = arrayOf(
                                Manifest.permission.POST_NOTIFICATIONS,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        )
                        locationPermissions.launch(permissions)
                    } else {
                        // Before Android 13 the notification permission does not exist, so only
                        // the two location permissions are asked.
                        val permissions = arrayOf(
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        )
                        locationPermissions.launch(permissions)
                    }
                }
            }
        }
    }

}
