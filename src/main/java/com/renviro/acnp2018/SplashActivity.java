/*
 * Plays a sequence of splash images supplied by the server, then closes. The list is requested
 * from the conf_splash_pages endpoint. With no network, a failed request or an empty list, the
 * activity finishes at once. Otherwise showSplashScreen loads the image at currentIndex with
 * Glide. On success it turns the background black and schedules the next index after that image's
 * duration; on a load failure or a missing field it advances immediately. Once currentIndex passes
 * the end the activity finishes with a fade, and back presses are ignored while images remain.
 */
package com.renviro.acnp2018;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.renviro.acnp2018.Util.Config;
import com.renviro.acnp2018.Util.Network;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    protected ImageView imageView;
    private View parentLayout;
    private View containerLayout;
    protected SplashImage[] splashImages;
    /**
     * Index of the image currently being shown. It only ever moves forward.
     */
    protected int currentIndex = 0;
    /**
     * The handler is bound to the main looper, so the delayed step runs on the UI thread where
     * Glide and the views are used.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        imageView = (ImageView) findViewById(R.id.imageView);
        parentLayout = findViewById(R.id.parent_layout);
        containerLayout = findViewById(R.id.container_layout);

        loadSplashScreens();
    }

    protected void loadSplashScreens() {
        Config config = Config.getInstance(this);
        String url = config.apiUrl + config.conf_splash_pages + "?assoc_id=" + config.assocId + "&conf_id=" + config.confId + "&api_key=" + config.apiKey;

        AsyncHttpClient client = new AsyncHttpClient();

        // When the device is offline, the screen finishes without attempting the request.
        if (Network.networkState(this)) {
            client.get(url, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    final Gson gson = new GsonBuilder().create();
                    // Gson fills each SplashImage by matching the JSON keys "duration" and "img"
                    // to fields of the same name.
                    splashImages = gson.fromJson(response.toString(), SplashImage[].class);

                    if (splashImages != null && splashImages.length > 0) {
                        showSplashScreen();
                    } else {
                        finish();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable t) {
                    Log.e("splash", "error loading splash screens", t);
                    finish();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Log.e("splash", "error loading splash screens", throwable);
                    finish();
                }
            });
        } else {
            finish();
        }

    }

    protected void showSplashScreen() {
        // Covers both a null list and reaching the end; either case ends the splash.
        if (splashImages != null && currentIndex < splashImages.length && splashImages.length != 0) {
            SplashImage splashImage = splashImages[currentIndex];
            // An entry missing either field is skipped without a delay.
            if (splashImage.img != null && splashImage.duration != null) {
                Glide.with(this).load(splashImage.img).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // A failed image is skipped immediately, and the next one is tried
                        // straight away.
                        currentIndex++;
                        showSplashScreen();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The container is hidden and the background set to black only once an
                        // image is ready, so the starting layout stays visible while the first
                        // image loads.
                        containerLayout.setVisibility(View.INVISIBLE);
                        parentLayout.setBackgroundColor(getResources().getColor(R.color.black));
                        startTimerAndShowNext();
                        return false;
                    }
                }).into(imageView);
            } else {
                currentIndex++;
                showSplashScreen();
            }
        } else {
            finish();
        }
    }

    private void startTimerAndShowNext() {
        // The delay uses the current image's duration in seconds turned into milliseconds; a
        // duration of 3 waits 3000 ms.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentIndex++;
                showSplashScreen();
            }
        }, splashImages[currentIndex].duration * 1000);
    }

    @Override
    protected void onDestroy() {
        // A pending timer would start the next image on the destroyed screen.
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // The fade applies to every finish path, including the early exits in loadSplashScreens.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while images remain. Before the list arrives (still null), or after the
        // last image, it finishes the screen.
        if(splashImages != null && currentIndex < splashImages.length) {
            return;
        } else {
            finish();
        }
    }

    /**
     * Each element of the JSON array maps to one of these: a display time in seconds and an image
     * address for Glide.
     */
    private class SplashImage {
        Long duration;
        String img;
    }
}
