/*
 * Downloads a file into a pdfs folder under external storage on a background thread and reports
 * the outcome through a Callback. doInBackground builds the target from fileName, reuses a file
 * that already exists, and otherwise creates it and fills it through FileDownloader.downloadFile.
 * Each run ends in exactly one of downloadComplete or downloadError.
 */
package com.renviro.acnp2018.View.pdf;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class DownloadFile extends AsyncTask<Void, Void, Void> {

    public static final String TAG = "DownloadFile";

    private final Callback callback;

    private final String fileUrl;
    private final String fileName;
    private final String downloadFolder;

    public DownloadFile(Callback callback, String fileUrl, String fileName, String downloadFolder) {
        this.callback = callback;
        this.fileUrl = fileUrl;
        this.fileName = fileName;
        this.downloadFolder = downloadFolder;
    }
    @Override
    protected Void doInBackground(Void... voids) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root, "pdfs");
        myDir.mkdirs();

        File file = new File(myDir, this.fileName);

        // An existing file counts as finished and its path is reported without checking its
        // contents.
        if (!file.exists()) {
            try {
                file.createNewFile();
                FileDownloader.downloadFile(this.fileUrl, file);
            } catch (Exception e) {
                Log.d(TAG, "Error Downloading file", e);
                // Drop the incomplete file so a later attempt downloads it again
                file.delete();
                callback.downloadError();
                return null;
            }
        }
        Log.i("download", "file: " + file.getAbsolutePath());
        callback.downloadComplete(file.getAbsolutePath());
        return null;
    }

    public interface Callback {
        void downloadComplete(String filePath);
        void downloadError();
    }

}
