/*
 * The same email contact screen, but with the greeting view shown.
 */
package ru.dorsario.dorsario.ui.auth.register.step1

class RegisterEmailFragmentOrder : RegisterEmailFragment() {
    override fun needShowGreeting(): Boolean = true
}
