/*
 * Shows a flag drawable for five lowercase two-letter country codes and then calls
 * setVisible(true). Any other code, including null or uppercase, only calls setVisible(false) and
 * leaves the current image unchanged.
 */
package ru.dorsario.dorsario.ui.common.ext

import android.widget.ImageView
import ru.dorsario.dorsario.R

fun ImageView.loadCountry(code: String?) {
    when (code) {
        "by" -> {
            setImageResource(R.drawable.belarus)
            setVisible(true)
        }
        "kz" -> {
            setImageResource(R.drawable.kazakhstan)
            setVisible(true)
        }
        "lv" -> {
            setImageResource(R.drawable.latvia)
            setVisible(true)
        }
        "ru" -> {
            setImageResource(R.drawable.russia)
            setVisible(true)
        }
        "ua" -> {
            setImageResource(R.drawable.ukraine)
            setVisible(true)
        }
        else -> {
            setVisible(false)
        }
    }
}
