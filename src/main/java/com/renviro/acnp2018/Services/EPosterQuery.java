/*
 * Fetches presentation material for the current affiliate, limited to sub types PO and OP, and
 * turns each entry into a DocumentsModel without storing it. Like DocumentQuery it blocks, and any
 * failure is logged and the partial list returned.
 */
package com.renviro.acnp2018.Services;

import android.content.Context;
import android.util.Log;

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

public class EPosterQuery
{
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

            // The repeated sub_type[] key sends both values in one request.
            params.add(new BasicNameValuePair("sub_type[]", "PO"));
            params.add(new BasicNameValuePair("sub_type[]", "OP"));

            // Asks for s_title, which becomes the document name below.
            params.add(new BasicNameValuePair("additional_fields", "s_title"));

            String response = api.getRequest(config.apiUrl + config.presentationMaterial, HttpModel.GET, params);
            response.replace("'", "''");

            Log.d("retrieveDocuments", "Response: " + response);

            JSONArray arrayResponse = new JSONArray(response);
            for (int i = 0; i < arrayResponse.length(); i++) {
                JSONObject obj = arrayResponse.getJSONObject(i);

                DocumentsModel document = new DocumentsModel();
                // Only url is required. A missing url throws and ends the loop, returning the
                // entries built before it. Name, author, in_app and abstract id are set only when
                // their keys are present.
                if (obj.has("s_title"))
                    document.setName(obj.getString("s_title"));
                // The author needs both keys. The fname and lname values are joined with one
                // space, and if either is missing no author is set.
                if (obj.has("fname") && obj.has("lname"))
                    document.setAuthor(obj.getString("fname") + " " + obj.getString("lname"));
                document.setUrl(obj.getString("url"));
                if (obj.has("in_app"))
                    document.setIn_app(obj.getBoolean("in_app"));
                if (obj.has("abstract_id"))
                    document.setAbstractId(obj.getInt("abstract_id"));

                documents.add(document);
            }

        } catch (Exception e) {
            Log.e("retrieveDocuments", "error fetching schedule: "+e.getMessage(), e);
        }
        return documents;
    }
}
