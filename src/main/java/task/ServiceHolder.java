/*
 * Connects a keyboard commit to the upload code. The wrapped InputConnection calls
 * onCommitContent, which puts the content in a FontHolder and queues CallbackTask 3 on the
 * activity of the target web view. The constructor keeps only the target view.
 */
package task;

import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputContentInfo;

import app.task.CallbackTask;
import content.ContentSource;
import core.FontHolder;
import webview.InputWebView;

/**
 * Receives content that a keyboard commits into the web view and hands it to the upload tasks.
 */
public final class ServiceHolder {
    public final InputWebView target;

    public ServiceHolder(InputWebView target, InputConnection connection, int taskType, boolean reversed) {
        this.target = target;
    }

    /**
     * Takes read permission when the flags ask for it, then runs CallbackTask 3 on the UI thread,
     * which reads the nick and starts the upload. Returns false when the permission can't be had.
     */
    public boolean onCommitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
        if ((flags & InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                // Grants read access to the content URI. It must happen before the UI-thread task
                // reads the content.
                inputContentInfo.requestPermission();
            } catch (Exception e) {
                // A failed request rejects the commit, and no task is queued.
                return false;
            }
        }
        FontHolder holder = new FontHolder();
        holder.value = new ContentSource(inputContentInfo);
        target.activity.runOnUiThread(new CallbackTask(holder, 3, this));
        // true only reports that the content was taken. Upload failures later do not change it.
        return true;
    }
}
