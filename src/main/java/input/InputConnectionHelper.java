/*
 * Supports image keyboards. setContentMimeTypes lists the MIME types the editor accepts, and
 * wrapConnection returns a connection whose commitContent goes to a ServiceHolder while every
 * other call goes to the original connection. Both depend on API 25 features.
 */
package input;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import task.ServiceHolder;

public final class InputConnectionHelper {
    /**
     * Tells the keyboard which content types the editor accepts (API 25 and up).
     */
    public static void setContentMimeTypes(EditorInfo editorInfo, String[] mimeTypes) {
        // On older versions the types are not set, so keyboards there see no rich-content support.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            editorInfo.contentMimeTypes = mimeTypes;
        }
    }

    /**
     * Wraps the connection so that content a keyboard commits reaches the holder.
     */
    public static InputConnection wrapConnection(InputConnection connection, EditorInfo editorInfo, final ServiceHolder holder) {
        // false makes the wrapper immutable, so setTarget cannot swap the connection underneath.
        return new InputConnectionWrapper(connection, false) {
            @Override
            public boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
                // The holder's result goes back to the keyboard; false tells it the content was
                // not taken.
                return holder.onCommitContent(inputContentInfo, flags, opts);
            }
        };
    }
}
