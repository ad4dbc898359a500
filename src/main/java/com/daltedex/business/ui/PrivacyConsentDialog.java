package com.daltedex.business.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.business.R;
import com.daltedex.tark.privacy.PrivacyPolicyHelper;

/**
 * The privacy consent dialog: the user accepts or declines personalised ads, which the privacy
 * helper keeps. Built on AntiCheatDialog, so its touches feed the anti-cheat collector.
 */
public class PrivacyConsentDialog extends AntiCheatDialog {

    public PrivacyConsentDialog(Context context) {
        super(context);
        setTitle(R.string.bbase_privacy_consent_title);
        // Back and outside touches cannot close it, so it ends only through one of the two buttons
        // with a choice stored.
        setCancelable(false);
        // 16dp in pixels, rounded, e.g. 32 px at density 2.0.
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        TextView message = new TextView(context);
        message.setText(R.string.bbase_privacy_consent_message);
        layout.addView(message);
        layout.addView(button(context, R.string.bbase_privacy_consent_accept, true));
        layout.addView(button(context, R.string.bbase_privacy_consent_decline, false));
        setContentView(layout);
    }

    private Button button(Context context, int text, final boolean accepted) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before dismissing: accept turns personalised ads on, decline turns them
                // off.
                PrivacyPolicyHelper.getInst(getContext()).setSubscribeAdvertisementEnabled(accepted);
                dismiss();
            }
        });
        return button;
    }
}
