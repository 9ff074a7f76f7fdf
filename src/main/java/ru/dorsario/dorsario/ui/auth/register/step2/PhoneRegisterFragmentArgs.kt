/*
 * Carries the required contact string to this destination, converting it to and from a Bundle or a
 * SavedStateHandle under the key "contact".
 */
package ru.dorsario.dorsario.ui.auth.register.step2

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class PhoneRegisterFragmentArgs(
  val contact: String
) : NavArgs {
  /**
   * The key must match the one fromBundle reads, or the round trip fails.
   */
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("contact", this.contact)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("contact", this.contact)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): PhoneRegisterFragmentArgs {
      // Setting the class loader lets the bundle unparcel its contents with this app's classes.
      bundle.classLoader = PhoneRegisterFragmentArgs::class.java.classLoader
      val __contact : String?
      if (bundle.containsKey("contact")) {
        __contact = bundle.getString("contact")
        if (__contact == null) {
          throw IllegalArgumentException("Argument \"contact\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"contact\" is missing and does not have an android:defaultValue")
      }
      return PhoneRegisterFragmentArgs(__contact)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): PhoneRegisterFragmentArgs
        {
      // Same checks as fromBundle, read from the handle instead.
      val __contact : String?
      if (savedStateHandle.contains("contact")) {
        __contact = savedStateHandle["contact"]
        if (__contact == null) {
          throw IllegalArgumentException("Argument \"contact\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"contact\" is missing and does not have an android:defaultValue")
      }
      return PhoneRegisterFragmentArgs(__contact)
    }
  }
}
