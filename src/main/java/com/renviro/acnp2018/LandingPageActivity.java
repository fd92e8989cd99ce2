/*
 * Builds the app's home screen: a grid of menu tiles that open other screens, web pages, file
 * downloads or dialogs, plus a refresh button that starts hidden. onCreate records the network
 * state once, opens the local database and attaches an adapter that displays the shared menuItems
 * list. Each onResume starts the notification check and the data-version check, then rebuilds the
 * tiles from Config flags and login state. The version check calls getDataVersion on a background
 * thread and shows the refresh button when the server's version is higher than the stored one.
 * Poster votes and feedback are posted to the API from text-field dialogs.
 */
package com.renviro.acnp2018;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renviro.acnp2018.Api.NotificationManager;
import com.renviro.acnp2018.Api.NotificationModel;
import com.renviro.acnp2018.Database.DataBaseManager;
import com.renviro.acnp2018.Http.HttpModel;
import com.renviro.acnp2018.Services.AbstractQuery;
import com.renviro.acnp2018.Services.AffiliateQuery;
import com.renviro.acnp2018.Services.ConfInfoQuery;
import com.renviro.acnp2018.Services.ParticipantsQuery;
import com.renviro.acnp2018.Services.SessionQuery;
import com.renviro.acnp2018.Services.TravelAwardeesQuery;
import com.renviro.acnp2018.Util.CommonUtils;
import com.renviro.acnp2018.Util.Config;
import com.renviro.acnp2018.Util.FAB;
import com.renviro.acnp2018.Util.Network;
import com.renviro.acnp2018.Util.PreferenceStore;
import com.renviro.acnp2018.Util.Schedule;
import com.renviro.acnp2018.View.Affiliates;
import com.renviro.acnp2018.View.BaseActivity;
import com.renviro.acnp2018.View.EPosters;
import com.renviro.acnp2018.View.GeneralInfo;
import com.renviro.acnp2018.View.HappeningNow;
import com.renviro.acnp2018.View.MySchedule;
import com.renviro.acnp2018.View.Notes;
import com.renviro.acnp2018.View.Notifications;
import com.renviro.acnp2018.View.ScheduleList;
import com.renviro.acnp2018.View.Schedules;
import com.renviro.acnp2018.View.Search;
import com.renviro.acnp2018.View.TravelAwardees;
import com.renviro.acnp2018.View.WebViewer;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Home activity. Tile clicks go through GridMenuItem callbacks, and the network-dependent tiles
 * and startUpServices all read networkConnect.
 */
public class LandingPageActivity extends BaseActivity {

	/**
	 * Created and opened in initializeDatabase. This class only holds the reference.
	 */
	DataBaseManager dataBaseManager;
	/**
	 * Assigned when the refresh button is tapped and dismissed in onPostExecute of the task that
	 * tap starts.
	 */
	ProgressDialog dialog;
    GridView gridView;
    /**
     * The same list object the GridAdapter displays. loadMenuItems clears and refills it, then
     * notifies the adapter, so the grid follows its contents.
     */
    List<GridMenuItem> menuItems;
    /**
     * Stays hidden until startUpServices finds a newer server data version, and is hidden again
     * after a refresh saves that version.
     */
    FAB refresh;
	/**
	 * Set only in onCreate. Later checks by the maps, abstracts, Facebook and Twitter tiles and by
	 * startUpServices use this value even if connectivity changes afterwards.
	 */
	Boolean networkConnect;
    /**
     * Holds the API URLs, ids, key and menu flags that loadMenuItems and the request methods read.
     */
    Config config;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing_page);
		// Must be set before noNetworkConnected, which reads it to decide whether to show the
		// offline toast.
		networkConnect = Network.networkState(this);
		noNetworkConnected();
		// Any SQLException rethrown here ends onCreate before the grid is set up.
		initializeDatabase();
        // onResume, which always follows onCreate, calls loadMenuItems, and that reads this
        // field's flags, so it must be assigned here.
        config = Config.getInstance(this);

        gridView = (GridView)findViewById(R.id.gridView);
        menuItems = new ArrayList<>();
        // The adapter is given the empty list now. Tiles appear once onResume calls loadMenuItems.
        gridView.setAdapter(new GridAdapter(this, menuItems));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GridMenuItem menuItem = menuItems.get(position);
                // The tile at the tapped position handles the click itself through the callback it
                // was built with.
                menuItem.getCallback().onClick(menuItem);
            }
        });

        // Floating button with the refresh icon, red, anchored to the bottom end corner with small
        // margins.
        refresh = new FAB.Builder(this)
                .withDrawable(getResources().getDrawable(R.mipmap.ic_action_refresh))
                .withButtonColor(Color.RED)
                .withGravity(Gravity.BOTTOM | Gravity.END)
                .withMargins(0, 0, 8, 8)
                .create();
        refresh.setVisibility(View.GONE);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Indeterminate progress dialog kept in the field so that onPostExecute can
                // dismiss it.
                dialog = ProgressDialog.show(LandingPageActivity.this, "", "Refreshing. Please wait...", true);
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        int localVersion = PreferenceStore.getDataVersion(LandingPageActivity.this);
                        // The version is fetched again on tap rather than reusing startUpServices'
                        // result. For example, with 3 stored and 4 on the server, all six
                        // retrievals start, 4 is saved and the button is hidden. If the server
                        // still returns 3, or -1 on failure, nothing is fetched and only the
                        // dialog is dismissed.
                        int currentVersion = getDataVersion();

                        if (currentVersion > localVersion) {
                            AbstractQuery.retrieveAbstractsAsync(LandingPageActivity.this);
                            AffiliateQuery.retrieveAffiliatesAsync(LandingPageActivity.this);
                            TravelAwardeesQuery.retrieveTravelAwardeesAsync(LandingPageActivity.this);
                            SessionQuery.retrieveSessionsAsync(LandingPageActivity.this);
                            ParticipantsQuery.retrieveParticipantsAsync(LandingPageActivity.this);
                            ConfInfoQuery.retrieveInfoAsync(LandingPageActivity.this);
                            // Saving the new version means the next startUpServices check compares
                            // equal and leaves the button hidden.
                            PreferenceStore.saveDataVersion(LandingPageActivity.this,currentVersion);
                            // doInBackground runs on a worker thread, so the view change is posted
                            // to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refresh.setVisibility(View.GONE);
                                }
                            });
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog is dismissed only if it is still showing, so a dialog
                                // that has already been closed is not dismissed again.
                                if (dialog.isShowing()){
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                }.execute();
            }
        });
    }

    /**
     * Builds a fresh tile for every possible entry on each call, then adds only those allowed by
     * Config and login state. Called from onResume and after logout.
     */
    public void loadMenuItems() {

        GridMenuItem schedule = new GridMenuItem(this, getString(R.string.schedule), R.mipmap.landing_program2, new GridMenuCallback() {
            @Override
            public void onClick(GridMenuItem item) {
                Intent intent = new Intent(LandingPageActivity.this, Schedules.class);
                // getText returns the label in its original case. The tile itself shows it
                // upper-cased.
                intent.putExtra("title", item.getText());
                startActivity(intent);
                slideRight();
            }
        });

        GridMenuItem search = new GridMenuItem(this, getString(R.string.search), R.mipmap.landing_search, new GridMenuCallback() {
            @Override
            public void onClick(GridMenuItem item) {
                Intent intent = new Intent(getBaseContext(), Search.class);
                intent.putExtra("title", item.getText());
                startActivity(intent);
                slideRight();
            }
        });

        GridMenuItem happeningNow = new GridMenuItem(this, getString(R.string.happening_now), R.mipmap.landing_on_now, new GridMenuCallback() {
            @Override
            public void onClick(GridMenuItem item) {
                Intent intent = new Intent(LandingPageActivity.this, HappeningNow.class);
                intent.putExtra("title", item.getText());
                startActivity(intent);
                slideRight();
            }
        });

        GridMenuItem attendees = new GridMenuItem(this, getString(R.string.attendees), R.mipmap.landing_attendees, new GridMenuCallback() {
            @Override
            public void onClick(GridMenuItem item) {
                Intent intent = new Intent(LandingPageActivity.this, Affiliates.class);
                // The attendees and speakers tiles both open Affiliates with flag true and differ
                // only in the title extra.
                intent.putExtra("flag", true);
                intent.putExtra("title", item.getText());
                startActivity(intent);
                slideRight();
            }
        });

        GridMenuItem travel = new GridMenuItem(this, getString(R.string.travel), R.mipmap.landing_travel, new GridMenuCallback() {
            @Override
            public void onClick(GridMenuItem item) {
                Intent intent = new Intent(LandingPageActivity.this, TravelAwardees.class);
                intent.putExtra("title", item.getText());
                startActivity(intent);
                slideRight();
            }
        });

        GridMenuItem mySchedule = new GridMenuItem(this, getString(R.string.my_schedule), R.mipmap.landing_my_schedules2, new GridMenuCallback() {
            @Override
            public void onClick(GridMenuItem item) {
                Intent intent = new Intent(LandingPageActivity.this, MySchedule.class);
                intent.putExtra("title", item.getText());
                startActivity(intent);
                slideRight();
            }
        });

        GridMenuItem speakers = new GridMenuItem(this, getString(R.string.speakers), R.mipmap.landing_speakers, new GridMenuCallback() {
            @Override
            public void onClick(GridMenuItem item) {
                Intent intent = new Intent(LandingPageActivity.this, Affiliates.class);
                intent.putExtra("flag", true);
                intent.putExtra("title", item.getText());
                startActivity(intent);
                slideRight();
            }
        });

        GridMenuItem posters = new GridMenuItem(this, getString(R.string.posters), R.mipmap.landing_posters, new GridMenuCallback() {
            @Override
            public void onClick(GridMenuItem item) {
                // Unlike most tiles, this one calls no slideRight after starting the activity, so
                // the default transition is used.
                Intent intent = new Intent(LandingPageActivity.this, ScheduleList.class);
                intent.putExtra("title", item.getText());
                startActivity(intent);
            }
        });

        GridMenuItem notes = new GridMenuItem(this, getString(R.string.notes), R.mipmap.landing_notes, new GridMenuCallback() {
            @Override
            public void onClick(GridMenuItem item) {
                Intent intent = new Intent(LandingPageActivity.this, Notes.class);
                intent.putExtra("title", item.getText());
                startActivity(intent);
                slideRight();
            }
        });

        GridMenuItem notifications = new GridMenuItem(this, getString(R.string.notifications), R.mipmap.landing_notifications, new GridMenuCallback() {
            @Override
            public void onClick(GridMenuItem item) {
                Intent intent = new Intent(LandingPageActivity.this, Notifications.class);
                intent.putExtra("title", item.getText());
                startActivity(intent);
                slideRight();
            }
        });

        GridMenuItem about = new GridMenuItem(this, getString(R.string.info), R.mipmap.landing_general_info, new GridMenuCallback() {
            @Override
            public void onClick(GridMenuItem item) {
                Intent intent = new Intent(LandingPageActivity.this, GeneralInfo.class);
                intent.putExtra("title", item.getText());
                startActivity(intent);
                slideRight();
            }
        });

        GridMenuItem maps = new GridMenuItem(this, getString(R.string.maps), R.mipmap.landing_maps, new GridMenuCallback() {
            @Override
            public void onClick(GridMenuItem item) {
                if (networkConnect) {
                    // The map URL is apiUrl plus mapUrl with assoc_id and conf_id as query
                    // parameters. The local file name is the absolute hash of the tile label, for
                    // example "ab" gives 97*31+98 = 3105. Only this download passes true as the
                    // third argument.
                    downloadFile(config.apiUrl + config.mapUrl + "?assoc_id=" + Config.getInstance(LandingPageActivity.this).assocId + "&conf_id=" + Config.getInstance(LandingPageActivity.this).confId, "" + Math.abs(item.getText().hashCode()), true);
                } else {
                    noNetworkConnected();
                }
            }
        });

        GridMenuItem eposters = new GridMenuItem(this, getString(R.string.eposters), R.mipmap.landing_eposters2, new GridMenuCallback() {
            @Override
            public void onClick(GridMenuItem item) {
                Intent intent = new Intent(LandingPageActivity.this, EPosters.class);
                intent.putExtra("title", item.getText());
                startActivity(intent);
                slideRight();
            }
        });

        GridMenuItem facebook = new GridMenuItem(this, getString(R.string.facebook), R.mipmap.facebook, new GridMenuCallback() {
                @Override
                public void onClick(GridMenuItem item) {
                    if (networkConnect) {
                        Intent intent = new Intent(LandingPageActivity.this,WebViewer.class);
                        // The title extra is a fixed string rather than the tile label. The page
                        // URL comes from config.
                        intent.putExtra("title", "Facebook");
                        intent.putExtra("url", config.facebook_url);
                        startActivity(intent);
                    }else{
                        noNetworkConnected();
                    }
                }
            });

        GridMenuItem posterVoting = new GridMenuItem(this, getString(R.string.poster_voting), R.mipmap.landing_voting, new GridMenuCallback() {
            @Override
            public void onClick(GridMenuItem item) {
                showVoting();
            }
        });

        GridMenuItem twitter = new GridMenuItem(this, getString(R.string.twitter), R.mipmap.twitter, new GridMenuCallback() {
            @Override
            public void onClick(GridMenuItem item) {
                if (networkConnect) {
                    Intent intent = new Intent(LandingPageActivity.this,WebViewer.class);
                    intent.putExtra("title", "Twitter");
                    intent.putExtra("url", config.twitter_url);
                    startActivity(intent);
                }else{
                    noNetworkConnected();
                }
            }
        });

        GridMenuItem downloadAbstracts = new GridMenuItem(this,getString(R.string.abstracts),R.mipmap.landing_abstracts2,new GridMenuCallback() {
            @Override
            public void onClick(GridMenuItem item) {
                if (networkConnect) {
                    // Same file-naming scheme as maps, but from abstractBookUrl as a full URL and
                    // with the two-argument call.
                    downloadFile(config.abstractBookUrl, "" + Math.abs(item.getText().hashCode()));
                } else {
                    noNetworkConnected();
                }
            }
        });

        GridMenuItem feedback = new GridMenuItem(this, getString(R.string.feedback), R.mipmap.landing_feedback2, new GridMenuCallback() {
            @Override
            public void onClick(GridMenuItem item) {
                showFeedback();
            }
        });

        GridMenuItem logout = new GridMenuItem(this, getString(R.string.action_logout), R.mipmap.landing_logout, new GridMenuCallback() {
            @Override
            public void onClick(GridMenuItem item) {
                logoutAlert();
            }
        });

        //dynamically setup menu items
        menuItems.clear();

        // Add order is grid order. With every flag false, no social or map URLs and no login,
        // seven tiles remain: schedule, search, happening now, my schedule, info, notes and
        // notifications. With everything enabled there are eighteen.
        menuItems.add(schedule);
        menuItems.add(search);
        menuItems.add(happeningNow);
        if (config.show_attendees)
            menuItems.add(attendees);
        if (config.show_travel_awardees)
            menuItems.add(travel);
        if (config.show_speakers)
            menuItems.add(speakers);
        menuItems.add(mySchedule);
        if (config.show_posters)
            menuItems.add(posters);
        if (config.show_eposters)
            menuItems.add(eposters);
        if (config.show_voting)
            menuItems.add(posterVoting);
        menuItems.add(about);
        // URL-based tiles appear only when the URL is non-null and non-empty.
        if ((config.mapUrl != null) && !config.mapUrl.isEmpty())
            menuItems.add(maps);
        menuItems.add(notes);
        if ((config.facebook_url != null) && !config.facebook_url.isEmpty())
            menuItems.add(facebook);
        menuItems.add(notifications);
        if ((config.twitter_url != null) && !config.twitter_url.isEmpty())
            menuItems.add(twitter);
        if (config.show_feedback)
            menuItems.add(feedback);
        // The logout tile exists only while logged in. logout rebuilds the menu, which removes it.
        if (CommonUtils.isLoggedIn(this))
            menuItems.add(logout);

        ((GridAdapter)gridView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Blanks the stored email, password and names, sets the affiliate id to -1, empties the
     * personal schedule and rebuilds the tiles.
     */
    public void logout(){
        PreferenceStore.saveEmail(this,"");
        PreferenceStore.savePassword(this,"");
        PreferenceStore.saveFirstName(this,"");
        PreferenceStore.saveLastName(this,"");
        PreferenceStore.saveAffId(this,-1);
        Schedule.getInstance(this).clear();
        // Persists the now-empty schedule so the cleared state survives beyond memory.
        Schedule.getInstance(this).saveToDb(this);

        Toast.makeText(LandingPageActivity.this,"Logout Successful", Toast.LENGTH_SHORT).show();
        loadMenuItems();
    }

    /**
     * Confirmation before logout. It cannot be dismissed by Back or an outside tap, so only Yes or
     * No closes it.
     */
    public void logoutAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Logout").setIcon(R.mipmap.ic_action_logout);
        builder.setMessage("Are you sure you want to log out?");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logout();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Shows the toast only when networkConnect is false. Called once from onCreate and again by
     * tiles that need the network.
     */
    public void noNetworkConnected(){
        if(!networkConnect){
            Toast.makeText(LandingPageActivity.this,"No! Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

	/**
	 * Copies or creates the database first, then opens it. An SQLException is printed and
	 * rethrown, so the failure propagates out of onCreate.
	 */
	public void initializeDatabase() {

		dataBaseManager =new DataBaseManager(getApplicationContext());
		dataBaseManager.createDataBase();
		try {
			dataBaseManager.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Runs on every return to the foreground. The notification and version checks restart, and the
	 * tiles are rebuilt so that logins or logouts made on other screens show up here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
        startUpServices();
        loadMenuItems();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

    /**
     * Makes a blocking HTTP GET with assoc_id, conf_id and api_key, which is why both callers
     * invoke it from doInBackground. It returns the response's "version" integer.
     */
    private int getDataVersion() {
        HttpModel httpModel = new HttpModel();
        Config config = Config.getInstance(this);

        List<NameValuePair> params = new ArrayList<NameValuePair>(3);
        params.add(new BasicNameValuePair("assoc_id", config.assocId));
        params.add(new BasicNameValuePair("conf_id", config.confId));
        params.add(new BasicNameValuePair("api_key", config.apiKey));
        String result = httpModel.getRequest(config.apiUrl + config.version, HttpModel.GET, params);
        if(result != null){
            result.replace("'", "''");
            Log.d("Response: ", result );
            try {
                // A non-JSON body or a missing "version" key throws, is caught, and falls through
                // to -1.
                JSONObject jObj = new JSONObject(result);
                return jObj.getInt("version");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // -1 is also returned for a null response. Against any stored version of -1 or more it
        // never counts as newer, so a failed check triggers nothing.
        return -1;
    }

    /**
     * Back asks before leaving. Yes calls finishAffinity, closing this activity and those below it
     * in the task; No has a null listener, which just closes the dialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Quit");
        builder.setMessage("Are you sure you want to quit the Conference?");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finishAffinity();
            }
        });

        builder.setNegativeButton("No", null);
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * Must be called right after startActivity so the slide animation applies to that launch.
     */
    public void slideRight() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Uses the view's window token to close the soft keyboard before a dialog closes.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Dialog that submits one poster number to the voting endpoint. Numbers the server has already
     * accepted are skipped locally.
     */
    protected void showVoting() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.textfield_dialog, null);
        TextView message = (TextView) layout.findViewById(R.id.message);
        message.setText("To vote for your favorite poster please enter the poster # in the box below.\nConsider novelty, importance and rigor when voting.");
        final EditText input = (EditText) layout.findViewById(R.id.textField);
        input.setHint("Enter Poster Number");
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Caps input at 10 characters. The setText call fires this watcher again with
                // exactly 10 characters, which passes the check, so it does not loop. Typing an
                // 11th character leaves the first 10.
                if(charSequence.length() > 10){
                    input.setText(charSequence.subSequence(0,10));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        alert.setView(layout);
        alert.setTitle("Poster Voting");
        alert.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                hideKeyboard(input);
                Log.i("voting", "voting id is: " + input.getText().toString());

                // Empty input sends nothing and shows nothing.
                if (!input.getText().toString().isEmpty()) {
                    final SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                    // Holds the poster numbers this device has already had accepted by the server.
                    // It starts empty on first use. It is a copy, since preferences write a set
                    // only when it differs from the one they hold.
                    final Set<String> votes = new HashSet<String>(prefs.getStringSet("posterVotes", new HashSet<String>()));
                    // A repeat vote for a stored number shows the same thank-you toast without
                    // contacting the server.
                    if (votes.contains(input.getText().toString())) {
                        Log.i("vote", "vote skipped");
                        Toast.makeText(LandingPageActivity.this, "Your vote has been submitted. Thank you.", Toast.LENGTH_LONG).show();
                        return;
                    }

                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = new RequestParams();
                    params.add("assoc_id", config.assocId);
                    params.add("conf_id", config.confId);
                    params.add("api_key", config.apiKey);
                    params.add("poster_num", input.getText().toString());

                    client.post(LandingPageActivity.this, config.apiUrl + config.posterVotingUrl, params, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject jObj) {
                            try {
                                // Only a response with success equal to 1 records the number, so a
                                // vote that was rejected or failed can be submitted again later.
                                if (jObj.has("success") && (jObj.getInt("success") == 1)) {
                                    Log.i("voting", "vote stored");
                                    // Adds to the copied set captured from the click handler and
                                    // writes the whole set back under "posterVotes".
                                    votes.add(input.getText().toString());
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putStringSet("posterVotes", votes);
                                    editor.commit();
                                } else {
                                    Log.e("voting", "error saving vote");
                                }
                            } catch (Exception e) {
                                Log.e("voting", "error parsing voting response", e);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                            String trimmedResponse = res.trim();
                            // A 400 reply with a non-empty body is shown to the user as the
                            // server's own message. Any other failure is only logged.
                            if ((statusCode == 400) && !trimmedResponse.isEmpty()) {
                                Toast.makeText(LandingPageActivity.this, trimmedResponse, Toast.LENGTH_LONG).show();
                            } else {
                                Log.e("voting", "error saving vote api", t);
                            }
                        }
                    });
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                hideKeyboard(input);
            }
        });

        alert.show();
    }

    /**
     * Dialog that posts free-text feedback with OS, SDK level, device model and app version. The
     * result is only logged.
     */
    protected void showFeedback() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.textfield_dialog, null);
        TextView message = (TextView) layout.findViewById(R.id.message);
        message.setText("Please enter your feedback on this mobile application in the space below. Tap OK to submit.");
        final EditText input = (EditText) layout.findViewById(R.id.textField);
        // Switches the shared single-line text field layout to multi-line and gives it a fixed
        // height from resources.
        input.setInputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
        input.setSingleLine(false);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)input.getLayoutParams();
        lp.height = (int)this.getResources().getDimension(R.dimen.feedback_text_height);
        input.setLayoutParams(lp);

        alert.setView(layout);
        alert.setTitle("Feedback");
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                hideKeyboard(input);
                Log.i("feedback", "feedback is: " + input.getText().toString());

                if (!input.getText().toString().isEmpty()) {
                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = new RequestParams();
                    params.add("assoc_id", config.assocId);
                    params.add("conf_id", config.confId);
                    params.add("api_key", config.apiKey);
                    params.add("feedback", input.getText().toString());
                    params.add("os", "android");
                    params.add("os_version", "" + android.os.Build.VERSION.SDK_INT);
                    params.add("device", android.os.Build.MODEL);
                    // Stays empty if the package lookup throws, so app_version is still sent, just
                    // blank.
                    String version = "";
                    try {
                        version = LandingPageActivity.this.getPackageManager().getPackageInfo(LandingPageActivity.this.getPackageName(), 0).versionName;
                    } catch (Exception e) {
                        Log.e("about", "could not load version number info.");
                    }
                    params.add("app_version", version);

                    client.post(LandingPageActivity.this, config.apiUrl + config.feedbackUrl , params, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject jObj) {
                            try {
                                if (jObj.has("success") && (jObj.getInt("success") == 1)) {
                                    Log.i("feedback", "feedback stored");
                                } else {
                                    Log.e("feedback", "error saving feedback");
                                }
                            } catch (Exception e) {
                                Log.e("feedback", "error parsing feedback response", e);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                            Log.e("feedback", "error saving feedback api", t);
                        }
                    });
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                hideKeyboard(input);
            }
        });

        alert.show();
    }

    /**
     * Does nothing when offline. Otherwise it starts the notification load and the background
     * version check.
     */
    public void startUpServices(){
        if (networkConnect) {
            NotificationManager.getInstance(this).loadNotifications(new NotificationManager.Listener() {
                @Override
                public void onSuccess() {
                    List<NotificationModel> notifications = new ArrayList<NotificationModel>();
                    notifications.addAll(NotificationManager.getInstance(getBaseContext()).getData());
                    if (notifications.size() > 0) {
                        // Treats the first entry as the latest. With last_checked at its default
                        // of -1, any notification dated after the epoch triggers the toast.
                        NotificationModel latest = notifications.get(0);
                        Long last_checked = PreferenceStore.getLongFromPrefs(getBaseContext(), PreferenceStore.PREFS_LAST_NOTIFICATION_KEY, -1L);
                        if ((latest != null) && (last_checked < latest.getNotificationDate().getTime())) {
                            Toast.makeText(getBaseContext(), getResources().getString(R.string.new_notifications), Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onError() {
                }
            });

            // This check only reveals the refresh button. Fetching new data waits for the user to
            // tap it.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    int localVersion = PreferenceStore.getDataVersion(LandingPageActivity.this);
                    int currentVersion = getDataVersion();

                    if (currentVersion > localVersion) {
                        LandingPageActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refresh.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    return null;
                }
            }.execute();
        }
    }

    /**
     * Adapter whose items are the tile views themselves.
     */
    private class GridAdapter extends ArrayAdapter<GridMenuItem> {
        public GridAdapter(Context context, List<GridMenuItem> items) {
            // Passes 0 as the layout resource because getView never inflates anything.
            super(context, 0, items);
        }

        public int getSize() {
            return menuItems.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Returns the tile view for that position and ignores convertView, so each tile keeps
            // its own view.
            return getItem(position);
        }
    }

    /**
     * A tile view inflated from view_gridmenuitem, carrying its label and click callback for the
     * grid listener.
     */
    private class GridMenuItem extends LinearLayout {
        private GridMenuCallback callback;
        private String text;

        public GridMenuItem(Context context, String text, int imageResource, GridMenuCallback callback) {
            super(context);
            this.text = text;
            this.callback = callback;
            LayoutInflater inflater = (LayoutInflater )context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates into this layout, so the label and image views are found on the tile
            // itself.
            inflater.inflate(R.layout.view_gridmenuitem,this);
            ((TextView)findViewById(R.id.label)).setText(text.toUpperCase());
            ((ImageView)findViewById(R.id.imageView)).setImageResource(imageResource);
        }

        /**
         * Original-case label used as the title extra, as the source of download file names and
         * for the Facebook and Twitter tiles' checks.
         */
        public String getText() {
            return text;
        }

        public GridMenuCallback getCallback() {
            return callback;
        }
    }

    /**
     * Per-tile click action, receiving the tile so it can read that tile's label.
     */
    private interface GridMenuCallback {
        public void onClick(GridMenuItem item);
    }

}
