/*
 * Shows a searchable, letter-sectioned list of affiliates (speakers or attendees, chosen by the
 * toolbar title) and opens a detail screen for a tapped person. onStart checks connectivity and
 * login state, then either loads rows at once or shows the login dialog, whose listener loads them
 * on success. loadData fills affiliatesList from the database, and each change to the search box
 * filters that list into affiliatesArray. Both paths feed setAffiliatesAdapter, which rebuilds
 * itemSection, the shared list of headers and people that the adapter and onItemClick index into.
 */
package com.renviro.acnp2018.View;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renviro.acnp2018.Adapter.AffiliatesArrayAdapter;
import com.renviro.acnp2018.DatabaseModel.AffiliatesModel;
import com.renviro.acnp2018.R;
import com.renviro.acnp2018.Services.AffiliateQuery;
import com.renviro.acnp2018.Util.Affiliate;
import com.renviro.acnp2018.Util.CommonUtils;
import com.renviro.acnp2018.Util.Network;
import com.renviro.acnp2018.Util.Section;

import java.util.ArrayList;
import java.util.Collections;

public class Affiliates extends LoginRequiredActivity implements TextWatcher, AdapterView.OnItemClickListener {
    EditText search;
    String searchItem, queryAffiliates;
    ListView affiliates;
    TextView index;
    Toolbar actionBar;
    /**
     * Full result of the last query; null until loadData runs, and also null when the query
     * failed. Filtering falls back to it when the search box is blank.
     */
    ArrayList<AffiliatesModel> affiliatesList;
    AffiliatesArrayAdapter affiliatesAdapter;
    boolean cancel = false;
    View focusView = null;
    boolean loginFlag = false;
    /**
     * Reused buffer for search matches; it is cleared at the start of every text change.
     */
    ArrayList<AffiliatesModel> affiliatesArray = new ArrayList<AffiliatesModel>();
    /**
     * Rows actually shown: Section header entries interleaved with AffiliatesModel entries, so
     * positions in this list match adapter positions.
     */
    ArrayList<Affiliate> itemSection = new ArrayList<Affiliate>();

    private static final String TABLE_AFFILIATES = "affiliates";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_affiliates);

        actionBar = (Toolbar) findViewById(R.id.affiliates_toolbar);
        actionBar.setTitle(getIntent().getStringExtra("title"));
        // Decides whether a login dialog is shown when login is required; when false, the list
        // loads without login.
        loginFlag = getIntent().getBooleanExtra("flag", false);

        actionBar.setNavigationIcon(R.mipmap.ic_action_back);
        actionBar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                slideLeft();

            }

        });

        affiliates = (ListView) findViewById(R.id.affiliates_list);
        search = (EditText) findViewById(R.id.search);
        search.addTextChangedListener(this);
        index = (TextView) findViewById(R.id.selectedIndex);
        affiliates.setOnItemClickListener(this);
        // Any change in scroll state hides the soft keyboard so it does not cover the list while
        // scrolling.
        affiliates.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // set empty view
        affiliates.setEmptyView(findViewById(R.id.affiliates_emptyView));

        // Invoked after a successful login, so when the dialog was shown the list loads only at
        // that point.
        loginListener = new LoginListener() {

            @Override
            public void onSuccess() {
                loadData();
            }
        };

    }

    private void loadData() {
        // One screen serves both speakers and attendees. The title passed in by the caller picks
        // the filter column, and any title other than the speakers string means attendees. Both
        // queries order by last name.
        if (actionBar.getTitle().equals(getResources().getString(R.string.speakers)))
            queryAffiliates = "SELECT * FROM " + TABLE_AFFILIATES + " where is_speaker=1 order by lname";
        else
            queryAffiliates = "SELECT * FROM " + TABLE_AFFILIATES + " where is_attendee=1 order by lname";

        affiliatesList = AffiliateQuery.getAffiliatesDetails(this, queryAffiliates);

        // A null result counts as a failed retrieval; the list already on screen is left
        // unchanged.
        if (affiliatesList != null) {
            setAffiliatesAdapter(affiliatesList);
        } else {
            Toast.makeText(this, "Failed to Retrieve Data, Retry", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Without a connection the activity closes after the toast instead of loading.
        if (Network.networkState(this)) {
            // onStart runs again on each return to this screen, so the query repeats and the list
            // is rebuilt each time.
            if (config.affliate_requires_login && !CommonUtils.isLoggedIn(this)) {
                if (loginFlag) {
                    showLoginDialog();
                } else {
                    loadData(); // load data anyway
                }
            } else {
                loadData();
            }
        } else {
            Toast.makeText(this, "No! Internet Connection. Please connect to an active internet connection and try again.", Toast.LENGTH_LONG).show();
            this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        slideLeft();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        search.setCursorVisible(true);
        search.setError(null);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        affiliatesArray.clear();
        searchItem = search.getText().toString().trim();
        // An empty search, or no loaded data, skips filtering and shows the full list again.
        if (affiliatesList != null && affiliatesList.size() > 0 && searchItem.length() > 0) {
            for (AffiliatesModel data : affiliatesList) {
                String fname = data.getFname().toLowerCase();
                String lname = data.getLname().toLowerCase();
                String jobTitle = data.getJtitle().toLowerCase();
                String company = data.getCompany().toLowerCase();

                // A match on the whole phrase in any of the four lowercased fields includes the
                // row at once.
                if (fname.contains(searchItem.toLowerCase()) || lname.contains(searchItem.toLowerCase())
                        || jobTitle.contains(searchItem.toLowerCase()) || company.contains(searchItem.toLowerCase())) {
                    affiliatesArray.add(data);
                } else { //check for multiple words
                    // Otherwise each space-separated word must be found in at least one field. For
                    // 'smith nurse' against last name 'smith' and job title 'nurse practitioner',
                    // no field holds the whole phrase, but both words hit, so n = 2 equals the 2
                    // words and the row is kept. An empty token from doubled spaces is contained
                    // in any string, so it also counts.
                    int n = 0;
                    for (String string : searchItem.split(" ")) {
                        if (fname.contains(string.toLowerCase())) {
                            n++;
                        } else if (lname.contains(string.toLowerCase())) {
                            n++;
                        } else if (jobTitle.contains(string.toLowerCase())) {
                            n++;
                        } else if (company.contains(string.toLowerCase())) {
                            n++;
                        }
                    }

                    if (n >= searchItem.split(" ").length) {
                        affiliatesArray.add(data);
                    }
                }
            }
            setAffiliatesAdapter(affiliatesArray);
        } else {
            affiliatesArray.clear();
            setAffiliatesAdapter(affiliatesList);
        }
    }

    public void setAffiliatesAdapter(ArrayList<AffiliatesModel> list) {
        // itemSection is rebuilt from scratch on every call.
        itemSection.clear();
        if (list != null && list.size() != 0) {
            // Sorts the passed list in place, so affiliatesList or affiliatesArray itself is left
            // in the comparator's order.
            Collections.sort(list); // sort by indexing
            // A space means no header has been written yet, so the first row always gets one.
            char lastFirstChar = ' '; // set indexing
            for (int x = 0; x < list.size(); x++) {
                AffiliatesModel af = list.get(x);
                char firstChar = af.getLname().toUpperCase().charAt(0);
                // A header goes in before any row whose uppercased last-name initial differs from
                // the previous row's. Last names Adams, Allen, brown give A, Adams, Allen, B,
                // brown.
                if (lastFirstChar != ' ') {
                    if (lastFirstChar != firstChar) {
                        Section section = new Section();
                        section.setSection(firstChar);
                        itemSection.add(section);
                    }
                } else {
                    Section section = new Section();
                    section.setSection(firstChar);
                    itemSection.add(section);
                }
                itemSection.add(af);
                lastFirstChar = firstChar;
            }
        } else {
            // An empty or null list leaves itemSection empty, so the list shows its empty view and
            // the search box shows the unmatched text as an error.
            search.setError("No! Word that matches '" + searchItem + "'");
            focusView = search;
            cancel = true;
        }
        // The adapter is built once over itemSection; later calls refill that same list and only
        // notify the adapter.
        if (affiliatesAdapter == null) {
            affiliatesAdapter = new AffiliatesArrayAdapter(this, android.R.layout.simple_list_item_1, itemSection);
            affiliates.setAdapter(affiliatesAdapter);
        } else {
            affiliatesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void slideLeft() {
        // Called right after finish or back so the closing transition slides to the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void slideRight() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(search.getWindowToken(), 0);

        // The position indexes itemSection directly, since that list holds both headers and
        // people.
        Affiliate itemValue = itemSection.get(position); // get item value

        // The class of the row's view holder tells people rows from header rows; only people rows
        // are cast to AffiliatesModel.
        if (view.getTag().getClass().getSimpleName().equals("ViewHolderItem")) {
            AffiliatesModel item = (AffiliatesModel) itemValue;

            // get item value
            int affId = item.getAff_id();
            // AffiliatesBio reads these extras; the title is shown as 'Lname, Fname'.
            String title = item.getLname() + ", " + item.getFname();
            String jtitle = item.getJtitle();
            String company = item.getCompany();
            String biography = item.getBiography();

            Intent detailsIntent = new Intent(this, AffiliatesBio.class);
            detailsIntent.putExtra("affId", affId);
            detailsIntent.putExtra("title", title);
            detailsIntent.putExtra("subTitle", jtitle);
            detailsIntent.putExtra("company", company);
            detailsIntent.putExtra("biography", biography);
            startActivity(detailsIntent);
            slideRight();
        } else {
            Section sectionItem = (Section) itemValue;
            // Tapping a header only shows its letter.
            Toast.makeText(this, String.valueOf(sectionItem.getSection()), Toast.LENGTH_SHORT).show();
        }
    }
}
