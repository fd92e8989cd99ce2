/*
 * Shows the notifications held by NotificationManager in a list. onCreate fills a shared list with
 * whatever the manager already holds and binds an adapter to it. onResume asks the manager to load
 * again; on success it refills that same list in place and stores the newest entry's date in
 * preferences. The adapter reads rows straight from the shared list. When the list is empty, an
 * empty view with the "no alerts" text is shown.
 */
package com.renviro.acnp2018.View;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renviro.acnp2018.Api.NotificationManager;
import com.renviro.acnp2018.Api.NotificationModel;
import com.renviro.acnp2018.R;
import com.renviro.acnp2018.Util.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class Notifications extends AppCompatActivity {

    Toolbar actionBar;

    protected NotificationAdapter adapter;
    /**
     * The adapter is built on this exact list object, so the reload clears and refills it in place
     * and then calls notifyDataSetChanged. Assigning a new list to this field would leave the
     * adapter showing the old one.
     */
    protected ArrayList<NotificationModel> notificationsData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_notifications);

        actionBar = (Toolbar) findViewById(R.id.notifications_toolbar);
        actionBar.setTitle(getIntent().getStringExtra("title"));
        actionBar.setNavigationIcon(R.mipmap.ic_action_back);
        // Back navigation finishes the activity and then applies the slide-left transition;
        // overridePendingTransition has to follow finish for the exit animation to take effect.
        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                slideLeft();
            }
        });
        notificationsData = new ArrayList<>();

        // Seeds the list before any reload finishes, so rows the manager already has appear at
        // once.
        notificationsData.addAll(NotificationManager.getInstance(getBaseContext()).getData());
        adapter = new NotificationAdapter(this, notificationsData);
        ListView listView = (ListView) findViewById(R.id.notifications_listView);
        listView.setAdapter(adapter);
        ((TextView) findViewById(R.id.emptyView).findViewById(R.id.noResult)).setText(getString(R.string.no_alerts));
        // The ListView shows this view whenever the adapter has no items; its text was set to
        // no_alerts on the line above.
        listView.setEmptyView(findViewById(R.id.emptyView));
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the list is reloaded on the first visit and
        // on every return to this screen.
        loadNotifications();
    }

    protected void loadNotifications() {

        // Only onSuccess changes anything; onError leaves both the list and the stored date as
        // they were.
        NotificationManager.getInstance(this).loadNotifications(new NotificationManager.Listener() {
            @Override
            public void onSuccess() {

                // Replace the list contents with the manager's current data
                notificationsData.clear();
                notificationsData.addAll(NotificationManager.getInstance(getBaseContext()).getData());
                adapter.notifyDataSetChanged();
                // The first entry's date is saved as epoch milliseconds under
                // PREFS_LAST_NOTIFICATION_KEY. An empty list or a missing date leaves the stored value
                // untouched.
                if(notificationsData.size()> 0) {
                        NotificationModel notification = notificationsData.get(0);
                    if (notification.getNotificationDate() != null) {
                        PreferenceStore.saveToPrefs(getBaseContext(), PreferenceStore.PREFS_LAST_NOTIFICATION_KEY, notification.getNotificationDate().getTime());
                    }
                }

            }

            @Override
            public void onError() {
            }
        });
    }


    /**
     * Caches a row's two TextViews in the row's tag, so a recycled row does not repeat
     * findViewById.
     */
    private static class ViewHolder {
        TextView message, dateLabel;
    }

    private class NotificationAdapter extends ArrayAdapter<NotificationModel> {
        public NotificationAdapter(Context context, ArrayList<NotificationModel> notifications) {
            super(context, 0, notifications);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ViewHolder viewHolder; //view lookup cache stored in tag
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listitem_notifications, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.message = (TextView) convertView.findViewById(R.id.message);
                viewHolder.dateLabel = (TextView) convertView.findViewById(R.id.date);

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            NotificationModel notification = notificationsData.get(position);
            viewHolder.message.setText(notification.msg);
            // A recycled row may have had a visible date, so the label is set to GONE explicitly
            // when this item has no date. With a date, the pattern "MM/dd/yy h:mm a" gives text
            // such as 03/05/18 2:07 PM.
            if (notification.getNotificationDate() != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy h:mm a");
                viewHolder.dateLabel.setText(sdf.format(notification.getNotificationDate()));
                viewHolder.dateLabel.setVisibility(View.VISIBLE);
            } else {
                viewHolder.dateLabel.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
    /**
     * Used when going back: the incoming screen enters from the left and the current one leaves to
     * the right. slideRight is the mirror image, used when opening a new screen.
     */
    public void slideLeft() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }
    public void slideRight() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }
}
