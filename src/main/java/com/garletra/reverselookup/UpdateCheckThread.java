/*
 * The client is built in the constructor on the calling thread, the fetch runs in run() on this
 * thread, and the dialog is posted to ViewMain's handler.
 */
package com.garletra.reverselookup;

import com.garletra.reverselookup.util.PhoneLookupClient;

/**
 * Reads the newest version and, when it differs from the installed one, has ViewMain show its
 * update dialog on the main thread.
 */
public class UpdateCheckThread extends Thread {
    private final ViewMain activity;
    private final PhoneLookupClient client;

    public UpdateCheckThread(ViewMain activity) {
        this.activity = activity;
        // Built here, on the main thread, because the client creates a WebView.
        this.client = new PhoneLookupClient(activity);
    }

    @Override
    public void run() {
        final String latest = client.fetchLatestVersion();
        final String installed = ViewMain.version;
        // A null version shows nothing; any other string not equal to ViewMain.version, older or
        // newer, raises the dialog.
        if (latest != null && !latest.equals(installed)) {
            ViewMain.handler.post(new Runnable() {
                @Override
                public void run() {
                    // The screen may close during the fetch, and a dialog shown on a finishing
                    // activity can fail, so it is skipped then.
                    if (!activity.isFinishing()) {
                        activity.showUpdateDialog(installed, latest);
                    }
                }
            });
        }
    }
}
