/*
 * Short screen shown on exit that displays the app's own launcher icon and closes itself after two
 * seconds.
 */
package com.daltedex.business.func.material.exit;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.daltedex.business.R;
import com.daltedex.business.base.BBaseActivity;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class BBaseExitProgressActivity extends BBaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, BBaseExitProgressActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit_progress);

        ImageView iconView = findViewById(R.id.iv_launcher_icon);
        try {
            // If the app's own package is not found, the stack trace is printed and the image view
            // keeps what the layout gives it.
            iconView.setImageDrawable(getPackageManager().getApplicationInfo(getPackageName(), 0).loadIcon(getPackageManager()));
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }

        // The Handler is made on the thread running onCreate, so finish runs on that thread 2000
        // ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }

    /**
     * Left empty so the back key cannot close the screen before the timer does.
     */
    @Override
    public void onBackPressed() {
        
    }
}
