/*
 * Makes subclasses KodeinAware, supplying their dependency container lazily through the Android
 * kodein() delegate.
 */
package ru.dorsario.dorsario.ui.base

import androidx.appcompat.app.AppCompatActivity
import org.kodein.di.KodeinAware
import org.kodein.di.android.kodein

abstract class BaseActivity : AppCompatActivity(), KodeinAware {
  override val kodein by kodein()
}
