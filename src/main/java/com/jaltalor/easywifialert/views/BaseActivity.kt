/*
 * Base activity that sets the layout's toolbar as the action bar once and caches it.
 */
package com.jaltalor.easywifialert.views

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.jaltalor.easywifialert.R

open class BaseActivity : AppCompatActivity() {
    private var toolbar: Toolbar? = null

    protected fun activateToolbar(withUpArrow: Boolean = false): Toolbar? {
        // Only the first call looks the toolbar up, so make it after the layout is set. Later
        // calls return the cached toolbar and ignore withUpArrow.
        if (toolbar == null) {
            toolbar = findViewById<Toolbar>(R.id.app_toolbar)
            setSupportActionBar(toolbar)
            if (withUpArrow) {
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
            }
        }
        return toolbar
    }
}
