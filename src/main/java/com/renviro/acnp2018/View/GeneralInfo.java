/*
 * Shows a list of documents and starts a download when one is tapped. Each time the screen starts,
 * DocumentTask loads the list on a background thread and then posts the adapter creation to the UI
 * thread, which replaces the ListView's adapter. The empty view shows until then, or whenever the
 * list is empty. The tapped item's URL and a name built from its title are handed to the inherited
 * downloadFile.
 */
package com.renviro.acnp2018.View;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renviro.acnp2018.Adapter.DocumentArrayAdapter;
import com.renviro.acnp2018.DatabaseModel.DocumentsModel;
import com.renviro.acnp2018.R;
import com.renviro.acnp2018.Services.DocumentQuery;

import java.util.ArrayList;

public class GeneralInfo extends BaseActivity {

    Toolbar actionBar;
    ListView documents;
    DocumentArrayAdapter documentsAdapter;
    ArrayList<DocumentsModel> documentList;
    DocumentsModel documentsModel;

    private AsyncTask<Void, Void, String> mDocTask = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_container);
        actionBar = (Toolbar) findViewById(R.id.toolbar);
        // The title comes from the launching intent's "title" extra.
        actionBar.setTitle(getIntent().getStringExtra("title"));
        actionBar.setNavigationIcon(R.mipmap.ic_action_back);
        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                slideLeft();
            }
        });

        documents = (ListView) findViewById(R.id.listView);
        documents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are the DocumentsModel objects supplied by the adapter that DocumentTask
                // builds.
                documentsModel = (DocumentsModel) parent.getItemAtPosition(position);
                String docName = documentsModel.getName();
                String docUrl = documentsModel.getUrl();
                // The file name is the decimal absolute value of the title's hash, so the same
                // title always gives the same name; for example, a hash of -1234 gives "1234".
                downloadFile(docUrl, "" + Math.abs(docName.hashCode()) );
            }
        });
        documents.setEmptyView(findViewById(R.id.emptyView));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs in onStart rather than onCreate, so the list is fetched again each time the
        // screen comes back into view.
        mDocTask = new DocumentTask();
        mDocTask.execute((Void) null);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        slideLeft();
    }

    public void slideLeft() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public class DocumentTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // The query blocks, which is why it runs here off the UI thread.
            documentList = DocumentQuery.retrieveSynchronously(GeneralInfo.this);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Views may only be touched on the UI thread, so the adapter is built and
                    // attached there.
                    documentsAdapter = new DocumentArrayAdapter(GeneralInfo.this, android.R.layout.simple_list_item_1, documentList);
                    documents.setAdapter(documentsAdapter);
                }
            });
            // Clears the task reference once the work is done; onCancelled does the same when the
            // task is cancelled.
            mDocTask = null;
            return null;
        }

        @Override
        protected void onCancelled() {
            mDocTask = null;
        }
    }
}
