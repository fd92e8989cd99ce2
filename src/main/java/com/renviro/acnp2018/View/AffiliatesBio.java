/*
 * Shows one affiliate's details. The name, job title, company and biography come from the
 * launching intent, while that person's submissions are queried from the local database by
 * affiliate id and the profile picture is fetched by URL. onCreate does all the loading in one
 * pass. The submission list gets a header row at position 0, which onItemClick skips and subtracts
 * before indexing affiliatesJoinList. Tapping a submission opens PresentationDetail with the
 * formatted date, time, room, type and poster number.
 */
package com.renviro.acnp2018.View;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renviro.acnp2018.Adapter.SubmissionArrayAdapter;
import com.renviro.acnp2018.DatabaseModel.AffiliatesJoinModel;
import com.renviro.acnp2018.LandingPageActivity;
import com.renviro.acnp2018.R;
import com.renviro.acnp2018.Services.AffiliatesJoinQuery;
import com.renviro.acnp2018.Util.Config;
import com.renviro.acnp2018.Util.DateTime;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class AffiliatesBio extends AppCompatActivity implements AdapterView.OnItemClickListener {
	
	private static final String TABLE_AFFILIATES = "affiliates";
	private static final String TABLE_ABSTRACTS = "abstracts";
    private static final String TABLE_PARTICIPANTS = "participants";

	Toolbar actionBar;
	TextView subTitle, company, bioTitle, bioDesc;
	LinearLayout bioLayout;
	ListView submissionList;
	ArrayList<AffiliatesJoinModel> affiliatesJoinList;
	SubmissionArrayAdapter submissionArrayAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_affiliates_info);

        actionBar = (Toolbar) findViewById(R.id.affiliates_bio_toolbar);
        actionBar.setTitle(getIntent().getStringExtra("title"));

		actionBar.setNavigationIcon(R.mipmap.ic_action_back);
		actionBar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				slideLeft();

			}

		});

		// The home menu item closes this screen and opens the landing page.
		actionBar.inflateMenu(R.menu.menu_item_home);
		actionBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				Intent intent = new Intent(AffiliatesBio.this, LandingPageActivity.class);
				startActivity(intent);
				return true;
			}
		});
		
        // set sub title
		subTitle = (TextView) findViewById(R.id.affiliates_titleName);
        subTitle.setText(getIntent().getStringExtra("subTitle"));
        
        company = (TextView) findViewById(R.id.affiliates_subTitleCompany);
        company.setText(getIntent().getStringExtra("company"));

        // set biography details
        bioLayout = (LinearLayout) findViewById(R.id.affiliates_bio);
        bioTitle = (TextView) findViewById(R.id.affiliates_bio_title);
        bioDesc = (TextView) findViewById(R.id.affiliates_bio_desc);
        
        // Expects a non-null biography extra; an empty one hides the whole biography block.
        String biography = getIntent().getStringExtra("biography");
        if(biography.isEmpty()) { //check for empty biography
        	bioLayout.setVisibility(View.GONE);
        	bioTitle.setVisibility(View.GONE);
        	bioDesc.setVisibility(View.GONE);
        }else {
            bioTitle.setText(R.string.bio_title);
            bioDesc.setText(biography);	
        }
        
        // This id is used in both the submission query and the picture URL, and defaults to 0 when
        // absent. The query joins the person to participants, abstracts and sessions by aff_id,
        // abstract_id and ssn_id and orders by date, then start time, so submissions read in time
        // order.
        int affId = getIntent().getIntExtra("affId", 0); // unique id

        // get submission 
        affiliatesJoinList = AffiliatesJoinQuery.getAffiliatesParticipantsDetails(this, "SELECT t2.role, t3.ssn_id, t3.abstract_id, t3.title, t3.type, t3.date, t3.start_time, t3.end_time, t3.poster_seq, t2.s_title, t3.room, t3.sub_type, t4.poster_ssn " +
                " FROM " + TABLE_AFFILIATES + " AS t1, " + TABLE_PARTICIPANTS + " AS t2, " + TABLE_ABSTRACTS + " AS t3, sessions as t4" +
                " WHERE t1.aff_id = t2.aff_id and t2.abstract_id = t3.abstract_id and t1.aff_id = " + affId + " and t4.ssn_id=t3.ssn_id" +
                " order by t3.date asc, t3.start_time asc");

        // submission list
        submissionList = (ListView) findViewById(R.id.submission_list);
        submissionList.setOnItemClickListener(this);
        // With no submissions the list is hidden. Otherwise the adapter is set and a header row is
        // added at position 0, which shifts every item position by one.
        if(affiliatesJoinList.isEmpty()) {
        	submissionList.setVisibility(View.GONE);
        }else {
            setSubmissionAdapter(affiliatesJoinList);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View h = inflater.inflate(R.layout.listview_section, submissionList, false);
            submissionList.addHeaderView(h);
        }
        
     // Init image loader
        if(!ImageLoader.getInstance().isInited()) {
        	ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
        	ImageLoader.getInstance().init(config);
        }
        ImageLoader imageLoader = ImageLoader.getInstance();	// Get singleton instance
        // image url - to download
        ImageView listImage = (ImageView) findViewById(R.id.list_image);
        Config config = Config.getInstance(this);
        // The picture URL is the configured API base and path plus a query string carrying the
        // association id, the API key and this affiliate id.
        String imgUrl = config.apiUrl + config.profilePicture + String.format("?assoc_id=%s&api_key=%s&aff_id=%s",  config.assocId, config.apiKey, affId);
        imageLoader.displayImage(imgUrl, listImage);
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
	
	public void slideRight() {
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	public void setSubmissionAdapter(ArrayList<AffiliatesJoinModel> arrayList) {
		// The adapter is built only once; a later call only notifies it, relying on the adapter
		// already holding the list.
		if (submissionArrayAdapter == null) {
			submissionArrayAdapter = new SubmissionArrayAdapter(this, android.R.layout.simple_list_item_1, arrayList);
			submissionList.setAdapter(submissionArrayAdapter);
		} else {
			submissionArrayAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Position 0 is the header row, not a submission.
		if(position == 0) //skip clicks effect on select label
			return;
		
		// Subtracting 1 maps the list position back to an index in affiliatesJoinList.
		AffiliatesJoinModel item = affiliatesJoinList.get((position - 1)); // get item value
		
		//get time
        String start = DateTime.formatTime(item.getStartTime()); // format time
        String end = DateTime.formatTime(item.getEndTime()); // format time
        String dateStart = DateTime.formatDateDay(item.getDate()); //date
        // Joins the formatted day with the start and end times as 'day start - end'.
        String time = dateStart + " " + start + " - " + end; //concatenate str
        String type = item.getType(); //session type
        String date = item.getDate(); //date
        String room = item.getRoom(); //room
        String dateTitle = DateTime.formatDate(date); //format start date
    	String formatedStartDate = DateTime.capitalizeDate(dateTitle); //capitalize date
    	int abstractId = item.getAbstract_id();
		String title = item.getTitle();
		String posterNum = item.getPoster_seq();
    	// The poster number prefixes the title with a middle-dot separator only when it is
    	// non-null, non-empty and not the text '(null)'. For poster 12 and title X the result is
    	// '12  ·  X'.
    	String posterSeq = "";
        	if(posterNum != null && !posterNum.contains("(null)") && !TextUtils.isEmpty(posterNum))
        			posterSeq = posterNum + "  \u00B7  "; // poster
        	
    	Intent detailsIntent = new Intent(this, PresentationDetail.class);
    	detailsIntent.putExtra("title", item.getTitle());
		// The subtitle's second line is the room and the type, separated by a middle dot.
		detailsIntent.putExtra("subTitle", time + "\n" + room + "  \u00B7  " + type);
		detailsIntent.putExtra("submissionTitle", posterSeq + title);
		detailsIntent.putExtra("date", formatedStartDate);
		detailsIntent.putExtra("abstractId", abstractId);
        detailsIntent.putExtra("ssnId", item.getSsn_id());
		startActivity(detailsIntent);
		slideRight();		
		
	}

}
