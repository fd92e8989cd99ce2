/*
 * Shows e-poster documents in a searchable, filterable list and opens a tapped one through
 * downloadFile. onStart either asks for login or starts DocumentTask, which fetches the documents
 * in the background and copies their categories from the schedule by abstract id. It then builds
 * the adapter and runs processFilters on the UI thread. documentList holds every fetched document.
 * processFilters narrows it by the chosen category and secondary values into filteredItems, the
 * list the adapter shows, and copies that result into searchFilterList. Typing narrows
 * searchFilterList by name or author back into filteredItems, so a search covers only documents
 * the active filters let through.
 */
package com.renviro.acnp2018.View;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renviro.acnp2018.DatabaseModel.DocumentsModel;
import com.renviro.acnp2018.R;
import com.renviro.acnp2018.Services.ConfInfoQuery;
import com.renviro.acnp2018.Services.EPosterQuery;
import com.renviro.acnp2018.Services.ScheduleQuery;
import com.renviro.acnp2018.SessionsFilters.SessionFilter;
import com.renviro.acnp2018.Util.CommonUtils;
import com.renviro.acnp2018.Util.Config;
import com.renviro.acnp2018.Util.Network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EPosters extends LoginRequiredActivity {

    ProgressDialog progressDialog;
    Toolbar actionBar;
    Button filterType, filterCategory, filterSecondary, clearAllFilters;
    EditText search;
    ListView documents;
    /**
     * Every document from the last successful fetch. processFilters always rebuilds from this
     * list, so a filter change never loses documents hidden by an earlier filter or search.
     */
    ArrayList<DocumentsModel> documentList;
    /**
     * The list the adapter was built on and displays. It is cleared and refilled in place, each
     * time followed by notifyDataSetChanged, so it must keep being the same list object.
     */
    ArrayList<DocumentsModel> filteredItems;
    /**
     * Result of the last processFilters run, and the pool that text search and both filter dialogs
     * draw from.
     */
    ArrayList<DocumentsModel> searchFilterList;
    /**
     * Non-null while a fetch runs. loadDocuments checks it so that repeated starts cannot launch a
     * second fetch.
     */
    private DocumentTask mDocTask = null;
    EPosterAdapter documentsAdapter;
    /**
     * Abstract ids of documentList in the same order, passed to the schedule lookup.
     */
    int[] abstractIdArr;
    /**
     * Schedule records keyed by abstract id, used only to copy category values onto the fetched
     * documents.
     */
    Map<Integer, DocumentsModel> sessionList;
    /**
     * Selected filter values. Null means that filter does not restrict the list.
     */
    String filterCategoryValue, filterSecondaryValue;
    /**
     * networkConnect records connectivity once in onCreate and gates the floor-plan menu item.
     * onStart checks the network again on its own.
     */
    Boolean networkConnect, mSearchInitiated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_searchable);
        networkConnect = Network.networkState(EPosters.this);
        actionBar = (Toolbar) findViewById(R.id.toolbar);
        filterType = (Button) findViewById(R.id.type);
        // This screen offers no type filter, so its button is always hidden.
        filterType.setVisibility(View.GONE);
        actionBar.setTitle(getIntent().getStringExtra("title"));
        actionBar.setNavigationIcon(R.mipmap.ic_action_back);
        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                slideLeft();
            }
        });
        setSupportActionBar(actionBar);
        filterCategory = (Button) findViewById(R.id.category);
        filterCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedCategoryFilter();
            }
        });
        // A hidden filter button can never be clicked, so its value stays null and that filter
        // never restricts the list.
        if (!Config.getInstance(this).show_primary_filter) {
            filterCategory.setVisibility(View.GONE);
        }
        filterSecondary = (Button) findViewById(R.id.secondary);
        filterSecondary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedSecondaryFilter();
            }
        });
        if (!Config.getInstance(this).show_secondary_filter) {
            filterSecondary.setVisibility(View.GONE);
        }
        clearAllFilters = (Button) findViewById(R.id.all);
        clearAllFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the search text fires the watcher first. processFilters then rebuilds
                // from the full list with no filters, overwriting what the watcher produced.
                search.setText("");
                filterCategoryValue = null;
                filterSecondaryValue = null;
                processFilters();
            }
        });
        filteredItems = new ArrayList<>();
        documents = (ListView) findViewById(R.id.listView);
        documents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes filteredItems because that list backs the adapter. The file id
                // is the absolute value of the name's hash, so the same name always yields the
                // same id; a name hashing to -42 gives "42".
                DocumentsModel document = filteredItems.get(position);
                String name = document.getName();
                String url = document.getUrl();
                downloadFile(url, "" + Math.abs(name.hashCode()));
            }
        });
        documents.setEmptyView(findViewById(R.id.emptyView));
        search = (EditText) findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any error shown on the field is cleared as soon as the text starts to change.
                search.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Matching is case-insensitive: the trimmed, lowercased query is tested against
                // the name, then the author.
                String filter = s.toString().trim();
                filteredItems.clear();
                filter = filter.toLowerCase();
                for (DocumentsModel doc : searchFilterList) {
                    // An empty query restores the whole filtered pool and collapses every entry to
                    // the short view. A match is shown expanded so the matched text is visible;
                    // "smith" keeps a document whose author is "J. Smith" even when its name lacks
                    // the word.
                    if (filter.isEmpty()) {
                        doc.mShowLess = true;
                        filteredItems.add(doc);
                        continue;
                    }
                    Boolean select = false;
                    String name = doc.getName().toLowerCase();
                    if (name.contains(filter)) {
                        select = true;
                    } else if (doc.getAuthor() != null && doc.getAuthor().toLowerCase().contains(filter)) {
                        select = true;
                    }
                    if (select) {
                        doc.mShowLess = false;
                        filteredItems.add(doc);
                    }
                }
                documentsAdapter.notifyDataSetChanged();


            }
        });
        // After a successful login the fetch starts. When login is required, onStart shows the
        // login dialog instead of loading.
        loginListener=new LoginListener() {
            @Override
            public void onSuccess() {
                loadDocuments();
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_item_login, menu);
        // The login item appears only when e-posters need login and the user is not yet logged in.
        if (!config.eposters_requires_login || CommonUtils.isLoggedIn(this)) {
            menu.findItem(R.id.action_login).setVisible(false);
        }

        if (!ConfInfoQuery.getInfo(this).isFloorPlanEnabled()) {
            menu.findItem(R.id.action_floor_plan).setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_floor_plan) {
            if (networkConnect) {
                // The floor-plan address joins the configured API base and PDF path, with the
                // association and conference ids as query parameters. Its file id comes from the
                // hash of the fixed name floor_plan, so it is the same on every open.
                String url = config.apiUrl + config.pdfUrl + "?assoc_id=" + Config.getInstance(this).assocId + "&conf_id=" + Config.getInstance(this).confId;
                String floorName = "floor_plan";
                int floorId = Math.abs(floorName.hashCode());
                downloadFile(url, "" + floorId, true);
            } else {
                noNetworkConnected();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a toast only when networkConnect is false, so callers may invoke it without checking
     * first.
     */
    public void noNetworkConnected() {
        if (!networkConnect) {
            Toast.makeText(EPosters.this, "No! Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The network is checked on every start. With no connection the screen closes; otherwise
        // it waits for login when that is required, or loads.
        if (Network.networkState(EPosters.this)) {
            if (config.eposters_requires_login && !CommonUtils.isLoggedIn(this)) {
                showLoginDialog();
            } else {
                loadDocuments();
            }
        } else {
            Toast.makeText(EPosters.this, "No! Internet Connection. Please connect to an active internet connection and try again.", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    protected void loadDocuments() {
        // Fetches only while nothing is loaded or loading, so returning to the screen does not
        // reload. An empty result is fetched again on every start.
        if (mDocTask == null && (documentList == null || documentList.size() == 0)) {
            mDocTask = new DocumentTask();
            mDocTask.execute((Void) null);
            progressDialog = ProgressDialog.show(this, null, "Loading...", true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard opened by the search field so it does not stay up once the screen is
        // left.
        imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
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

    @Override
    public void slideLeft() {
        overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);
    }


    /**
     * Runs the fetch off the UI thread and returns no value. Results are delivered by writing
     * activity fields and posting UI work through runOnUiThread.
     */
    private class DocumentTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            try {
                // documentList and searchFilterList are written here on the background thread,
                // before the posted UI work reads them.
                documentList = EPosterQuery.retrieveSynchronously(EPosters.this);
                searchFilterList = new ArrayList<>();
                searchFilterList.addAll(documentList);
                abstractIdArr = new int[documentList.size()];
                int i = 0;
                for (DocumentsModel item : documentList) {
                    abstractIdArr[i] = item.getAbstractId();
                    i++;
                }

                // With no documents the schedule lookup is skipped. Otherwise each document whose
                // abstract id has a schedule record takes that record's category and secondary
                // lists, and the others keep their own.
                if (abstractIdArr.length != 0) {
                    sessionList = ScheduleQuery.getCategory(EPosters.this, abstractIdArr);
                    for (DocumentsModel item : documentList) {
                        DocumentsModel sessionItem = sessionList.get(item.getAbstractId());
                        if (sessionItem != null) {
                            item.setCategory(sessionItem.getCategory());
                            item.setSecond_category(sessionItem.getSecond_category());
                        }
                    }
                }


                // Adapter setup, filtering and dismissal must run on the UI thread. processFilters
                // fills filteredItems, which the new adapter already holds.
                runOnUiThread(new Runnable() {
                    public void run() {
                        documentsAdapter = new EPosterAdapter(filteredItems);
                        documents.setAdapter(documentsAdapter);
                        processFilters();
                        progressDialog.dismiss();
                    }
                });
                // Clearing mDocTask lets a later loadDocuments fetch again, which it does only if
                // documentList is still empty.
                mDocTask = null;

            } catch (Exception ex) {
                // On a failure the dialog is closed and no adapter is created, so the list keeps
                // its empty view. mDocTask is cleared so the next start retries.
                ex.printStackTrace();
                mDocTask = null;
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            // Cancellation also clears the task so that loading can start again.
            mDocTask = null;
        }
    }

    protected void clickedCategoryFilter() {
        // Options come from searchFilterList, so once a filter is set the dialog lists only the
        // categories of documents the filters still show. The HashSet drops duplicates, sorting
        // fixes the order, and the All entry is appended last.
        final Set<String> itemStrings = new HashSet<String>();
        for (DocumentsModel i : searchFilterList) {
            itemStrings.addAll(i.getCategory());
        }

        ArrayList<String> items = new ArrayList<>();
        items.addAll(itemStrings);
        Collections.sort(items);
        items.add(" - All Categories - ");
        SessionFilter sessionFilter = new SessionFilter();
        Bundle args = new Bundle();
        args.putString("title", getString(R.string.schedule_category));
        args.putStringArrayList("items", items);
        if (filterCategoryValue != null) {
            args.putString("value", filterCategoryValue);
        }
        sessionFilter.setArguments(args);
        sessionFilter.setFilterListener(new SessionFilter.FilterListener() {
            @Override
            public void onSelect(String filter) {
                // The search text is reset so that the list shown matches the filters alone.
                search.setText("");
                // The All entry is not among the collected categories, so choosing it, or any
                // value outside the set, clears this filter instead of applying it.
                if (!itemStrings.contains(filter)) {
                    onClear();
                    return;
                }
                if (filter != null) {
                    filterCategoryValue = filter;
                    processFilters();
                }
            }

            @Override
            public void onClear() {
                search.setText("");
                filterCategoryValue = null;
                processFilters();
            }
        });
        sessionFilter.show(getSupportFragmentManager(), null);
    }

    protected void clickedSecondaryFilter() {

        // Secondary options are built the same way as category options, from the currently
        // filtered documents.
        final Set<String> itemStrings = new HashSet<String>();
        for (DocumentsModel i : searchFilterList) {
            itemStrings.addAll(i.getSecond_category());
        }
        ArrayList<String> items = new ArrayList<>();
        items.addAll(itemStrings);
        Collections.sort(items);
        items.add(" - All " + getString(R.string.schedule_secondary) + " - ");
        SessionFilter sessionFilter = new SessionFilter();
        Bundle args = new Bundle();
        args.putString("title", getString(R.string.schedule_secondary));
        args.putStringArrayList("items", items);
        if (filterSecondaryValue != null) {
            args.putString("value", filterSecondaryValue);
        }
        sessionFilter.setArguments(args);
        sessionFilter.setFilterListener(new SessionFilter.FilterListener() {
            @Override
            public void onSelect(String filter) {
                search.setText("");
                // As with categories, the appended All entry is not in the set and so clears this
                // filter.
                if (!itemStrings.contains(filter)) {
                    onClear();
                    return;
                }
                if (filter != null) {
                    filterSecondaryValue = filter;
                    processFilters();
                }
            }

            @Override
            public void onClear() {
                search.setText("");
                filterSecondaryValue = null;
                processFilters();
            }
        });
        sessionFilter.show(getSupportFragmentManager(), null);
    }

    /**
     * Reapplies both filters to the full documentList, styles the buttons to match, then replaces
     * the contents of searchFilterList with the result.
     */
    protected void processFilters() {

        filteredItems.clear();
        for (DocumentsModel document : documentList) {
            // A document passes when each filter is unset or names a value in the document's list,
            // and both must pass. With category "Imaging" and no secondary value, a document with
            // categories [Imaging, Genetics] is kept.
            Boolean categoryOK = filterCategoryValue == null || document.getCategory().contains(filterCategoryValue);
            Boolean secondaryOK = filterSecondaryValue == null || document.getSecond_category().contains(filterSecondaryValue);

            if (categoryOK && secondaryOK) {
                filteredItems.add(document);
            }
        }


        if (filterCategoryValue != null) {
            filterCategory.setTextColor(getResources().getColorStateList(R.color.button_text_color_activated));
            filterCategory.setBackgroundResource(R.drawable.button_bg_style_selected);
        } else {
            filterCategory.setTextColor(getResources().getColorStateList(R.color.button_text_color));
            filterCategory.setBackgroundResource(R.drawable.button_bg_style_normal);
        }

        if (filterSecondaryValue != null) {
            filterSecondary.setTextColor(getResources().getColorStateList(R.color.button_text_color_activated));
            filterSecondary.setBackgroundResource(R.drawable.button_bg_style_selected);
        } else {
            filterSecondary.setTextColor(getResources().getColorStateList(R.color.button_text_color));
            filterSecondary.setBackgroundResource(R.drawable.button_bg_style_normal);
        }
        // The all button appears selected exactly when neither filter is set.
        if (filterCategoryValue == null && filterSecondaryValue == null) {
            clearAllFilters.setTextColor(getResources().getColorStateList(R.color.button_text_color_activated));
            clearAllFilters.setBackgroundResource(R.drawable.button_bg_style_selected);
        } else {
            clearAllFilters.setTextColor(getResources().getColorStateList(R.color.button_text_color));
            clearAllFilters.setBackgroundResource(R.drawable.button_bg_style_normal);
        }

        // searchFilterList is refilled rather than replaced, so the search watcher and filter
        // dialogs see the new result.
        searchFilterList.clear();
        searchFilterList.addAll(filteredItems);

        // The adapter is null until DocumentTask creates it on the UI thread.
        if (documentsAdapter != null)
            documentsAdapter.notifyDataSetChanged();
    }

    /**
     * Renders each document as HTML-formatted text with an expand toggle. It displays the very
     * list passed in, which is filteredItems.
     */
    private class EPosterAdapter extends ArrayAdapter<DocumentsModel> {
        public EPosterAdapter(List<DocumentsModel> documentList) {
            super(EPosters.this, android.R.layout.simple_list_item_1, documentList);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A new row is inflated on every call and convertView is ignored, so no view state
                // carries over between documents.
                convertView = inflater.inflate(R.layout.listitem_eposter, parent, false);
                final DocumentsModel documentModel = getItem(position);
                final TextView docName = (TextView) convertView.findViewById(R.id.list_filters);
                String name = documentModel.getName();
                if (name != null) {
                    // A leading number followed by a space is shown in bold, separated by a middle
                    // dot: "12 Brain imaging" becomes "<b>12</b>  · Brain imaging". The substring
                    // drops the digits and trim drops the space.
                    Pattern pattern = Pattern.compile("^(\\d+ )");
                    Matcher matcher = pattern.matcher(name);
                    if (matcher.find() && matcher.groupCount() > 0) {
                        String id = matcher.group(1).trim();
                        name = "<b>" + id + "</b>  \u00b7 " + name.substring(id.length(), name.length()).trim();
                    }
                    String result = name;
                    // A nonblank author is appended in small type two lines below. Newlines are
                    // then turned into <br> because Html.fromHtml treats plain line breaks as
                    // spaces.
                    if (documentModel.getAuthor() != null && !documentModel.getAuthor().trim().equalsIgnoreCase("")) {
                        result = result + "\n\n<small>Author: " + documentModel.getAuthor() + "</small>";
                    }
                    result = result.replace("\n", "<br>");


                    SpannableString spstr = new SpannableString(Html.fromHtml(result));


                    // Highlights only the first case-insensitive occurrence of the search text.
                    // The search runs on the rendered text rather than the HTML source, so the
                    // bold tags do not shift the offsets.
                    if (!search.getText().toString().equalsIgnoreCase("")) {
                        mSearchInitiated = true;
                        String actualString = search.getText().toString().toLowerCase();
                        int istart = spstr.toString().toLowerCase().indexOf(actualString);
                        if (istart >= 0) {
                            BackgroundColorSpan highlightSpan = new BackgroundColorSpan(getContext().getResources().getColor(R.color.gray_light));
                            spstr.setSpan(highlightSpan, istart, actualString.length() + istart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        }
                    } else {
                        mSearchInitiated = false;

                    }


                    final Button btnShowmore = (Button) convertView.findViewById(R.id.btnShowmore);
                    docName.setText(spstr);
                    // The expanded state lives in the model, so it survives the list redrawing a
                    // row. Tapping the button flips it.
                    updateButtonText(btnShowmore, docName, documentModel, documentModel.mShowLess);
                    btnShowmore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updateButtonText(btnShowmore, docName, documentModel, !documentModel.mShowLess);
                        }
                    });

                }

            } catch (Exception e) {
                // An error while building a row is printed, and the row is returned as far as it
                // was built.
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Collapsed rows show at most 4 lines and expanded ones up to 400. The chosen state is
         * written back to the model so the next getView restores it.
         */
        private void updateButtonText(Button button, TextView textView, DocumentsModel dataModel, Boolean showLess) {
            if (showLess) {
                textView.setMaxLines(4);
                button.setText("Show More");
            } else {
                textView.setMaxLines(400);
                button.setText("Show Less");
            }
            dataModel.mShowLess = showLess;

        }


    }

}
