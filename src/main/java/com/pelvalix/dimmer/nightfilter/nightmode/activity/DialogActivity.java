/*
 * Shows a reminder in dialog form and records when it is shown and when its OK button is clicked.
 * OK opens WelcomeActivity with the flag true and closes this screen. The screen also closes when
 * all of the app's UI is hidden, so the reminder does not remain behind.
 */
package com.pelvalix.dimmer.nightfilter.nightmode.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.daltedex.business.base.BBaseActivity;
import com.daltedex.business.bbase;
import com.pelvalix.dimmer.nightfilter.nightmode.R;
import com.pelvalix.dimmer.nightfilter.nightmode.core.DefaultFlag;

public class DialogActivity extends BBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.silent_user_remind_dialog_layout);
        bbase.usage().record("silent_dialog_show", DefaultFlag.getValue());
        Button button = findViewById(R.id.ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bbase.usage().record("silent_dialog_ok_click", DefaultFlag.getValue());
                WelcomeActivity.start(DialogActivity.this, true);
                finish();
            }
        });
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, DialogActivity.class);
        // NEW_TASK lets this be started from a non-activity context, such as a service or
        // receiver.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_UI_HIDDEN arrives when the user moves away from all of this app's UI, so the
        // reminder is closed instead of being left in the background.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            finish();
        }
    }
}
