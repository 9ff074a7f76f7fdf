/*
 * Makes dialog fragments KodeinAware, obtaining the container lazily through the AndroidX fragment
 * kodein() delegate.
 */
package ru.dorsario.dorsario.ui.base

import androidx.fragment.app.DialogFragment
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.kodein

abstract class BaseDialogFragment : DialogFragment(), KodeinAware {
  override val kodein by kodein()
}
