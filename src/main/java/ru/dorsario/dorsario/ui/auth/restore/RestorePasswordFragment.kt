/*
 * Drives a password-restore screen with one input field that takes either an email or a phone
 * number, depending on the view model's boolean mode, where true means email and false means
 * phone. User edits go to the view model through a text watcher, and the button calls restore or
 * toggles the mode. The fragment observes the mode, field-error and restore-result LiveData and
 * updates the field, progress bar and messages. On success it shows an alert and navigates back
 * once that alert is dismissed.
 */
package ru.dorsario.dorsario.ui.auth.restore

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.button.MaterialButton
import org.kodein.di.direct
import org.kodein.di.generic.instance
import ru.dorsario.dorsario.R
import ru.dorsario.dorsario.data.Result
import ru.dorsario.dorsario.ui.base.BaseFragment
import ru.dorsario.dorsario.ui.common.ext.hideKeyboard
import ru.dorsario.dorsario.ui.common.ext.setVisible
import ru.dorsario.dorsario.ui.common.ext.showAlert
import ru.dorsario.dorsario.ui.common.ext.showKeyboard
import ru.dorsario.dorsario.ui.common.ext.showSnackBar
import ru.dorsario.dorsario.ui.common.widgets.form.InputFieldView

class RestorePasswordFragment : BaseFragment() {

    /**
     * Created on first access with the view-model factory from the Kodein container, so it must
     * not be touched before the fragment is attached.
     */
    private val viewModel: RestorePasswordViewModel by lazy {
        ViewModelProviders.of(
            this,
            direct.instance<ViewModelProvider.Factory>()
        ).get(RestorePasswordViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_auth_restore_password, container, false)

    /**
     * Hides the keyboard and moves focus to the container before pausing, so the field does not
     * keep focus and reopen the keyboard when the screen returns.
     */
    override fun onPause() {
        requireView().findViewById<InputFieldView>(R.id.emailView).editText.hideKeyboard()
        requireView().findViewById<ConstraintLayout>(R.id.container)?.requestFocus()
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<InputFieldView>(R.id.emailView)
            .addTextChangedListener(object : TextWatcher {
                // Every edit passes the trimmed text to the view model, which validates it and
                // reports results through emailFieldError.
                override fun afterTextChanged(s: Editable?) {
                    // In phone mode the input always starts with "+"
                    if (viewModel.mode.value == false && !s.toString().startsWith("+")) {
                        requireView().findViewById<InputFieldView>(R.id.emailView)
                            .setText("+$s")
                        requireView().findViewById<InputFieldView>(R.id.emailView).moveCursor()
                    }
                    viewModel.emailChange(s.toString().trim())
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }
            })

        requireView().findViewById<InputFieldView>(R.id.emailView).editText.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                context?.showKeyboard(requireView().findViewById<InputFieldView>(R.id.emailView).editText)
            } else {
                requireView().findViewById<InputFieldView>(R.id.emailView).editText.hideKeyboard()
            }
        }

        // Forwards the view model's validation message for the current input to the field.
        viewModel.emailFieldError.observe(viewLifecycleOwner) {
            requireView().findViewById<InputFieldView>(R.id.emailView).error(it)
        }

        requireView().findViewById<InputFieldView>(R.id.emailView).editText.setOnFocusChangeListener { _, _ ->
        }

        // The restore outcome arrives asynchronously through the restoring LiveData rather than as
        // a return value.
        requireView().findViewById<MaterialButton>(R.id.restorePasswordButton).setOnClickListener {
            viewModel.restore()
        }



        // Hides the keyboard first because the mode observer changes the field's input type.
        requireView().findViewById<MaterialButton>(R.id.restoreModeButton).setOnClickListener {
            requireView().findViewById<InputFieldView>(R.id.emailView).editText.hideKeyboard()
            viewModel.toggleMode()
        }

        // Every branch sets the progress bar's visibility, so it is visible only while the state
        // is Loading.
        viewModel.restoring.observe(viewLifecycleOwner) {
            when (it) {
                is Result.Loading -> {
                    requireView().findViewById<ProgressBar>(R.id.restorePasswordProgressBar).setVisible(
                        true
                    )
                }
                is Result.Error -> {
                    requireView().findViewById<ProgressBar>(R.id.restorePasswordProgressBar).setVisible(
                        false
                    )
                    showSnackBar(it.message)
                }
                is Result.Success -> {
                    requireView().findViewById<ProgressBar>(R.id.restorePasswordProgressBar).setVisible(
                        false
                    )
                    // Shows the success message as an alert, and dismissing it leaves this screen
                    // through the activity's back handling.
                    context?.showAlert(
                        it.data,
                        doOnDismiss = {
                            activity?.onBackPressed()
                        }
                    )

                }
            }
        }

        // A null mode leaves the views untouched until the view model publishes a value.
        viewModel.mode.observe(viewLifecycleOwner) { mode ->
            if (mode == null) return@observe

            // The button is labelled with the other mode, the one a tap would switch to.
            requireView().findViewById<MaterialButton>(R.id.restoreModeButton).text = getString(
                if (mode) R.string.auth_forgot_password_do_phone else R.string.auth_forgot_password_do_email
            )

            requireView().findViewById<InputFieldView>(R.id.emailView).setTitle(
                getString(
                    if (mode) R.string.auth_input_title_email else R.string.auth_input_title_number
                )
            )

            // Email mode uses a text keyboard without suggestions. Phone mode uses the phone
            // dialpad.
            requireView().findViewById<InputFieldView>(R.id.emailView)
                .setInputType(
                    if (mode)
                        (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                    else
                        (InputType.TYPE_CLASS_PHONE)
                )

            requireView().findViewById<InputFieldView>(R.id.emailView)
                .setHint(getString(if (mode) R.string.auth_hint_email else R.string.auth_hint_phone))

            // Clears the field so text typed for one mode is not carried into the other.
            requireView().findViewById<InputFieldView>(R.id.emailView)
                .setText("")

            if (mode){
                requireView().findViewById<InputFieldView>(R.id.emailView)
                    .setText("")
            }

            // Focus goes back to the container so the field does not take focus after the switch.
            requireView().findViewById<ConstraintLayout>(R.id.container)?.requestFocus()
        }

        // The focus request is posted so that it runs after the view is laid out, which keeps the
        // input field from holding the initial focus and opening the keyboard.
        requireView().findViewById<ConstraintLayout>(R.id.container)?.post {
            requireView().findViewById<ConstraintLayout>(R.id.container)?.requestFocus()
        }

    }
}
