/*
 * Parses dates without throwing on bad input, and converts epoch milliseconds to a local
 * date-time.
 */
package ru.dorsario.dorsario.data.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId

/**
 * @return the parsed date which can be null
 */
fun SimpleDateFormat.safeParse(source: String): Date? {
    var date: Date? = null
    try {
        date = parse(source)
    } catch (pe: ParseException) {
    }
    return date
}

/**
 * Uses the system default time zone, so 0 gives 1970-01-01T00:00 only when that zone is UTC.
 */
fun longToDateTime(time: Long): LocalDateTime =
    LocalDateTime.ofInstant(Instant.ofEpochMilli(time), ZoneId.systemDefault())
