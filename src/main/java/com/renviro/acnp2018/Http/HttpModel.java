package com.renviro.acnp2018.Http;

import android.util.Log;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Blocking HTTP client for the conference API, so call it off the main thread.
 */
public class HttpModel {

    public static final int GET = 1;
    public static final int POST = 2;

    /**
     * Connect and read timeouts, in milliseconds (15 s, as in FileDownloader).
     */
    private static final int TIMEOUT = 15000;

    public HttpModel() {
    }

    /**
     * Sends the params URL-encoded: on the query string for GET (1), or as an
     * application/x-www-form-urlencoded body for POST (2). Repeated keys are all sent, e.g.
     * "sub_type[]=PO&sub_type[]=OP". Returns the response body as text, or null on any failure
     * (no connection, timeout, or an HTTP error status).
     */
    public String getRequest(String url, int method, List<? extends NameValuePair> params) {
        HttpURLConnection connection = null;
        try {
            String query = params == null ? "" : URLEncodedUtils.format(params, "UTF-8");
            if (method != POST && !query.isEmpty()) {
                url = url + (url.contains("?") ? "&" : "?") + query;
            }

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);

            if (method == POST) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(query.getBytes("UTF-8"));
                outputStream.close();
            }

            // getInputStream throws for 4xx and 5xx, which ends up as null below.
            InputStream inputStream = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                body.write(buffer, 0, length);
            }
            inputStream.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            Log.e("HttpModel", "Request failed: " + url, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
