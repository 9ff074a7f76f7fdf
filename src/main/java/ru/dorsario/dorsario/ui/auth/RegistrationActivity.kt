/*
 * Hosts the registration flow in its own layout. create() builds the launching intent from a
 * source code and an order pair. When an order is present, the flow starts at the order-specific
 * first screen.
 */
package ru.dorsario.dorsario.ui.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import ru.dorsario.dorsario.R
import ru.dorsario.dorsario.ui.base.BaseHostActivity
import ru.dorsario.dorsario.ui.common.ext.hideKeyboard

class RegistrationActivity : BaseHostActivity() {

    companion object{
        const val SOURCE = "source"
        const val ORDER = "order"
        const val PHONE = "phone"
        /**
         * Puts the pair's first value under ORDER and adds PHONE only when the second value is
         * non-null, so a missing phone adds no extra at all.
         */
        fun create(context: Context, source: Int, order: Pair<String, String?>): Intent {
            val i = Intent(context, RegistrationActivity::class.java)
            i.putExtra(SOURCE, source)
            i.putExtra(ORDER, order.first)
            order.second?.let { i.putExtra(PHONE, it) }
            return i
        }
    }
    override val layout = R.layout.activity_host_reg

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration for an order starts at the greeting variant of the first step
        if (savedInstanceState == null && intent.hasExtra(ORDER)) {
            navController.graph = navController.navInflater.inflate(R.navigation.nav_graph_registration)
                .apply { setStartDestination(R.id.registerPhoneFragmentOrder) }
        }
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard()
    }
}
