/*
 * A plain mutable holder for AlertDialogBuilder. The constructor fills context, and create() reads
 * the other fields.
 */
package app.webview;

import android.content.Context;
import android.content.DialogInterface;

/**
 * What an alert dialog shows. Texts left null leave their part out.
 */
public final class DialogParams {
    public Context context;
    public CharSequence message;
    public CharSequence positiveButtonText;
    public DialogInterface.OnClickListener positiveButtonListener;
    public CharSequence negativeButtonText;
}
