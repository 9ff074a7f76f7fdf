/*
 * Hosts a navigation graph inside a layout chosen by each subclass. That layout must contain
 * backButton, toolbarTitleView and nav_host_fragment. onCreate wires the back button to
 * onBackPressed and keeps the toolbar title equal to the current destination's label.
 */
package ru.dorsario.dorsario.ui.base

import android.os.Bundle
import android.widget.ImageView
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.findNavController
import com.google.android.material.textview.MaterialTextView
import ru.dorsario.dorsario.R

abstract class BaseHostActivity : BaseActivity() {
  abstract val layout: Int
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(layout)
    val img = findViewById<ImageView>(R.id.backButton)
    img.setOnClickListener {
      onBackPressed()
    }

    val toolbarTitleView = findViewById<MaterialTextView>(R.id.toolbarTitleView)
    val destination = navController.currentDestination
    toolbarTitleView.text = destination?.label

    navController.addOnDestinationChangedListener { _: NavController, destination: NavDestination, _: Bundle? ->
      findViewById<MaterialTextView>(R.id.toolbarTitleView).text = destination.label
    }
  }

  /**
   * The controller is looked up again on every access, so it only works after setContentView has
   * inflated the nav host.
   */
  val navController: NavController
    get() = this.findNavController(R.id.nav_host_fragment)
}
