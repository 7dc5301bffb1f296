/*
 * Shows an update prompt whose text depends on a "force" flag carried in the launching intent, and
 * opens the store when the update button is clicked. start packs the flag into the intent,
 * onCreate reads it back before setupUi picks the text, and onBackPressed uses it to block leaving
 * while an update is forced.
 */
package com.belbetia.belbetia_app.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_service.system.SystemService;

public class UpdateActivity extends Activity {


    private boolean forceUpdate = false;

    /**
     * The context must be an Activity, because it is cast to one to turn off the transition
     * animation.
     */
    public static void start(final Context context, boolean forceUpdate) {
        final Intent activityIntent = new Intent(context, UpdateActivity.class);
        final Bundle extras = new Bundle();
        extras.putBoolean("force", forceUpdate);
        activityIntent.putExtras(extras);
        // When forced, the clear-top flag closes any activities stacked above an existing instance
        // of this screen in the task.
        if (forceUpdate) {
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(activityIntent);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // When forced, the back key is swallowed so the prompt cannot be dismissed.
        if (!forceUpdate) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        forceUpdate = getIntent().getBooleanExtra("force", false);

        setContentView(R.layout.activity_update);

        setupUi();
    }

    public void onUpdateNowClick(View view) {
        SystemService.getInstance().openStore();
    }

    private void setupUi() {
        final TextView infoLabel = (TextView) findViewById(R.id.update_info);
        final String infoText = forceUpdate ? getString(R.string.force_update_info_text) : getString(R.string.recommend_update_info_text);
        infoLabel.setText(infoText);
    }
}
