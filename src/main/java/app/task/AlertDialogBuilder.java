/*
 * Wraps AlertDialog.Builder: callers fill the public params object, and create() reads it once to
 * build the dialog.
 */
package app.task;

import android.app.AlertDialog;
import android.content.Context;

import app.webview.DialogParams;

/**
 * Collects dialog texts and listeners in params, then builds the platform dialog from them.
 */
public final class AlertDialogBuilder {
    /**
     * Final, so the params object itself never changes. Its fields are read only inside create(),
     * so changes made after that do not reach a dialog already built.
     */
    public final DialogParams params = new DialogParams();

    public AlertDialogBuilder(Context context) {
        params.context = context;
    }

    public AlertDialog create() {
        // The negative button gets no listener, so pressing it only dismisses the dialog.
        return new AlertDialog.Builder(params.context)
                .setMessage(params.message)
                .setPositiveButton(params.positiveButtonText, params.positiveButtonListener)
                .setNegativeButton(params.negativeButtonText, null)
                .create();
    }
}
