/*
 * Keeps one process-wide NotificationManager that fetches the conference's notifications from the
 * API as a JSON array. It turns the array into NotificationModel objects with Gson, sorts them
 * newest first and holds them in data for getData. loadNotifications throttles itself with
 * lastLoad: within 60 seconds of the last successful load, a caller with a listener is told
 * success at once and no request is made. Both HTTP callbacks clear loading and report to the
 * listener when one is given.
 */
package com.renviro.acnp2018.Api;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.renviro.acnp2018.Util.Config;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class NotificationManager {
    protected static final int SECONDS_BETWEEN_LOADS = 60;

    /**
     * Created by the first getInstance call; later calls return it and ignore their context
     * argument.
     */
    protected static NotificationManager instance;

    protected Context context;
    protected List<NotificationModel> data;
    protected Date lastLoad;
    protected boolean loading = false;

    public interface Listener {
        void onSuccess();
        void onError();
    }

    private NotificationManager(Context context) {
        this.context = context;
        data = new ArrayList<>();
    }

    public static NotificationManager getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationManager(context);
        }

        return instance;
    }

    public List<NotificationModel> getData() {
        return data;
    }

    public void loadNotifications(final Listener listener) {
        if (loading) {
            return;
        }

        // do not load notifications too often
        if (lastLoad != null) {
            // For example, a load that finished 45 seconds ago gives 45000 ms, which is under 60 *
            // 1000, so no new request is made.
            long elapsedMilliSeconds = new Date().getTime() - lastLoad.getTime();

            if (elapsedMilliSeconds < SECONDS_BETWEEN_LOADS * 1000) {
                if (listener != null) {
                    listener.onSuccess();
                    return;
                }
            }
        }

        Config config = Config.getInstance(context);
        String url = config.apiUrl + config.notification +
                String.format("?assoc_id=%s&api_key=%s&conf_id=%s", config.assocId, config.apiKey, config.confId);

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                Gson gson  = new GsonBuilder().create();

                NotificationModel[] responseArray = gson.fromJson(response.toString(), NotificationModel[].class);
                // data is replaced, not appended to, and Arrays.asList returns a fixed-size list
                // backed by the parsed array.
                data = Arrays.asList(responseArray);

                // Sorts by NotificationModel.compareTo, which puts later dates first.
                Collections.sort(data);

                loading = false;
                // lastLoad is set only on success, so a failed load leaves the throttle window
                // unchanged and the next call can retry at once.
                lastLoad = new Date();

                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                loading = false;
                Log.e("api", "error loading notifications", throwable);

                if (listener != null) {
                    listener.onError();
                }
            }
        });
    }
}
