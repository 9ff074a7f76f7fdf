package ru.dorsario.dorsario.ui.web

import android.os.Bundle
import ru.dorsario.dorsario.R
import ru.dorsario.dorsario.ui.base.BaseActivity

/**
 * Launcher; hosts WebFragment through the web navigation graph.
 */
class WebActivity : BaseActivity() {
    /**
     * The layout holds the nav host whose graph shows WebFragment. Nothing is added from code.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
    }
}
