/*
 * Lets the user search conference abstracts and shows the matches in a list that refreshes on
 * every keystroke. The typed text goes to AbstractQuery, as a poster search or a title search
 * depending on the searchType extra, and the results replace the contents of one shared list that
 * the inner adapter renders. Each row shades the first match of the typed text in its title and
 * adds co-author and keyword lines when those contain it. It also colours the row by sub type from
 * the conference info. Tapping a row opens PresentationDetail for that abstract.
 */
package com.renviro.acnp2018.View;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renviro.acnp2018.DatabaseModel.AbstractsModel;
import com.renviro.acnp2018.DatabaseModel.ConfInfoModel;
import com.renviro.acnp2018.LandingPageActivity;
import com.renviro.acnp2018.R;
import com.renviro.acnp2018.Services.AbstractQuery;
import com.renviro.acnp2018.Services.ConfInfoQuery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SearchAbstracts extends AppCompatActivity {

    Toolbar actionBar;
    ListView listView;
    EditText search;
    TextView index;
    AbstractsAdapter adapter;
    /**
     * Shared by three parts: the watcher refills it, the adapter renders it, and the click
     * listener maps a position back to an abstract. It is assigned further down in onCreate than
     * where the watcher is registered.
     */
    List<AbstractsModel> data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.view_searchabstracts);

        /**
         * Display action bar w/o theme
         */
        actionBar = (Toolbar) findViewById(R.id.search_toolbar);
        actionBar.setTitle(getIntent().getStringExtra("title"));
        actionBar.setNavigationIcon(R.mipmap.ic_action_back);
        actionBar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // overridePendingTransition only animates a transition that was just requested, so
                // slideLeft has to come after finish.
                SearchAbstracts.this.finish();
                slideLeft();

            }
        });

        // Inflate a menu to be displayed in the toolbar
        actionBar.inflateMenu(R.menu.menu_item_home);
        actionBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The home item closes this screen and opens the landing page with the default
                // transition, not a slide.
                SearchAbstracts.this.finish();
                Intent intent = new Intent(SearchAbstracts.this, LandingPageActivity.class);
                startActivity(intent);

                return true;
            }
        });


        setSupportActionBar(actionBar);
        listView = (ListView) findViewById(R.id.abstracts_list);
        search = (EditText) findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                search.setCursorVisible(true);
                search.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing first means an empty field leaves the list empty, which brings up the
                // empty view with its prompt.
                data.clear();

                if (s.length() > 0) {

                    // Only a searchType of posters, in any letter case, runs the poster search;
                    // every other value searches titles.
                    if (getIntent().getStringExtra("searchType").equalsIgnoreCase("posters")) {
                        data.addAll(AbstractQuery.searchPosters(getBaseContext(), s.toString()));
                    } else {
                        data.addAll(AbstractQuery.searchTitles(getBaseContext(), s.toString()));
                    }

                }


                // The adapter was built over this same list, so notifying it is enough to redraw
                // the rows with the new results.
                adapter.notifyDataSetChanged();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        index = (TextView) findViewById(R.id.selectedIndex);

        // Load Data
        data = new ArrayList<>();
        adapter = new AbstractsAdapter(this, data);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                AbstractsModel abs = data.get(position);
                Intent intent = new Intent(getBaseContext(), PresentationDetail.class);
                // PresentationDetail reads these two extras to load and title the chosen abstract.
                intent.putExtra("abstractId", abs.getAbstract_id());
                intent.putExtra("submissionTitle", abs.getTitle());
                startActivity(intent);
                slideRight();
            }
        });

     /*
      * EmptyView is a view that should be displayed when the data set is empty
      * */
        listView.setEmptyView(findViewById(R.id.search_emptyView));

        // Reset placeholder text
        TextView emptyText = (TextView) findViewById(R.id.noResult);
        // The list stays empty until text is typed, so the empty view prompts for search criteria
        // instead of reporting no results.
        emptyText.setText(R.string.enter_search_criteria);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * When back button is pressed
     */

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so that the slide applies to this activity closing.
        slideLeft();
    }

    /**
     * Slide screen to the left when an activity is called
     */
    public void slideLeft() {
        // The incoming screen enters from the left while this one leaves to the right, as when
        // going back.
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Slide screen to the right when an activity is called
     */
    public void slideRight() {
        // The incoming screen enters from the right while this one leaves to the left, as when
        // moving forward.
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * AbstractsAdapter is the internal class that will help in rendering event titles
     */
    private class AbstractsAdapter extends ArrayAdapter<AbstractsModel> {

        /**
         * Read once when the adapter is built. Its sub-type colour map decides each row's
         * background.
         */
        protected ConfInfoModel confInfo;

        public AbstractsAdapter(Context context, List<AbstractsModel> objects) {
            // The resource id 0 is never used for inflation, because getView inflates
            // listitem_abstract itself.
            super(context, 0, objects);
            confInfo = ConfInfoQuery.getInfo(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder holder;
            // A new row is inflated and its four views are looked up once, then kept as a
            // ViewHolder tag so recycled rows skip the lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listitem_abstract, parent, false);

                holder = new ViewHolder();

                holder.title = (TextView) convertView.findViewById(R.id.submission_title);
                holder.date = (TextView) convertView.findViewById(R.id.submission_date);
                holder.subTypeLabel = (TextView) convertView.findViewById(R.id.subTypeLabel);
                holder.content = convertView.findViewById(R.id.content);


                convertView.setTag(holder);


            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            AbstractsModel abs = data.get(position);

            // Both branches set the label visibility, the background and the content margin
            // because rows are recycled. A row that last showed a sub-type label must have its
            // colour and offset removed.
            if (abs.getSub_type() != null && !abs.getSub_type().isEmpty()) {
                holder.subTypeLabel.setVisibility(View.VISIBLE);
                holder.subTypeLabel.setText(abs.getType());
                // The label shows getType(), but the colour is keyed by getSub_type(). A sub type
                // without a colour leaves the row plain.
                String color = confInfo.getSubTypeColors().get(abs.getSub_type());
                // The stored colour must be a string that Color.parseColor accepts, such as
                // #RRGGBB.
                convertView.setBackgroundColor(color == null ? Color.TRANSPARENT : Color.parseColor(color));

                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) holder.content.getLayoutParams();
                // getDimension returns pixels as a float, and the cast truncates it. Shifting the
                // content by the label width keeps the label from covering it.
                int subTypeLabelWidth = (int) getResources().getDimension(R.dimen.sub_type_width);
                rl.setMargins(subTypeLabelWidth, 0, 0, 0);
                holder.content.setLayoutParams(rl);

            } else {
                holder.subTypeLabel.setVisibility(View.GONE);
                convertView.setBackgroundColor(Color.TRANSPARENT);

                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) holder.content.getLayoutParams();
                rl.setMargins(0, 0, 0, 0);
                holder.content.setLayoutParams(rl);


            }


            // Read when the row is drawn, and lowercased but not trimmed, like the text passed to
            // the query. A trailing space therefore has to appear in the row for a highlight.
            String searchText = search.getText().toString().toLowerCase();
            SpannableString spannableString = new SpannableString(abs.getTitle().trim());

            // Poster numbers that are missing, empty, 0 or the literal (null) are not shown.
            // Sequence P12 with title Sleep gives P12  Sleep, with characters 0 to 3 in bold.
            if (abs.getType().equalsIgnoreCase("Poster") && abs.getPoster_seq() != null && !abs.getPoster_seq().equalsIgnoreCase("(null)") && !abs.getPoster_seq().equalsIgnoreCase("0") && !abs.getPoster_seq().isEmpty()) {
                spannableString = new SpannableString(abs.getPoster_seq() + "  " + abs.getTitle());
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, abs.getPoster_seq().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }


            // Only the first occurrence is shaded. Both sides are lowercased, so searching imag in
            // Brain Imaging finds index 6 and shades characters 6 to 10.
            int startIndex = spannableString.toString().toLowerCase().indexOf(searchText);
            if (startIndex >= 0) {
                spannableString.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.gray_light)), startIndex, startIndex + searchText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.title.setText(spannableString);

            /*
             * Append the co-authors when they match the search text
             */
            if (abs.getCo_authors().toLowerCase().contains(searchText)) {
                SpannableString coAuthorSpannableString = new SpannableString("\n" + "Co-Authors: " + abs.getCo_authors());
                coAuthorSpannableString.setSpan(new StyleSpan(Typeface.NORMAL), 0, coAuthorSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                coAuthorSpannableString.setSpan(new RelativeSizeSpan(0.8f), 0, coAuthorSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The index is searched in the whole appended line, label included. With auth
                // typed, it lands on the label at index 4, after the newline and Co-, rather than
                // in the names.
                startIndex = coAuthorSpannableString.toString().toLowerCase().indexOf(searchText);
                if (startIndex >= 0) {
                    coAuthorSpannableString.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.gray_light)), startIndex, startIndex + searchText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                }
                // TextUtils.concat keeps the spans of both parts, so the title highlight survives
                // the appended line.
                holder.title.setText(TextUtils.concat(holder.title.getText(), coAuthorSpannableString));
            }

            // Keywords are appended after any co-author line, so a title can gain up to two extra
            // lines.
            if (abs.getKeywords().toLowerCase().contains(searchText)) {
                SpannableString keywordsSpannableString = new SpannableString("\n" + "Keywords: " + abs.getKeywords());
                keywordsSpannableString.setSpan(new StyleSpan(Typeface.NORMAL), 0, keywordsSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                keywordsSpannableString.setSpan(new RelativeSizeSpan(0.8f), 0, keywordsSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                startIndex = keywordsSpannableString.toString().toLowerCase().indexOf(searchText);
                if (startIndex >= 0) {
                    keywordsSpannableString.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.gray_light)), startIndex, startIndex + searchText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                }
                holder.title.setText(TextUtils.concat(holder.title.getText(), keywordsSpannableString));
            }

            // A start of Monday 9:00 and an end of 10:30 give Mon 9:00 AM - 10:30 AM followed by
            // the type. With no start, the text begins with the dash.
            SimpleDateFormat dayTimeFormat = new SimpleDateFormat("EEE h:mm a");
            SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
            String dateValue = "";

            if (abs.getStartDate() != null) {
                dateValue += dayTimeFormat.format(abs.getStartDate());
            }

            if (abs.getEndDate() != null) {
                dateValue += " - " + timeFormat.format(abs.getEndDate());
            }
            // The type is always added, so a row with neither date shows a leading space followed
            // by the type.
            dateValue += " " + abs.getType();
            holder.date.setText(dateValue);

            return convertView;
        }
    }

    /**
     * Holds the four row views found when a row is first inflated, kept as the row's tag.
     */
    class ViewHolder {
        TextView title;
        TextView date;
        TextView subTypeLabel;
        View content;
    }
}
