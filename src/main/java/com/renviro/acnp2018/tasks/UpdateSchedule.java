/*
 * Posts a Schedule to the agenda endpoint as JSON and saves it locally once the server accepts it.
 * update serializes the schedule's fields, adds the association, API key, conference and affiliate
 * ids, and sends the request asynchronously. The response handler saves to the database on a
 * success reply, then notifies the optional callback.
 */
package com.renviro.acnp2018.tasks;

import android.content.Context;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.renviro.acnp2018.Util.Config;
import com.renviro.acnp2018.Util.PreferenceStore;
import com.renviro.acnp2018.Util.Schedule;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class UpdateSchedule {

    private static final String TAG = "UpdateSchedule";

    public static void update(final Context context, final Schedule schedule, final ReloadSchedule.ReloadScheduleCallback callback) {
        // LOWER_CASE_WITH_UNDERSCORES turns a field such as sessionId into session_id in the
        // request body.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        JsonObject jsonObject = (JsonObject) gson.toJsonTree(schedule);
        Config config = Config.getInstance(context);
        jsonObject.addProperty("assoc_id", config.assocId);
        jsonObject.addProperty("api_key", config.apiKey);
        // confId is stored as a string but sent as a number. A non-numeric value throws
        // NumberFormatException here, before any request is made.
        jsonObject.addProperty("conf_id", Integer.parseInt(config.confId));
        jsonObject.addProperty("aff_id", PreferenceStore.getAffId(context));

        try {

            AsyncHttpClient client = new AsyncHttpClient();
            StringEntity entity = new StringEntity(jsonObject.toString());
            entity.setContentType("application/json");
            // The post is asynchronous: update returns at once, and the handler methods run later.
            client.post(context, config.apiUrl + config.agenda, entity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // onSuccess reaches the callback whether or not the reply has a success
                        // key; that key only decides whether saveToDb runs.
                        if (response.has("success")) {
                            schedule.saveToDb(context);
                        }
                    } catch (Exception e) {
                        Log.e("schedule", "error saving schedule data to server", e);
                    }
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.e("schedule", "error posting schedule data", throwable);
                    if (callback != null) {
                        callback.onError();
                    }
                }

                // This overload handles failures whose body parsed as JSON; the one above handles
                // plain-text bodies.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Log.e("schedule", "error posting schedule data", throwable);
                    if (callback != null) {
                        callback.onError();
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            Log.e("schedule", "error updating schedule", e);
        }
    }

}
