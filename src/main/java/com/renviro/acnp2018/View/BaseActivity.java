/*
 * Fetches a file from a URL and shows it. downloadFile first needs storage write permission;
 * without it, the request is stored and retried from onRequestPermissionsResult once granted. A
 * PDF, or a URL that is forced or ends in php, is downloaded by DownloadFile behind a progress
 * dialog and handed to displayFile, which opens it in an installed viewer through a FileProvider
 * URI. Any other extension is opened in ImageWebViewer instead, and displayFile likewise waits for
 * the permission callback when read access is missing.
 */
package com.renviro.acnp2018.View;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.renviro.acnp2018.R;
import com.renviro.acnp2018.Util.Config;
import com.renviro.acnp2018.Util.Network;
import com.renviro.acnp2018.View.pdf.DownloadFile;

import java.io.File;

public class BaseActivity extends AppCompatActivity {
    /**
     * Request codes that tell onRequestPermissionsResult which of the two deferred actions to
     * resume.
     */
    protected int REQUEST_DOWNLOAD  = 1000;
    protected int REQUEST_VIEW_PDF = 1001;
    protected String downloadUrl;
    protected String downloadId;
    protected boolean downloadForcePDF;
    /**
     * File waiting to be shown once read permission is granted.
     */
    protected String downloadedFilePath;
    /**
     * Progress dialog for the running PDF download, dismissed on completion or error.
     */
    ProgressDialog dialog;

    /**
     * Same as the three-argument form without forcing PDF.
     */
    public void downloadFile(String url, String id) {
        downloadFile(url, id, false);
    }

    public void downloadFile(String url, String id, boolean forcePDF) {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // The URL, id and forcePDF are kept so onRequestPermissionsResult can retry the
            // download.
            downloadUrl = url;
            downloadId = id;
            downloadForcePDF = forcePDF;
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_DOWNLOAD);
            return;
        }

        // The extension is the text after the last dot: a URL ending "report.php?id=3" gives
        // "php?id=3", which is cut at the "?" to "php" and then treated as "pdf". A URL with no
        // dot makes the whole URL the extension.
        String ext = url.substring(url.lastIndexOf(".") + 1);
        url = url.replaceAll(" ", "%20");

        if (ext.indexOf("?") > 0) {
            ext = ext.substring(0, ext.indexOf("?"));
        }
        if (forcePDF || ext.equalsIgnoreCase("php")) {
            ext = "pdf";
        }

        // Without a network only a toast is shown; nothing is stored for a later retry.
        if (Network.networkState(this)) {
            if (ext.equalsIgnoreCase("pdf")) {
                dialog = ProgressDialog.show(this, "", "Loading. Please wait...", true);
                // The output name is confId-id.ext, and the app name without spaces is passed as
                // DownloadFile's last argument.
                DownloadFile downloadFile = new DownloadFile(new DownloadFile.Callback() {
                    @Override
                    public void downloadComplete(final String outFileName) {
                        // runOnUiThread keeps the dialog and the viewer launch on the main thread,
                        // whichever thread calls back.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                displayFile(outFileName);
                            }
                        });
                    }

                    @Override
                    public void downloadError() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                }, url, Config.getInstance(this).confId + "-" + id + "." + ext,
                        getString(R.string.app_name).replaceAll(" ", ""));
                downloadFile.execute();
            } else {
                Intent intent = new Intent(this, ImageWebViewer.class);
                intent.putExtra("url", url);
                intent.putExtra("title", "View File");
                startActivity(intent);
            }
        } else {
            Toast.makeText(BaseActivity.this, "No! Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    protected void displayFile(String outFileName) {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            downloadedFilePath = outFileName;
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_VIEW_PDF);
            return;
        }

        File file = new File(outFileName);
        // The authority must match a FileProvider declared as packageName plus ".fileprovider";
        // the content URI lets another app read the file.
        Uri path = FileProvider.getUriForFile(this, getPackageName()+".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String ext = outFileName.substring(outFileName.lastIndexOf(".")+1);
        // The MIME type comes from the extension: "pdf" gives "application/pdf", while jpg, png
        // and gif map to "image/" plus the extension.
        String mime = "application/" + ext;
        if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("gif")) {
            mime = "image/" + ext;
        }
        intent.setType(mime);

        //Checking availability of the intent
        if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            intent.setDataAndType(path, mime);
            // Grants the chosen viewer read access to the content URI.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(intent);
        } else {
            Toast.makeText(BaseActivity.this, "no "+ext+" application installed", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // retry only when granted, otherwise a denial would request again endlessly
        if (requestCode == REQUEST_DOWNLOAD && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downloadFile(downloadUrl, downloadId, downloadForcePDF);
        } else  if (requestCode == REQUEST_VIEW_PDF && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            displayFile(downloadedFilePath);
        }
    }
}
