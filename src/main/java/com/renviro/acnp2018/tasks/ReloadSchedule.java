/*
 * Refreshes the shared Schedule off the UI thread and reports the result on the UI thread.
 * doInBackground calls retrieveSynchronously and encodes its boolean as an empty string for
 * success or null for failure. onPostExecute then calls onSuccess, or shows a toast and calls
 * onError.
 */
package com.renviro.acnp2018.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.renviro.acnp2018.Util.Schedule;

public class ReloadSchedule extends AsyncTask<Void, Void, String> {
    private Context context;
    /**
     * Optional; when it is null the notification is skipped.
     */
    private ReloadScheduleCallback callback;

    public ReloadSchedule(Context context, ReloadScheduleCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public interface ReloadScheduleCallback {
        void onSuccess();
        void onError();
    }

    @Override
    protected String doInBackground(Void... voids) {
        Schedule schedule = Schedule.getInstance(context);
        boolean success = schedule.retrieveSynchronously(context);
        return success ? "" : null;
    }

    @Override
    protected void onPostExecute(String s) {
        // On failure a toast is shown and callback.onError is called.
        if (s != null) {
            if (callback != null) {
                callback.onSuccess();
            }
        } else {
            Toast.makeText(context, "Failed to retrieve your schedule", Toast.LENGTH_SHORT).show();
            if (callback != null) {
                callback.onError();
            }
        }
    }
}
