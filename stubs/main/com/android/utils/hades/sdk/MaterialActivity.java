package com.android.utils.hades.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the mediation SDK's full-screen ad (an ad service, not rebuilt): shows a popup or
 * rewarded ad; its button is the ad's click, leaving the screen its close.
 */
public class MaterialActivity extends Activity {

    private static Material sPending;
    private Material mMaterial;

    static void show(Context context, Material material) {
        sPending = material;
        context.startActivity(new Intent(context, MaterialActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMaterial = sPending;
        sPending = null;
        if (mMaterial == null) {
            finish();
            return;
        }
        Hades.sShown = true;
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(mMaterial.getTitle());
        layout.addView(title);
        Button action = new Button(this);
        action.setText(mMaterial.getActionTitle());
        action.setOnClickListener(v -> mMaterial.click());
        layout.addView(action);
        setContentView(layout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMaterial != null && isFinishing()) {
            Hades.sShown = false;
            mMaterial.close();
        }
    }
}
