package com.renviro.acnp2018.View;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renviro.acnp2018.Adapter.TravelAwardeesArrayAdapter;
import com.renviro.acnp2018.DatabaseModel.TravelAwardeesModel;
import com.renviro.acnp2018.R;
import com.renviro.acnp2018.Services.TravelAwardeesQuery;
import com.renviro.acnp2018.Util.Affiliate;
import com.renviro.acnp2018.Util.Section;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists travel awardees grouped under section letters taken from each last name. Typing in the
 * search field filters the list by first name, last name, job title or company.
 */
public class TravelAwardees extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener {

    private static final String TABLE_TRAVELAWARDEES = "travel_awardees";
    private static final String TABLE_AFFILIATES = "affiliates";
    Toolbar actionBar;
    ListView affiliates;
    EditText search;
    TextView index;
    boolean cancel = false;
    View focusView = null;

    //Stores the retrieved search item.
    String searchItem;
    String queryAffiliates;
    //Will hold retrieved travel awardee details
    ArrayList<TravelAwardeesModel> travelAwardeesList;
    //Used to add search results
    ArrayList<TravelAwardeesModel> travelAwardeesArray = new ArrayList<>();
    //Will hold full data and letter section.
    ArrayList<Affiliate> itemSection = new ArrayList<>();
    //ArrayAdapters to display data
    TravelAwardeesArrayAdapter travelAwardeesAdapter;

    //Fired off when the activity is created
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.listview_affiliates);

        /**
         * Display action bar w/o theme
         */
        actionBar = (Toolbar) findViewById(R.id.affiliates_toolbar);
        actionBar.setTitle(getIntent().getStringExtra("title"));
        actionBar.setNavigationIcon(R.mipmap.ic_action_back);
        actionBar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
                slideLeft();
            }
        });

        /**
         * ListView
         */
        affiliates = (ListView) findViewById(R.id.affiliates_list);
        affiliates.setOnItemClickListener(this);

        /**
         * Search (EditText)
         */
        // Register to be notified about EditText text changes, used to filter the list using the given input
        search = (EditText) findViewById(R.id.search);
        search.addTextChangedListener(this);
        index = (TextView) findViewById(R.id.selectedIndex);

        // Any change in scroll state hides the soft keyboard.
        affiliates.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {


                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(TravelAwardees.this.search.getWindowToken(), 0);
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }


        });

        /*
        * EmptyView is a view that should be displayed when the data set is empty
        * */
        affiliates.setEmptyView(findViewById(R.id.affiliates_emptyView));

    }
    //End of onCreate method

    /**
     * Load travel awardees from the local database
     */
    private void loadData() {

        // The left join keeps awardees that have no affiliates row. For those, is_speaker comes
        // back null.
        queryAffiliates = "select TA.aff_id, TA.fname, TA.lname, TA.jtitle, TA.company, TA.email, TA.desig, TA.biography, AF.is_speaker from travel_awardees TA left join affiliates AF ON AF.aff_id = TA.aff_id order by TA.lname";
        travelAwardeesList = TravelAwardeesQuery.getTravelAwardeesDetails(this, queryAffiliates);

        // A null result is treated as a failed read, and the current list is left as it is.
        if (travelAwardeesList != null) {
            setAffiliatesAdapter(travelAwardeesList);

        } else {
            Toast.makeText(this, "Failed to Retrieve Data, Retry", Toast.LENGTH_SHORT).show();
        }
    }
    //End of loadData method.

    @Override
    protected void onPause() {
        super.onPause();

        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow(search.getWindowToken(), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        // Data is reloaded each time the screen becomes visible, including on return from the bio
        // screen. The reload shows the full list even if search text is present.
        super.onStart();
        /******************************************
         * Grab data from the database
         ******************************************/
        loadData();
    }

    /**
     * When back button is pressed
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        slideLeft();
    }

    /**
     * Methods will be fired off to handle the listing of awardees when a user is typing search criteria
     */
    //Fired when the text within the text field changes
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    //Fired right before the text is changed
    @Override
    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {
        search.setCursorVisible(true);
        search.setError(null);
    }

    //Fired after the search criteria is typed
    @Override
    public void afterTextChanged(Editable s) {
        // The results list is cleared first so the results of each keystroke start empty.
        travelAwardeesArray.clear();
        // Search item
        searchItem = search.getText().toString().trim();
        // Ensure that there is actual text in the list before filtering
        if (travelAwardeesList.size() > 0 && searchItem.length() > 0) {

            for (TravelAwardeesModel awardee : travelAwardeesList) {

                // Every field read here must be non-null, or toLowerCase() throws.
                String fName = awardee.getFname().toLowerCase();
                String lName = awardee.getLname().toLowerCase();
                String jTitle = awardee.getJtitle().toLowerCase();
                String company = awardee.getCompany().toLowerCase();
                int count = 0;

                // This will loop through the original data,
                // and add any item that contains the text being inputed to the list for display
                // contains() will not do for multiple words

                if (fName.contains(searchItem.toLowerCase())
                        || lName.contains(searchItem.toLowerCase())
                        || jTitle.contains(searchItem.toLowerCase())
                        || company.contains(searchItem.toLowerCase())
                        ) {
                    // If the whole query is found in any one field, the awardee matches outright.
                    travelAwardeesArray.add(awardee);

                } else {

                    String delims = " ";
                    // Splitting is on single spaces, so repeated spaces produce empty words.
                    // contains("") is always true, so an empty word counts as a match.
                    String[] words = searchItem.split(delims);

                    // loop through the array of word called words
                    for (String word : words) {
                        if (fName.contains(word.toLowerCase())) {
                            count++;
                            // continue counts each word at most once, however many fields contain
                            // it.
                            continue;
                        }
                        if (lName.contains(word.toLowerCase())) {
                            count++;
                            continue;
                        }
                        if (jTitle.contains(word.toLowerCase())) {
                            count++;
                            continue;
                        }
                        if (company.contains(word.toLowerCase())) {
                            count++;
                            continue;
                        }

                    }

                    // if number of word matches our initial array count then we have a match
                    if (count >= words.length) {
                        travelAwardeesArray.add(awardee);

                    }
                }
            }
            //End of for in loop

            // Set the new data in the UI
            setAffiliatesAdapter(travelAwardeesArray);

        } else {
            travelAwardeesArray.clear();
            setAffiliatesAdapter(travelAwardeesList);
        }

    }
    //End of afterTextChanged method.

    /**
     * The method will be called to add the data to the adapter and to display the section letter between the data
     */
    //Method that sets the given adapter datasource and displays the provided array
    public void setAffiliatesAdapter(ArrayList<TravelAwardeesModel> travelAwardeesArray) {
        // itemSection is the list the adapter holds, so it is rebuilt in place and the adapter is
        // only notified.
        itemSection.clear();

        if (travelAwardeesArray != null && travelAwardeesArray.size() != 0) {

            // This sorts the list passed in, in place, whether that is the full list or the
            // filtered one. Grouping needs entries that share an initial to end up next to each
            // other.
            Collections.sort(travelAwardeesArray);
            // ' ' marks that no section has been emitted yet. charAt(0) requires every last name
            // to be non-empty.
            char previousLetter = ' ', letter;
            // loop through the array of awardee objects
            for (int i = 0; i < travelAwardeesArray.size(); i++) {
                // Current item
                TravelAwardeesModel item = travelAwardeesArray.get(i);
                // Get first letter of the last name
                letter = item.getLname().toUpperCase().charAt(0);

                // Check to see if no letter has been displayed.
                if (previousLetter != ' ') {
                    // Check to see if current letter is equal to previous letter loop
                    if (previousLetter != letter) {
                        // Create a section class
                        Section sect = new Section();
                        // Set the first letter as section title
                        sect.setSection(letter);
                        // Add the object to the array list
                        itemSection.add(sect);
                    }

                } else {
                    // Create a section class
                    Section obj = new Section();
                    // Add the first letter to the section header
                    obj.setSection(letter);
                    // Add the object to the array list
                    itemSection.add(obj);
                }
                // Add the object to the array list
                itemSection.add(item);
                // Assign current first letter as previous character
                previousLetter = letter;
            }

        } else {
            // Display no results, when something was searched, and then set cancel to true
            if (!TextUtils.isEmpty(searchItem)) search.setError("No! Word that matches '" + searchItem + "'");
            // With no results, itemSection stays empty, so the empty view shows and the search
            // field carries the error when text was searched.
            focusView = search;
            cancel = true;
        }

        // Set as the initial array list
        if (travelAwardeesAdapter == null) {
            // The adapter is created once. Later calls only notify it, because it keeps a
            // reference to itemSection.
            travelAwardeesAdapter = new TravelAwardeesArrayAdapter(this, android.R.layout.simple_list_item_1,
                    itemSection);
            affiliates.setAdapter(travelAwardeesAdapter);
        } else {
            travelAwardeesAdapter.notifyDataSetChanged();
        }

    }
    //End of setAffiliatesAdapter method.

    /**
     * Slide screen to the left when an activity is called
     */
    public void slideLeft() {
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    //End of slideLeft method.

    /**
     * Slide screen to the right when an activity is called
     */
    public void slideRight() {
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
    //End of slideRight method.

    /**
     * Fired off when an item from the list is clicked
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow(search.getWindowToken(), 0);

        // position indexes itemSection, which mixes section headers and awardees.
        Affiliate obj = itemSection.get(position);
        int affId = 0;
        String title;
        String subTitle;
        String company;
        String biography;

        // The row kind is decided by the simple class name of the view's tag. Renaming
        // "ViewHolderItem" in the adapter would send every tap to the section branch.
        if (view.getTag().getClass().getSimpleName().equals("ViewHolderItem")) {

            TravelAwardeesModel travelAwardees = (TravelAwardeesModel) obj;

            affId = travelAwardees.getAff_id();
            title = travelAwardees.getLname() + ", " + travelAwardees.getFname();
            subTitle = travelAwardees.getJtitle();
            company = travelAwardees.getCompany();
            biography = travelAwardees.getBiography();

            Intent intent = new Intent(TravelAwardees.this, AffiliatesBio.class);
            intent.putExtra("affId", affId);
            intent.putExtra("title", title);
            intent.putExtra("subTitle", subTitle);
            intent.putExtra("company", company);
            intent.putExtra("biography", biography);
            startActivity(intent);
            slideRight();
        } else {

            Section section = (Section) obj;
            // Tapping a section header only shows its letter.
            Toast.makeText(TravelAwardees.this, String.valueOf(section.getSection()), Toast.LENGTH_SHORT).show();
        }
    }
}
