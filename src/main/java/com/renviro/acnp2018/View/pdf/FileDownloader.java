package com.renviro.acnp2018.View.pdf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {
    /**
     * Read buffer of 1024 * 512 = 524,288 bytes, which is 512 KiB.
     */
    private static final int  BUFFER_SIZE = 1024 * 512;

    /**
     * Writes the response body of fileUrl into the given file.
     */
    public static void downloadFile(String fileUrl, File file) throws Exception {
        URL url;
        HttpURLConnection urlConnection;

        // Follow redirects manually until a non-redirect response arrives
        while (true) {
                url = new URL(fileUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(15000);
                urlConnection.setReadTimeout(15000);
                // Automatic redirects never cross between http and https. Handling 301 and 302 in
                // the loop does cross, and resolves relative Location values.
                urlConnection.setInstanceFollowRedirects(false);
                urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0...");

                int responseCode = urlConnection.getResponseCode();
                // Only 301 and 302 are followed. Any other code ends the loop. For 4xx and 5xx,
                // getInputStream then throws, and the caller treats that as failure.
                switch (responseCode) {
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                        String location = urlConnection.getHeaderField("Location");
                        URL next = new URL(url, location);  // Deal with relative URLs
                        fileUrl = next.toExternalForm();
                        continue;
                }

                break;
        }

        //Stream used for reading the data from the internet

        InputStream inputStream = urlConnection.getInputStream();

        //Stream used for writing the data into the file system

        FileOutputStream fileOutputStream = new FileOutputStream(file);

        byte[] buffer = new byte[BUFFER_SIZE];
        int bufferLength = 0;
        try {
            // read returns -1 at end of stream, which stops the loop.
            while((bufferLength = inputStream.read(buffer)) > 0){
                fileOutputStream.write(buffer, 0, bufferLength);
            }
        } finally {
            fileOutputStream.close();
            inputStream.close();
        }
    }
}
