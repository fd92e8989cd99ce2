/*
 * Lists documents either from a caller-supplied local query or directly from the documents API for
 * the affiliate id held in PreferenceStore. The API path builds models in memory and writes
 * nothing to the database.
 */
package com.renviro.acnp2018.Services;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.renviro.acnp2018.Database.DataBaseManager;
import com.renviro.acnp2018.DatabaseModel.DocumentsModel;
import com.renviro.acnp2018.Http.HttpModel;
import com.renviro.acnp2018.Util.Config;
import com.renviro.acnp2018.Util.PreferenceStore;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocumentQuery {
    /**
     * Static handles, reassigned by each getDocumentDetails call.
     */
    static DocumentsModel documentModel;
    static SQLiteDatabase database;
    static DataBaseManager dataBaseManager;
    private static final String NAME = "name";
    private static final String URL = "url";

    /**
     * The query must return name and url columns, and no rows gives an empty list.
     */
    public static ArrayList<DocumentsModel> getDocumentDetails(Context context, String query) {
        ArrayList<DocumentsModel> documentArrayList = new ArrayList<>();

        dataBaseManager = new DataBaseManager(context);
        dataBaseManager.getReadableDatabase();
        database = dataBaseManager.openDataBase();

        Cursor cursor = database.rawQuery(query, null);
        if(cursor.moveToFirst()) {
            do {
                documentModel = new DocumentsModel();
                documentModel.setName(cursor.getString(cursor.getColumnIndex(NAME)));
                documentModel.setUrl(cursor.getString(cursor.getColumnIndex(URL)));
                documentArrayList.add(documentModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        dataBaseManager.close();
        return documentArrayList;
    }

    /**
     * Blocking, so run it off the main thread. Every failure is caught and logged, from a null
     * response to bad JSON or a missing key, and whatever was built so far is returned. Example:
     * if the third of five entries lacks url, the list holds the first two.
     */
    public static ArrayList<DocumentsModel> retrieveSynchronously(Context context)
    {
        ArrayList<DocumentsModel> documents = new ArrayList<DocumentsModel>();
        try {
            Config config = Config.getInstance(context);
            HttpModel api = new HttpModel();

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("assoc_id", config.assocId));
            params.add(new BasicNameValuePair("api_key", config.apiKey));
            params.add(new BasicNameValuePair("conf_id", config.confId));
            params.add(new BasicNameValuePair("aff_id", Integer.toString(PreferenceStore.getAffId(context))));

            String response = api.getRequest(config.apiUrl + config.documents, HttpModel.GET, params);
            // A null response throws NullPointerException here, which falls into the catch below
            // and returns an empty list.
            response.replace("'", "''");

            Log.d("retrieveDocuments", "Response: " + response);

            JSONArray arrayResponse = new JSONArray(response);
            for (int i = 0; i < arrayResponse.length(); i++) {
                JSONObject obj = arrayResponse.getJSONObject(i);

                DocumentsModel document = new DocumentsModel();
                // The JSON fname key supplies the document name.
                document.setName(obj.getString("fname"));
                document.setUrl(obj.getString("url"));
                // in_app is optional, and without it the model keeps its default.
                if (obj.has("in_app"))
                    document.setIn_app(obj.getBoolean("in_app"));
                documents.add(document);
            }

        } catch (Exception e) {
            Log.e("retrieveDocuments", "error fetching schedule: "+e.getMessage(), e);
        }
        return documents;
    }
}
