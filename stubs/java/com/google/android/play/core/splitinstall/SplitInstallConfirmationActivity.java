/*
 * Stand-in for the Play Store's download confirmation dialog (the store is not rebuilt), shown
 * over a transparent activity as Play Core shows it (theme Theme.PlayCore.Transparent). The
 * answer goes back to the stand-in's SplitInstallManager and, as the activity's result
 * (RESULT_OK or RESULT_CANCELED), to the activity that opened it.
 */
package com.google.android.play.core.splitinstall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class SplitInstallConfirmationActivity extends Activity {
    static final String EXTRA_SESSION_ID = "session_id";
    static final String EXTRA_MODULES = "modules";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setMessage("Download " + getIntent().getStringExtra(EXTRA_MODULES) + "?")
                .setPositiveButton("Download", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(true);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(false);
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void answer(boolean accepted) {
        SplitInstallManager.confirm(getIntent().getIntExtra(EXTRA_SESSION_ID, 0), accepted);
        setResult(accepted ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
