/*
 * Phone registration step identical to the plain one but with the greeting turned on.
 */
package ru.dorsario.dorsario.ui.auth.register.step1

class RegisterPhoneFragmentOrder : RegisterPhoneFragment() {

    override fun needShowGreeting(): Boolean {
        return true
    }

}
