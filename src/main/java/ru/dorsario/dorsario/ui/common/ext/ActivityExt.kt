/*
 * Restarts into WebActivity with auth set, after finishing this task's same-affinity activities.
 */
package ru.dorsario.dorsario.ui.common.ext

import android.app.Activity
import android.content.Intent
import ru.dorsario.dorsario.ui.web.WebActivity

fun Activity.restartWebApp() {
    finishAffinity()
    startActivity(Intent(this, WebActivity::class.java).putExtra("auth", true).restart())
}
