package com.dorvenex.mobile.presentation.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorvenex.mobile.R;
import com.dorvenex.mobile.presentation.fragments.TutorialFragment;

/**
 * Shows the tutorial on its own, on first launch.
 */
public class TutorialActivity extends CevaBaseActivity {

    public static Intent newInstance(Context context) {
        return new Intent(context, TutorialActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_main_content);
        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_content, new TutorialFragment())
                    .commit();
        }
    }

    @Override
    protected void onStart() {
        // The fragment's onStart runs in here and makes the left button open the main screen's
        // menu, which this activity does not have. The button closes the tutorial instead.
        super.onStart();
        ImageView leftButton = (ImageView) actionBar.getCustomView().findViewById(R.id.ab_left_image);
        leftButton.setImageResource(R.drawable.btn_header_back);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected String getCevaTitle() {
        return getString(R.string.menu_tutorial);
    }
}
