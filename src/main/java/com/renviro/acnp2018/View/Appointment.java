/*
 * Lets the user create or edit a personal schedule entry with a subject, description, date, start
 * time and end time. When the launching intent carries an OwnSubmission under SUBMISSION, the
 * screen edits it: the fields are prefilled by converting its stored "MM/dd/yyyy" and "k.mm"
 * strings into display text, and the menu adds Delete. Date and time fields are filled only
 * through picker dialogs. createOwnSubmission turns the display text back into the stored formats
 * for saving and for the unsaved-changes check on back. Save and delete change the shared
 * Schedule, push it with UpdateSchedule behind a progress dialog, and close the screen on success.
 */
package com.renviro.acnp2018.View;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renviro.acnp2018.DatabaseModel.ConfInfoModel;
import com.renviro.acnp2018.R;
import com.renviro.acnp2018.Services.ConfInfoQuery;
import com.renviro.acnp2018.Util.OwnSubmission;
import com.renviro.acnp2018.Util.Schedule;
import com.renviro.acnp2018.tasks.ReloadSchedule;
import com.renviro.acnp2018.tasks.UpdateSchedule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Appointment extends AppCompatActivity {
    /**
     * Intent extra key under which a Serializable OwnSubmission is passed to open the screen in
     * edit mode.
     */
    public static final String SUBMISSION = "submission";
    Toolbar actionBar;
    /**
     * Schedule that save and delete modify; it is assigned in onResume, so it is set before any
     * menu action can run.
     */
    protected Schedule schedule;
    /**
     * Kept so that a second request while a picker is already open can be ignored.
     */
    protected DatePickerDialog datePicker;
    protected TimePickerDialog timePicker;
    /**
     * Shown while a save or delete is being pushed; while it is visible, doSave and doDelete
     * return at once.
     */
    protected ProgressDialog progressDialog;
    /**
     * First and last conference day from ConfInfoQuery, used as the date picker's bounds; both
     * stay null when no conference info is found, which leaves the picker unbounded.
     */
    protected Date confStartDate;
    protected Date confEndDate;

    protected TextView errorLabel;
    protected EditText subjectField;
    protected EditText descriptionField;
    protected EditText startDateField;
    protected EditText startTimeField;
    protected EditText endTimeField;
    /**
     * Entry being edited, or null for a new one; it picks the menu (Save only, or Delete and
     * Save), seeds the time pickers, and is the baseline for the unsaved-changes check.
     */
    private OwnSubmission ownSubmission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment);

        //set toolbar title
        actionBar = (Toolbar) findViewById(R.id.toolbar);
        // The title comes from the launching intent's "title" extra.
        actionBar.setTitle(getIntent().getStringExtra("title"));
        actionBar.setNavigationIcon(R.mipmap.ic_action_back);
        // The toolbar back arrow goes through onBackPressed, so it also gets the unsaved-changes
        // warning.
        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        setSupportActionBar(actionBar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        errorLabel = (TextView) findViewById(R.id.errorLabel);
        subjectField = (EditText) findViewById(R.id.subjectField);
        descriptionField = (EditText) findViewById(R.id.descriptionField);
        startDateField = (EditText) findViewById(R.id.startDateField);
        startTimeField = (EditText) findViewById(R.id.startTimeField);
        endTimeField = (EditText) findViewById(R.id.endTimeField);

        errorLabel.setVisibility(View.GONE);
        // TYPE_NULL keeps the soft keyboard from opening on the three picker-backed fields, so
        // their text is set only by the dialogs.
        startDateField.setInputType(InputType.TYPE_NULL);
        startTimeField.setInputType(InputType.TYPE_NULL);
        endTimeField.setInputType(InputType.TYPE_NULL);

        // Both a click and gaining focus open the picker; showDatePicker ignores a call while its
        // dialog is already showing, so one tap does not stack two dialogs.
        startDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(startDateField);
            }
        });
        startDateField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    showDatePicker(startDateField);
                }
            }
        });

        // The start-time picker opens at the edited entry's start Date, or at the current time
        // when there is none.
        startTimeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Date startDate = null;
                if (ownSubmission != null) {
                    startDate = ownSubmission.getStartDate();
                }
                showTimePicker(startTimeField, startDate);
            }
        });
        startTimeField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    Date startDate = null;
                    if (ownSubmission != null) {
                        startDate = ownSubmission.getStartDate();
                    }
                    showTimePicker(startTimeField, startDate);
                }
            }
        });

        endTimeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Date endDate = null;
                if (ownSubmission != null) {
                    endDate = ownSubmission.getEndDate();
                }
                showTimePicker(endTimeField, endDate);
            }
        });
        endTimeField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    Date endDate = null;
                    if (ownSubmission != null) {
                        endDate = ownSubmission.getEndDate();
                    }
                    showTimePicker(endTimeField, endDate);
                }
            }
        });

        ConfInfoModel confInfo = ConfInfoQuery.getInfo(this);
        if (confInfo != null) {
            confStartDate = confInfo.getStartDateObject();
            confEndDate = confInfo.getEndDateObject();
        }

        if (getIntent() != null && getIntent().hasExtra(SUBMISSION)) {
            ownSubmission = (OwnSubmission)getIntent().getSerializableExtra(SUBMISSION);
            subjectField.setText(ownSubmission.getName());
            descriptionField.setText(ownSubmission.getDescription());

            // Stored strings use "MM/dd/yyyy" and "k.mm" (hour 1-24, e.g. "14.30"); they are shown
            // as a weekday-month-day-year date and as e.g. "2:30 PM".
            SimpleDateFormat displayDateFormat = new SimpleDateFormat("EEE, MMM d, yyyy");
            SimpleDateFormat storageDateFormat = new SimpleDateFormat("MM/dd/yyyy");
            SimpleDateFormat displayTimeFormat = new SimpleDateFormat("h:mm a");
            SimpleDateFormat storageTimeFormat = new SimpleDateFormat("k.mm");

            // All three conversions share one try, so a parse failure leaves the remaining fields
            // empty while fields already set keep their text.
            try {
                if (ownSubmission.getStart_date() != null) {
                    Date date = storageDateFormat.parse(ownSubmission.getStart_date());
                    startDateField.setText(displayDateFormat.format(date));
                }
                if (ownSubmission.getStart_time() != null) {
                    Date date = storageTimeFormat.parse(ownSubmission.getStart_time());
                    startTimeField.setText(displayTimeFormat.format(date));
                }
                if (ownSubmission.getEnd_time() != null) {
                    Date date = storageTimeFormat.parse(ownSubmission.getEnd_time());
                    endTimeField.setText(displayTimeFormat.format(date));
                }
            } catch (ParseException e) { }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        schedule = Schedule.getInstance(this);
    }

    /**
     * Hides the keyboard, then opens a date dialog starting on today's date and bounded by the
     * conference dates when known. The chosen date is written to editText in "EEE, MMM d, yyyy"
     * form, which createOwnSubmission later parses back with the same pattern.
     */
    public void showDatePicker(final EditText editText) {
        hideKeyboard();

        if (datePicker != null && datePicker.isShowing()) {
            return;
        }

        final Calendar c = Calendar.getInstance();
        // Calendar months are 0-based, the same convention DatePickerDialog takes and returns, so
        // no adjustment is needed.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int year = c.get(Calendar.YEAR);

        datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                SimpleDateFormat format = new SimpleDateFormat("EEE, MMM d, yyyy");

                Calendar cal = Calendar.getInstance();
                cal.set(year, month, day);
                editText.setText(format.format(cal.getTime()));
            }
        }, year, month, day);

        if (confStartDate != null) {
            datePicker.getDatePicker().setMinDate(confStartDate.getTime());
        }
        if (confEndDate != null) {
            datePicker.getDatePicker().setMaxDate(confEndDate.getTime());
        }

        datePicker.show();
    }

    /**
     * Opens a 12-hour time dialog starting at date's hour and minute, or at the current time when
     * date is null, and writes the pick to editText as "h:mm a"; e.g. hour 14, minute 5 becomes
     * "2:05 PM".
     */
    public void showTimePicker(final EditText editText, Date date) {
        hideKeyboard();

        if (timePicker != null && timePicker.isShowing()) {
            return;
        }

        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        timePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                SimpleDateFormat format = new SimpleDateFormat("h:mm a");

                Calendar cal = Calendar.getInstance();
                // Only hour and minute matter; the "h:mm a" format drops the day part of today's
                // Calendar.
                cal.set(Calendar.HOUR_OF_DAY, hour);
                cal.set(Calendar.MINUTE, minute);
                editText.setText(format.format(cal.getTime()));
            }
        }, hour, minute, false);

        timePicker.show();
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // The token identifies the activity's window, so this hides the keyboard whichever field
        // in the window opened it.
        imm.hideSoftInputFromWindow(subjectField.getWindowToken(), 0);
    }

    /**
     * Exit animation played after finish(), sliding this screen out to the right.
     */
    public void slideLeft() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Opposite transition, with the incoming screen sliding in from the right.
     */
    public void slideRight() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        // New entries get only Save; an edited entry also gets Delete.
        if (ownSubmission == null) {
            inflater.inflate(R.menu.menu_item_save, menu);
        } else {
            inflater.inflate(R.menu.menu_item_delete_save, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                doSave();
                break;
            case R.id.action_delete:
                doDelete();
                break;
            case android.R.id.home:
                this.onBackPressed();
                break;
            // Any other item closes the screen directly, without the unsaved-changes check.
            default:
                finish();
                slideLeft();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Warns when an edited entry differs from what the fields now hold (by
        // OwnSubmission.equals), or when a new entry has anything filled in (by isEmpty);
        // otherwise it closes at once. "No" dismisses the dialog and keeps the screen open.
        OwnSubmission newSubmission = createOwnSubmission();
        if ((ownSubmission != null && !ownSubmission.equals(newSubmission)) ||
                (ownSubmission == null && newSubmission != null && !newSubmission.isEmpty())) {

            AlertDialog.Builder builder = new AlertDialog.Builder(Appointment.this)
                    .setTitle("Warning")
                    .setMessage("You have unsaved changes. Do you want to continue?")
                    .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                            slideLeft();
                        }
                    })
                    .setNegativeButton("No", null);
            builder.show();
        } else {
            finish();
            slideLeft();
        }
    }

    public void showErrorMessage(String message) {
        errorLabel.setText(message);
        errorLabel.setVisibility(View.VISIBLE);
        findViewById(R.id.scrollView).scrollTo(0, 0);
    }

    public void doSave() {
        // A visible progress dialog means a save or delete is still running, so repeated taps are
        // ignored.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }

        // Checks run in field order and stop at the first empty field, so only one message is
        // shown at a time.
        if (subjectField.getText().toString().isEmpty()) {
            showErrorMessage("Subject is required");
            return;
        }
        if (startDateField.getText().toString().isEmpty()) {
            showErrorMessage("Date is required");
            return;
        }
        if (startTimeField.getText().toString().isEmpty()) {
            showErrorMessage("Start time is required");
            return;
        }
        if (endTimeField.getText().toString().isEmpty()) {
            showErrorMessage("End time is required");
            return;
        }

        OwnSubmission newSubmission = createOwnSubmission();

        // Parsing "k.mm" puts both times on the same day, so comparing milliseconds compares time
        // of day: start "14.30" with end "09.15" is rejected, while equal times pass.
        SimpleDateFormat format = new SimpleDateFormat("k.mm");
        Date startDate = null;
        Date endDate = null;
        try {
            startDate = format.parse(""+newSubmission.getStart_time());
            endDate = format.parse(""+newSubmission.getEnd_time());
            if (startDate.getTime() > endDate.getTime()) {
                showErrorMessage("End time must be after start time");
                return;
            }
        } catch (ParseException e) {
            showErrorMessage("Invalid date");
            return;
        }

        // Editing removes the original before adding the rebuilt entry, so the entry is replaced
        // rather than duplicated.
        if (ownSubmission != null) {
            schedule.removeOwnSubmission(ownSubmission);
        }
        schedule.addOwnSubmission(newSubmission);

        // On success the screen closes without the exit animation; on error it stays open with the
        // message. The progress dialog is dismissed in both cases.
        UpdateSchedule.update(this, schedule, new ReloadSchedule.ReloadScheduleCallback() {
            @Override
            public void onSuccess() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                finish();
            }

            @Override
            public void onError() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                showErrorMessage("Error saving");
            }
        });
        // Shown after the update starts; while it is visible, the guard at the top of doSave and
        // doDelete ignores further taps.
        progressDialog = ProgressDialog.show(this, "", "Refreshing. Please wait...", true);
    }

    /**
     * Asks for confirmation, then removes the edited entry from the schedule and pushes it as
     * doSave does, closing on success and showing "Error saving" on failure.
     */
    public void doDelete() {
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(Appointment.this)
                .setTitle("Delete")
                .setMessage("Do you want to delete this entry?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Delete is only in the menu when an entry is being edited, so
                        // ownSubmission is normally set here.
                        if (ownSubmission != null) {
                            schedule.removeOwnSubmission(ownSubmission);
                        }

                        UpdateSchedule.update(Appointment.this, schedule, new ReloadSchedule.ReloadScheduleCallback() {
                            @Override
                            public void onSuccess() {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                finish();
                            }

                            @Override
                            public void onError() {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                showErrorMessage("Error saving");
                            }
                        });
                        progressDialog = ProgressDialog.show(Appointment.this, "", "Refreshing. Please wait...", true);
                    }
                }).setNegativeButton("No", null);
        builder.show();
    }

    /**
     * Builds an OwnSubmission from the fields, converting display text to the stored formats, e.g.
     * "2:30 PM" to "14.30". An empty date or time field leaves that value unset, so a blank form
     * gives an entry with only an empty name and description. Returns null if any text fails to
     * parse.
     */
    protected OwnSubmission createOwnSubmission() {
        try {
            SimpleDateFormat displayDateFormat = new SimpleDateFormat("EEE, MMM d, yyyy");
            SimpleDateFormat storageDateFormat = new SimpleDateFormat("MM/dd/yyyy");
            SimpleDateFormat displayTimeFormat = new SimpleDateFormat("h:mm a");
            SimpleDateFormat storageTimeFormat = new SimpleDateFormat("k.mm");

            OwnSubmission newSubmission = new OwnSubmission();
            if (!startDateField.getText().toString().isEmpty()) {
                Date date = displayDateFormat.parse(startDateField.getText().toString());
                newSubmission.setStart_date(storageDateFormat.format(date));
            }
            newSubmission.setName(subjectField.getText().toString());
            newSubmission.setDescription(descriptionField.getText().toString());
            if (!startTimeField.getText().toString().isEmpty()) {
                Date time = displayTimeFormat.parse(startTimeField.getText().toString());
                newSubmission.setStart_time(storageTimeFormat.format(time));
            }
            if (!endTimeField.getText().toString().isEmpty()) {
                Date time = displayTimeFormat.parse(endTimeField.getText().toString());
                newSubmission.setEnd_time(storageTimeFormat.format(time));
            }

            return newSubmission;
        } catch (ParseException e) {
            return null;
        }
    }
}
