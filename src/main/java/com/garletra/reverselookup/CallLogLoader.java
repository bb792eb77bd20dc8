/*
 * A one-shot thread: it reads the entries off the main thread and posts all view work to
 * ViewCallLog's handler, so the list, adapter and dialog are changed only in that posted Runnable.
 */
package com.garletra.reverselookup;

import android.widget.ListView;

import java.util.List;

/**
 * Reads the call log off the main thread, then fills ViewCallLog's list, or shows its empty text,
 * and closes the progress dialog.
 */
public class CallLogLoader extends Thread {
    private final ViewCallLog activity;

    public CallLogLoader(ViewCallLog activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Runs on this background thread; nothing here touches a view.
        final List<CallLogEntry> entries = activity.readCallLog();
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                for (CallLogEntry entry : entries) {
                    activity.adapter.add(entry);
                }
                // With no entries the adapter is never attached, so the list stays empty beside
                // the no-logs text.
                if (entries.isEmpty()) {
                    activity.showNoLogs();
                } else {
                    ((ListView) activity.findViewById(R.id.list)).setAdapter(activity.adapter);
                }
                // Reached in both branches, so the progress dialog closes even when the log is
                // empty.
                activity.progressDialog.dismiss();
            }
        });
    }
}
