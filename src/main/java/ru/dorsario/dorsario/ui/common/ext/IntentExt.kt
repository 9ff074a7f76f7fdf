/*
 * Overwrites an intent's flags, dropping earlier ones, so its activity starts in a new, emptied
 * task.
 */
package ru.dorsario.dorsario.ui.common.ext

import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK

fun Intent.restart(): Intent = apply { flags = FLAG_ACTIVITY_CLEAR_TOP or FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TASK }
