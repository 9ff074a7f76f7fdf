/*
 * Gives plain fragments the same Kodein wiring, using the AndroidX kodein() property delegate.
 */
package ru.dorsario.dorsario.ui.base

import androidx.fragment.app.Fragment
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.kodein

abstract class BaseFragment : Fragment(), KodeinAware {
  override val kodein by kodein()
}
