/*
 * Shows the statement details screen by inflating its layout on creation; all other behaviour
 * comes from BaseActivity.
 */
package com.belbetia.belbetia_app.ui.booking.activities

import android.os.Bundle
import com.belbetia.belbetia_app.R
import com.belbetia.belbetia_app.ui.common.activities.BaseActivity

class StatementDetailsActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_statement_details)
    }
}
