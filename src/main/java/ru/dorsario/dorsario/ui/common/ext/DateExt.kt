/*
 * Formats a date-time as today or yesterday plus the time, or as a full date otherwise, comparing
 * it with the device's current local date.
 */
package ru.dorsario.dorsario.ui.common.ext

import android.content.Context
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter
import ru.dorsario.dorsario.R

private val TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm")
private val DATE_TIME_FORMAT = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")

fun LocalDateTime.formatToDefault(context: Context): String =
        when {
            // Today is checked first, and future dates fall through to the full-date pattern.
            isToday -> context.getString(R.string.today_at, format(TIME_FORMAT))
            isYesterday -> context.getString(R.string.yesterday_at, format(TIME_FORMAT))
            else -> format(DATE_TIME_FORMAT)
        }

val LocalDateTime.isToday: Boolean
    get() = LocalDate.now().isEqual(toLocalDate())


val LocalDateTime.isYesterday: Boolean
    get() = LocalDate.now().minusDays(1).isEqual(toLocalDate())
