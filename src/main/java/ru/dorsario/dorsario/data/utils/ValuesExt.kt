package ru.dorsario.dorsario.data.utils

import androidx.core.text.HtmlCompat

/**
 * Maps true to 1 and false to 0.
 */
internal fun Boolean.toInt() = if (this) {
    1
} else {
    0
}

/**
 * Decodes HTML entities and drops tags, returning plain text, e.g. "a &amp; b" gives "a & b".
 */
fun String.escape(): String = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
