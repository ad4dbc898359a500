package com.daltedex.business.func.noah.presentation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.daltedex.presentation.sdk.PresentationManager;

/**
 * Asks the user to confirm a promotion's action with its confirm text; on OK the action runs.
 */
public class ActionConfirmActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives null, which reaches actionConfirmed unchanged.
        final String toastId = getIntent().getStringExtra(PresentationClient.EXTRA_STRING_TOAST_ID);
        String text = getIntent().getStringExtra(PresentationClient.EXTRA_STRING_ACTION_CONFIRM_TEXT);
        // No layout of its own: the activity only hosts this dialog.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PresentationManager.actionConfirmed(toastId);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // OK, Cancel and back all dismiss the dialog and so finish the activity; the action runs
        // only on OK.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }
}
