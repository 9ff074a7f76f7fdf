/*
 * Carries the one required contact string into the email registration screen and converts it to
 * and from a Bundle or SavedStateHandle under the key "contact". Both factory methods reject a
 * missing key or a null value with IllegalArgumentException, so a built instance always holds a
 * non-null contact. For example, EmailRegisterFragmentArgs("x").toBundle() passed to fromBundle
 * gives back an equal instance.
 */
package ru.dorsario.dorsario.ui.auth.register.step2

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class EmailRegisterFragmentArgs(
    val contact: String
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("contact", this.contact)
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("contact", this.contact)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): EmailRegisterFragmentArgs {
            bundle.classLoader = EmailRegisterFragmentArgs::class.java.classLoader
            val __contact : String?
            if (bundle.containsKey("contact")) {
                __contact = bundle.getString("contact")
                if (__contact == null) {
                    throw IllegalArgumentException("Argument \"contact\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"contact\" is missing and does not have an android:defaultValue")
            }
            return EmailRegisterFragmentArgs(__contact)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): EmailRegisterFragmentArgs {
            // Same checks as fromBundle, but with no class loader step.
            val __contact : String?
            if (savedStateHandle.contains("contact")) {
                __contact = savedStateHandle["contact"]
                if (__contact == null) {
                    throw IllegalArgumentException("Argument \"contact\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"contact\" is missing and does not have an android:defaultValue")
            }
            return EmailRegisterFragmentArgs(__contact)
        }
    }
}
