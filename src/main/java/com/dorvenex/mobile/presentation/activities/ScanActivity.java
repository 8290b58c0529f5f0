/*
 * Hosts the product scan fragment and passes it the Bundle given to buildIntent as its arguments,
 * then returns the scan's outcome to the caller. The screen opens and closes without animation.
 * finishWithResult puts any result Bundle into the result Intent under "arguments".
 */
package com.dorvenex.mobile.presentation.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorvenex.mobile.R;
import com.dorvenex.mobile.presentation.fragments.applyProduct.ApplyProductScanFragment;

public class ScanActivity extends CevaBaseActivity {

    private static final String ARGUMENTS_KEY = "scan_arguments";
    /**
     * Result code for a failed scan, kept apart from RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public static final int RESULT_KO = -2;

    public static Intent buildIntent(Context context, Bundle arguments) {
        Intent intent = new Intent(context, ScanActivity.class);
        intent.putExtra(ARGUMENTS_KEY, arguments);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_main_content);

        // On recreation the fragment manager restores the fragment itself, so it is added only the
        // first time.
        if (savedInstanceState == null) {
            ApplyProductScanFragment fragment = new ApplyProductScanFragment();
            fragment.setArguments(getIntent().getBundleExtra(ARGUMENTS_KEY));
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_content, fragment).commit();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Closes without animation, as the no-animation flag in buildIntent opens it.
        overridePendingTransition(0, 0);
    }

    public void finishWithResult(int resultCode) {
        finishWithResult(resultCode, null);
    }

    public void finishWithResult(int resultCode, Bundle arguments) {
        if (arguments != null) {
            Intent data = new Intent();
            data.putExtra("arguments", arguments);
            setResult(resultCode, data);
        } else {
            setResult(resultCode);
        }

        finish();
    }

}
