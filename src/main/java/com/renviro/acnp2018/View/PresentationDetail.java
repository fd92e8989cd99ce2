/*
 * Displays one presentation, identified by the "abstractId" intent extra, and offers actions on
 * it. onCreate reads the participants through an affiliates–participants join, then the abstract
 * row and its session. From these it fills the title, a date/time/room subtitle, a colored type
 * label and the participant list. It then wires three buttons: download the abstract PDF, add it
 * to or remove it from the shared Schedule, and vote for the poster. The Schedule and Config
 * singletons fetched in onCreate serve all three handlers. The options menu opens a note editor
 * for the abstract or returns to the landing page.
 */
package com.renviro.acnp2018.View;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renviro.acnp2018.Adapter.PresentationArrayAdapter;
import com.renviro.acnp2018.DatabaseModel.AbstractsModel;
import com.renviro.acnp2018.DatabaseModel.ConfInfoModel;
import com.renviro.acnp2018.DatabaseModel.PresentationJoinModel;
import com.renviro.acnp2018.DatabaseModel.SessionsModel;
import com.renviro.acnp2018.LandingPageActivity;
import com.renviro.acnp2018.R;
import com.renviro.acnp2018.Services.AbstractQuery;
import com.renviro.acnp2018.Services.ConfInfoQuery;
import com.renviro.acnp2018.Services.PresentationJoinQuery;
import com.renviro.acnp2018.Services.SessionQuery;
import com.renviro.acnp2018.Util.CommonUtils;
import com.renviro.acnp2018.Util.Config;
import com.renviro.acnp2018.Util.DateTime;
import com.renviro.acnp2018.Util.Schedule;
import com.renviro.acnp2018.tasks.ReloadSchedule;
import com.renviro.acnp2018.tasks.UpdateSchedule;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class PresentationDetail extends BaseActivity {

    /**
     * Table names spliced into the participant join query built in onCreate.
     */
    private static final String TABLE_AFFILIATES = "affiliates";
    private static final String TABLE_PARTICIPANTS = "participants";

    ListView submissionDetailList;
    TextView sessionTitle, sessionDescription, submissionTitle, submissionSubTitle;

    Button viewAbstract;
    Button addMySchedule;
    Button voteAbstract;
    Toolbar actionBar;


    ArrayList<PresentationJoinModel> presentationJoinList;
    PresentationArrayAdapter presentationArrayAdapter;
    /**
     * A single dialog field shared by the schedule callbacks; each schedule click replaces it with
     * a new progress dialog.
     */
    ProgressDialog dialog;

    Schedule schedule;
    Config config;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_submission_info);
        this.schedule = Schedule.getInstance(this);
        this.config = Config.getInstance(this);

        actionBar = (Toolbar) findViewById(R.id.submissionDetail_toolbar);
        actionBar.setTitle("Presentation");
        actionBar.setNavigationIcon(R.mipmap.ic_action_back);
        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                slideLeft();
            }
        });
        setSupportActionBar(actionBar);
        submissionTitle = findViewById(R.id.submissionDetail_title);
        // The intent's title and subtitle are shown first. Both are overwritten further down when
        // an abstract row is found.
        submissionTitle.setText(getIntent().getStringExtra("submissionTitle"));

        submissionSubTitle = findViewById(R.id.submissionDetail_subTitle);
        submissionSubTitle.setText(getIntent().getStringExtra("subTitle"));

        // Defaults to 0 when the extra is absent; every query, URL and intent below uses this
        // value.
        int abstractId = getIntent().getIntExtra("abstractId", 0);

        // Joins each participant to its affiliate through aff_id, keeps only rows for this
        // abstract and orders them by t2.seq, so the list follows the participants' sequence.
        String query = "SELECT t1.fname, t1.lname, t1.desig, t1.company, t2.role, t2.role_uid, t2.s_stat, t2.s_title, t2.start_time, t2.end_time " +
                "FROM " + TABLE_AFFILIATES + " AS t1, " + TABLE_PARTICIPANTS + " AS t2 " +
                "WHERE t1.aff_id = t2.aff_id and t2.abstract_id  = '" + abstractId + "' order by t2.seq";

        presentationJoinList = PresentationJoinQuery.getAffiliatesPresentationDetails(this, query);

        // Restrict to the given session when one is passed in
        String queryForAbstract = "select * from abstracts where abstract_id=" + abstractId;
        if (getIntent().hasExtra("ssnId"))
            queryForAbstract += " and ssn_id=" + getIntent().getIntExtra("ssnId", 0);
        List<AbstractsModel> abstractList = AbstractQuery.getAbstractDetails(this, queryForAbstract);
        String sessionName = "";
        String sessionDesc = "";
        // Only the first matching abstract row is used, both for the session lookup here and for
        // the header below. With no row, the session name and description stay empty.
        if (abstractList.size() > 0) {
            SessionsModel sessionModel = SessionQuery.getById(this, abstractList.get(0).getSsn_id());
            sessionName = sessionModel.getName();
            sessionDesc = sessionModel.getDescription();
        }

        String posterSeq = null;
        if (abstractList.size() > 0) {
            AbstractsModel abstractsModel = abstractList.get(0);
            posterSeq = abstractsModel.getPoster_seq();
            // The header becomes the poster sequence, formatted by CommonUtils, followed by the
            // title, rendered as HTML.
            submissionTitle.setText(Html.fromHtml((CommonUtils.formatPosterSeq(abstractsModel.getPoster_seq()) + abstractsModel.getTitle())));
            // Builds text such as "<formatted day> <start> - <end>  ·  <room>", with two spaces on
            // each side of the middle dot.
            String subTitle = DateTime.formatDateDay(abstractsModel.getDate()) + " " +
                    DateTime.formatTime(abstractsModel.getStartTime()) + " - " + DateTime.formatTime(abstractsModel.getEndTime());
            String room = abstractsModel.getRoom();
            subTitle += "  \u00b7  " + room;

            submissionSubTitle.setText(subTitle);

            ConfInfoModel confInfo = ConfInfoQuery.getInfo(this);
            TextView subTypeLabel = findViewById(R.id.subTypeLabel);
            View subTypeView = findViewById(R.id.subTypeView);
            subTypeLabel.setText(abstractsModel.getType());

            // A color is applied only when the abstract has a sub type and the conference map
            // holds a color for it; otherwise the view keeps its layout background.
            if (abstractsModel.getSub_type() != null && confInfo.getSubTypeColors() != null && confInfo.getSubTypeColors().get(abstractsModel.getSub_type()) != null) {
                subTypeView.setBackgroundColor(Color.parseColor(confInfo.getSubTypeColors().get(abstractsModel.getSub_type())));
            }
        }


        sessionTitle = findViewById(R.id.sessionTitle);
        sessionDescription = findViewById(R.id.sessionDescription);

        sessionTitle.setText(sessionName);
        sessionDescription.setText(Html.fromHtml(sessionDesc));
        submissionDetailList = findViewById(R.id.submissionDetail_list);
        presentationArrayAdapter = new PresentationArrayAdapter(this, android.R.layout.simple_list_item_1, presentationJoinList, abstractId);
        // With no participants, the list is hidden and no adapter is attached.
        if (presentationJoinList.isEmpty()) {
            submissionDetailList.setVisibility(View.GONE);
        } else {
            submissionDetailList.setAdapter(presentationArrayAdapter);
        }

        viewAbstract = findViewById(R.id.view_abstract);
        viewAbstract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Query parameters assoc_id, conf_id, api_key and abstract_id are added to
                // config.apiUrl plus config.submissionPdf. The result goes to downloadFile
                // together with the abstract id as a string.
                String url = config.apiUrl +
                        config.submissionPdf + "?assoc_id=" +
                        config.assocId + "&conf_id=" +
                        config.confId + "&api_key=" +
                        config.apiKey + "&abstract_id=" + abstractId;

                downloadFile(url, abstractId + "");
            }
        });

        // Only show the abstract button if some participant has a status other than "NA"
        boolean hasSTAT = false;
        // A null status counts the same as "NA", and the comparison ignores case. The loop stops
        // at the first participant with any other status.
        for (PresentationJoinModel presentationJoinModel : presentationJoinList) {
            if (presentationJoinModel.getS_stat() != null && !presentationJoinModel.getS_stat().equalsIgnoreCase("NA")) {
                hasSTAT = true;
                break;
            }
        }

        if (!hasSTAT) {
            viewAbstract.setVisibility(View.GONE);
        }
        addMySchedule = findViewById(R.id.add_mySchedule);
        addMySchedule.setText(R.string.add_my_schedule);
        addMySchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When CommonUtils.isLoggedIn returns false, the button opens MySchedule with this
                // abstract as "sub_id" and leaves the schedule untouched.
                if (!CommonUtils.isLoggedIn(PresentationDetail.this)) {
                    String title = getString(R.string.my_schedule);
                    Intent intent = new Intent(PresentationDetail.this, MySchedule.class);
                    intent.putExtra("title", title);
                    intent.putExtra("sub_id", abstractId);
                    startActivity(intent);
                    slideRight();
                } else {
                    // Shown before the update starts; both callbacks dismiss it if it is still
                    // showing.
                    dialog = ProgressDialog.show(PresentationDetail.this, "", "Refreshing. Please wait...", true);
                    // Toggles membership: adds the abstract if it is absent, otherwise removes it,
                    // then sends the schedule through UpdateSchedule.update. The button label
                    // flips only in onSuccess, so after an error it keeps its old text.
                    if (!schedule.hasSubmission(abstractId, null)) {
                        schedule.addSubmission(abstractId, null);
                        UpdateSchedule.update(PresentationDetail.this, schedule, new ReloadSchedule.ReloadScheduleCallback() {
                            @Override
                            public void onSuccess() {
                                addMySchedule.setText(R.string.remove_my_schedule);
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }

                            @Override
                            public void onError() {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    } else {
                        schedule.removeSubmission(abstractId, null);
                        UpdateSchedule.update(PresentationDetail.this, schedule, new ReloadSchedule.ReloadScheduleCallback() {
                            @Override
                            public void onSuccess() {
                                addMySchedule.setText(R.string.add_my_schedule);
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }

                            @Override
                            public void onError() {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });

                    }
                }
            }
        });

        // Sets the starting label from the schedule's current state, so returning to this screen
        // shows "remove" for an abstract already saved.
        if (schedule.hasSubmission(abstractId, null)) {
            addMySchedule.setText(R.string.remove_my_schedule);
        } else {
            addMySchedule.setText(R.string.add_my_schedule);
        }

        voteAbstract = findViewById(R.id.vote_abstract);
        // Stays 0 when no "ssnId" extra was passed; that 0 is then handed to getVotingFlag.
        int sessionId = 0;
        if (getIntent().hasExtra("ssnId"))
            sessionId = getIntent().getIntExtra("ssnId", 0);
        // The vote button shows only when config.show_voting is on and the session's voting flag
        // is true.
        if (config.show_voting && getVotingFlag(sessionId)) {
            voteAbstract.setVisibility(View.VISIBLE);
        } else {
            voteAbstract.setVisibility(View.GONE);
        }
        // A final copy of posterSeq for the click handlers to capture. It stays null when no
        // abstract row was found.
        final String finalPosterSeq = posterSeq;
        voteAbstract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PresentationDetail.this);
                builder.setTitle("Poster Voting");
                builder.setMessage("Are you sure you want to vote for this poster?\nConsider novelty, importance and rigor when voting.");

                builder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("voting", "voting id is: " + finalPosterSeq);
                        // Past votes are kept as a string set of poster sequences under
                        // "posterVotes", in preferences named after the package.
                        final SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                        // A copy, since preferences write a set only when it differs from the one
                        // they hold.
                        final Set<String> votes = new HashSet<String>(prefs.getStringSet("posterVotes", new HashSet<String>()));
                        // For a poster already in the set, the handler shows the thank-you toast
                        // and returns without sending a request.
                        if (votes.contains(String.valueOf(finalPosterSeq))) {
                            Log.i("vote", "vote skipped");

                            Toast.makeText(PresentationDetail.this, "Your vote has been submitted. Thank you.", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Posts assoc_id, conf_id, api_key and poster_num as form parameters to
                        // config.apiUrl plus config.posterVotingUrl.
                        AsyncHttpClient httpClient = new AsyncHttpClient();
                        RequestParams params = new RequestParams();
                        params.add("assoc_id", config.assocId);
                        params.add("conf_id", config.confId);
                        params.add("api_key", config.apiKey);
                        params.add("poster_num", String.valueOf(finalPosterSeq));
                        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                                  JSONObject response) {
                                try {
                                    // The poster is added to the local set only when the response
                                    // carries success equal to 1. commit writes the preferences
                                    // synchronously before returning. Any other reply, or a parse
                                    // exception, is only logged.
                                    if (response.has("success") && response.getInt("success") == 1) {
                                        Log.i("voting", "vote stored");
                                        votes.add(String.valueOf(finalPosterSeq));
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
                            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
                                String errorEntity = responseBody.trim();
                                // A 400 status with a non-empty body shows that body as a toast;
                                // every other failure is only logged.
                                if (statusCode == 400 && !errorEntity.isEmpty()) {
                                    Toast.makeText(PresentationDetail.this, errorEntity, Toast.LENGTH_LONG).show();
                                } else {
                                    Log.e("voting", "error saving vote api", e);
                                }
                            }
                        };
                        httpClient.post(PresentationDetail.this, config.apiUrl + config.posterVotingUrl, params, handler);
                    }
                });

                builder.setNegativeButton("Cancel", null);
                builder.show();
            }
        });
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
     * After the default back handling finishes the activity, the slide-left exit transition is
     * applied.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        slideLeft();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_item_presentation, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both cases fall through to the superclass call below. "Add note" passes the abstract id
        // and the current header text, which may include the poster-sequence prefix. "Home"
        // finishes this screen before starting LandingPageActivity.
        int id = item.getItemId();
        switch (id) {
            case R.id.action_add_note:
                Intent intent = new Intent(this, EditNote.class);
                intent.putExtra("abstract_id", getIntent().getIntExtra("abstractId", 0));
                intent.putExtra("abstract_title", submissionTitle.getText().toString());
                String title = getResources().getString(R.string.notes);
                intent.putExtra("title", title);
                startActivity(intent);
                slideRight();
                break;

            case R.id.action_home:
                finish();
                startActivity(new Intent(this, LandingPageActivity.class));
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void slideLeft() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }

    public void slideRight() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    /**
     * Asks PresentationJoinQuery whether voting is enabled for the given session id.
     */
    private boolean getVotingFlag(int sessionId) {
        return PresentationJoinQuery.getVotingFlag(this, sessionId);
    }
}
