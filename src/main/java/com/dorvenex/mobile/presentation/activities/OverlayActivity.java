/*
 * Full-screen overlay that shows whatever layout resource id its intent carries and closes when
 * tapped. newInstance packs the id into the intent, and onCreate reads it back with 0 as the
 * default.
 */
package com.dorvenex.mobile.presentation.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class OverlayActivity extends Activity {

    private static final String INTENT_VIEW_ID = "intentViewId";

    public static Intent newInstance(Context context, int viewId) {
        final Intent overlayIntent = new Intent(context, OverlayActivity.class);
        overlayIntent.putExtra(INTENT_VIEW_ID, viewId);
        return overlayIntent;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(getIntent().getIntExtra(INTENT_VIEW_ID, 0));

        // The listener sits on the content root, so any tap that no child view consumes finishes
        // the activity.
        final View topView = getWindow().getDecorView().findViewById(android.R.id.content);
        topView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
