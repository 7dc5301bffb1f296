/*
 * Screen that adds nothing of its own and relies wholly on BaseActivity.
 */
package com.belbetia.belbetia_app.ui.user.activities;

import com.belbetia.belbetia_app.ui.common.activities.BaseActivity;

public class RegisterActivity extends BaseActivity {

}
