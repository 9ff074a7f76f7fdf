/*
 * Shared registration screen where the user enters one contact, such as an email or a phone
 * number. Subclasses supply the texts, input type, greeting flag and the two navigation actions
 * through the abstract hooks. Each edit is sent to the view model with contactChange, and the
 * register button calls proceed. The view model reports errors through contactFieldError, which
 * are shown on the field, and fires proceedEvent with the accepted contact, which calls
 * getProceedClickAction. The phone subclasses also force a leading "+" into the field.
 */
package ru.dorsario.dorsario.ui.auth.register.step1

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.StringRes

import ru.dorsario.dorsario.R
import ru.dorsario.dorsario.ui.auth.AuthActivity
import ru.dorsario.dorsario.ui.base.BaseFragment
import ru.dorsario.dorsario.ui.common.ext.setVisible
import ru.dorsario.dorsario.ui.common.widgets.form.InputFieldView

abstract class BaseRegisterContactFragment<VM : BaseRegisterContactViewModel> : BaseFragment() {

    abstract val viewModel: VM

    @StringRes abstract fun getContactViewHint(): Int
    @StringRes abstract fun getContactViewTitle(): Int
    @StringRes abstract fun getOtherWayButtonTitle(): Int
    /**
     * Called on each tap of the other-way link and performs the action itself.
     */
    abstract fun getOtherWayClickAction()
    /**
     * Called with the validated contact each time proceedEvent fires.
     */
    abstract fun getProceedClickAction(contact: String)
    abstract fun getInputType(): Int
    abstract fun needShowGreeting(): Boolean

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_auth_register_contact, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val contactView = view.findViewById<InputFieldView>(R.id.contactView)
        val registerUseOtherWay = view.findViewById<TextView>(R.id.registerUseOtherWay)
        val registerButton = view.findViewById<View>(R.id.registerButton)
        val login = view.findViewById<View>(R.id.login)
        val newOrderGreeting = view.findViewById<View>(R.id.newOrderGreeting)

        contactView.apply {
            setHint(resources.getString(getContactViewHint()))
            setTitle(resources.getString(getContactViewTitle()))
        }
        registerUseOtherWay.apply {
            setText(getString(getOtherWayButtonTitle()))
            setOnClickListener { getOtherWayClickAction() }
        }

        registerButton.setOnClickListener {
            viewModel.proceed()
        }

        // INVISIBLE hides the link but keeps its space in the layout, and its listener stays set.
        login.visibility = View.INVISIBLE
        login.setOnClickListener {
            startActivity(Intent(requireContext(), AuthActivity::class.java))
            // Finishing the host activity keeps back from returning to this registration screen.
            activity?.finish()
        }

        newOrderGreeting.setVisible(needShowGreeting())

        contactView.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Phone input always keeps a leading "+"
                if (this@BaseRegisterContactFragment is RegisterPhoneFragment || this@BaseRegisterContactFragment is RegisterPhoneFragmentOrder) {
                    // Example: typing "7" into an empty phone field rewrites it to "+7".
                    if (s.toString().startsWith("+").not()) {
                        contactView.setText("+${s}")
                        contactView.moveCursor()
                    }
                }

                // Every edit is forwarded so that proceed() checks the latest text.
                viewModel.contactChange(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        contactView.setInputType(getInputType())

        if (this is RegisterPhoneFragmentOrder) {
            // Fills in the "phone" extra from the host activity's intent. This runs after the
            // watcher is added, so the watcher is already in place for this text.
            contactView.setText(activity?.intent?.getStringExtra("phone"))
        }

        // Observers are bound to viewLifecycleOwner, so they stop when the fragment's view is
        // destroyed.
        viewModel.contactFieldError.observe(viewLifecycleOwner) {
            contactView.error(it)
        }
        viewModel.proceedEvent.observe(viewLifecycleOwner) {
            getProceedClickAction(it)
        }
    }
}
