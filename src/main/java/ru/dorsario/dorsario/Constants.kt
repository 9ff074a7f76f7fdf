/*
 * App-wide constants: the date patterns that the JSON deserializers try in turn, server base
 * addresses, a default delay value, and icon paths built by string concatenation.
 */
package ru.dorsario.dorsario

import java.text.SimpleDateFormat
import java.util.Locale

val MIN_SEC_FORMAT = SimpleDateFormat("mm:ss", Locale.getDefault())
const val DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm"
const val DEFAULT_DATE_FORMAT_2 = "dd.MM.yyyy HH:mm"
const val DEFAULT_DATE_FORMAT_3 = "yyyy-MM-dd HH:mm:ss"
const val DATE_FORMAT = "dd.MM.yyyy"
const val API_URL_RU = "https://cargo-portal.example/"
const val IP_API_URL = "http://ip-api.com/"
const val DEFAULT_REQUEST_DELAY = 200L
const val ICON_PATH = API_URL_RU + "/img_beta/icons_white/"
const val ICON_DEFAULT = ICON_PATH + "tehnika1.jpg"
