/*
 * Tests My Schedule against the conference server: the list of days the server returns for the
 * user, a day's items and the screens they open, a server that does not answer, the add and remove
 * buttons on sessions, presentations and participants both signed in and signed out, and the
 * user's own appointments. Changes are checked on the server through agenda, which reads the
 * stored schedule of user 501 as JSON text in the fav_ssn, fav_sub and own_ssn fields. The days
 * list and each day's list are both MySchedule screens; a day is opened by tapping its row and
 * building the activity from the intent that tap started.
 */
package com.renviro.acnp2018.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renviro.acnp2018.R;
import com.renviro.acnp2018.Util.Config;
import com.renviro.acnp2018.Util.OwnSubmission;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 19 (My Schedule), 20 (add/remove to My Schedule) and 21 (own appointments). */
public class MyScheduleJobsTest extends SignedInJobsBase {
    /**
     * rows joins the texts of these views with "|" and passes over any a row lacks, so a section
     * header row yields only its header text.
     */
    static final int[] ROW = {R.id.section, R.id.scheduleDetail_title, R.id.scheduleDetail_subTitle};

    static String header(int n) {
        // The trailing space is part of the header text that the day lists show.
        return day(n, "EEEE, MMMM dd") + " ";
    }

    String agenda(String key) {
        // agenda is null before the user has sent any schedule, so this returns null then; a field
        // is compared as JSON text, for example "[20,10]".
        JsonObject agenda = server.agenda(501);
        return agenda == null ? null : agenda.get(key).toString();
    }

    /** My Schedule's days list, started from the landing tile, once the server's schedule is in. */
    ActivityController<MySchedule> myScheduleDays(final int days) throws Exception {
        final ActivityController<MySchedule> controller = open(MySchedule.class, new Intent().putExtra("title", "My Schedule"));
        // The days come from the server after the screen opens, so the test waits until the list
        // holds the expected count.
        waitUntil(() -> list(controller.get()).getAdapter().getCount() == days);
        return controller;
    }

    MySchedule openDay(MySchedule days, int position, final int rows) throws Exception {
        // next passes over the splash pages the app start opened, so it returns the day screen the
        // tap started.
        tapRow(list(days), position);
        final MySchedule day = open(MySchedule.class, next(days)).get();
        waitUntil(() -> list(day).getAdapter().getCount() == rows);
        return day;
    }

    @Test
    public void myScheduleFetchesTheUsersDaysAndADayListsItsItemsWhichOpenTheirScreens() throws Exception {
        loadConference();
        logIn(MARIA, "reward2018", "Maria", "Lindqvist", 501);
        MySchedule days = myScheduleDays(2).get();
        // The user's two days are today and tomorrow, in order.
        assertEquals(Arrays.asList(day(0, "EEEE, MMMM dd"), day(1, "EEEE, MMMM dd")), rows(list(days), R.id.list_filters));

        MySchedule second = openDay(days, 1, 3);
        // Session rows give time and room separated by a middle dot; the appointment row gives
        // only its time and joins name and description with a newline.
        assertEquals(Arrays.asList(header(1), "9 AM - 10:30 AM  \u00b7  Ballroom B|Panel: Sleep and Mood",
                "1:15 PM - 1:45 PM|Meet collaborators\nCoffee in the lobby"), rows(list(second), ROW));
        tapRow(list(second), 1);
        Intent session = next(second);
        assertEquals(ScheduleDetail.class.getName(), session.getComponent().getClassName());
        // A session row opens ScheduleDetail with the session id, while an appointment row passes
        // its OwnSubmission as a serializable extra.
        assertEquals(20, session.getIntExtra("ssnId", 0));
        tapRow(list(second), 2);
        Intent appointment = next(second);
        assertEquals(Appointment.class.getName(), appointment.getComponent().getClassName());
        assertEquals("Meet collaborators", ((OwnSubmission) appointment.getSerializableExtra("submission")).getName());

        // Day 0 holds a whole presentation and one participant's talk; each opens its presentation.
        MySchedule first = openDay(days, 0, 3);
        assertEquals(header(0), rows(list(first), ROW).get(0));
        assertTrue(rows(list(first), ROW).get(1).endsWith("|Prediction Errors in Human Striatum"));
        assertTrue(rows(list(first), ROW).get(2).endsWith("|Rapid-Acting Antidepressants: Ten Years On"));
        tapRow(list(first), 1);
        Intent talk = next(first);
        assertEquals(PresentationDetail.class.getName(), talk.getComponent().getClassName());
        assertEquals(101, talk.getIntExtra("abstractId", 0));
        tapRow(list(first), 2);
        assertEquals(104, next(first).getIntExtra("abstractId", 0));
    }

    @Test
    public void aScheduleTheServerDoesNotAnswerIsReported() throws Exception {
        loadConference();
        logIn(MARIA, "reward2018", "Maria", "Lindqvist", 501);
        // Nothing is expected to answer on port 1, so the schedule request fails after the
        // conference itself is already in the database.
        Config.getInstance(RuntimeEnvironment.getApplication()).apiUrl = "http://127.0.0.1:1/";
        MySchedule days = open(MySchedule.class, new Intent().putExtra("title", "My Schedule")).get();
        waitUntil(() -> "Failed to retrieve your schedule".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list(days).getAdapter().getCount());
    }

    @Test
    public void detailButtonsChangeTheScheduleSendItAndFollowItAndSignedOutTheyLeadToLoginFirst() throws Exception {
        loadConference();
        // Signed out, the session's button leads to My Schedule's login; after it the session joins
        // the user's stored schedule.
        Intent fromList = new Intent().putExtra("subIncluded", false).putExtra("ssnId", 10);
        ScheduleDetail session = open(ScheduleDetail.class, fromList).get();
        Button sessionButton = (Button) session.findViewById(R.id.schedule_mySchedule);
        assertEquals("Add to My Schedule", sessionButton.getText().toString());
        sessionButton.performClick();
        Intent toMySchedule = next(session);
        // Signed out, the button opens My Schedule with the pending session under the key ssn_id,
        // not ssnId.
        assertEquals(10, toMySchedule.getIntExtra("ssn_id", 0));
        final MySchedule mySchedule = open(MySchedule.class, toMySchedule).get();
        typeLogin(MARIA, "reward2018");
        // After the login the pending session 10 is added after the stored 20, giving "[20,10]".
        waitUntil(() -> "[20,10]".equals(agenda("fav_ssn")));
        // Adding a session leaves the stored presentations and participant talks as they were.
        assertEquals("[{\"sub_id\":104},{\"sub_id\":101,\"r_uid\":9002}]", agenda("fav_sub"));
        assertTrue(agenda("own_ssn").contains("Meet collaborators"));
        waitUntil(() -> list(mySchedule).getAdapter().getCount() == 2);

        // Signed in, each button toggles its item, sends the schedule and then shows the new state.
        final Button again = (Button) open(ScheduleDetail.class, fromList).get().findViewById(R.id.schedule_mySchedule);
        assertEquals("Remove from My Schedule", again.getText().toString());
        again.performClick();
        // The button's text is checked in the same wait because it changes only after the schedule
        // has been sent.
        waitUntil(() -> "[20]".equals(agenda("fav_ssn")) && "Add to My Schedule".equals(again.getText().toString()));

        Intent poster = new Intent().putExtra("abstractId", 202).putExtra("ssnId", 13);
        final Button presentation = (Button) open(PresentationDetail.class, poster).get().findViewById(R.id.add_mySchedule);
        assertEquals("Add to My Schedule", presentation.getText().toString());
        presentation.performClick();
        // contains is used because the other fav_sub entries stay in the list.
        waitUntil(() -> agenda("fav_sub").contains("{\"sub_id\":202}") && "Remove from My Schedule".equals(presentation.getText().toString()));
        presentation.performClick();
        waitUntil(() -> !agenda("fav_sub").contains("202") && "Add to My Schedule".equals(presentation.getText().toString()));

        // A participant's own talk: Maria's is in her schedule, the next presenter's is added.
        PresentationDetail talk = open(PresentationDetail.class, new Intent().putExtra("abstractId", 101).putExtra("ssnId", 11)).get();
        ListView participants = (ListView) talk.findViewById(R.id.submissionDetail_list);
        // Row 0 of the participants list is passed over; rows 1 and 2 carry the per-participant
        // buttons.
        assertEquals(Arrays.asList("Remove from My Schedule", "Add to My Schedule"),
                rows(participants, R.id.add_participant_schedule_btn).subList(1, 3));
        final TextView other = (TextView) participants.getAdapter().getView(2, null, participants).findViewById(R.id.add_participant_schedule_btn);
        other.performClick();
        waitUntil(() -> agenda("fav_sub").contains("{\"sub_id\":101,\"r_uid\":9003}") && "Remove from My Schedule".equals(other.getText().toString()));
        // The new entry sits beside the old one with the same sub_id 101, told apart only by
        // r_uid.
        assertTrue(agenda("fav_sub").contains("{\"sub_id\":101,\"r_uid\":9002}"));
    }

    @Test
    public void signedOutParticipantRowAddsOnlyThatTalkAfterLogin() throws Exception {
        loadConference();
        PresentationDetail talk = open(PresentationDetail.class, new Intent().putExtra("abstractId", 105).putExtra("ssnId", 20)).get();
        ListView participants = (ListView) talk.findViewById(R.id.submissionDetail_list);
        participants.getAdapter().getView(1, null, participants).findViewById(R.id.add_participant_schedule_btn).performClick();
        Intent toMySchedule = next(talk);
        // The row's role_id extra is what later appears as r_uid in the entry sent for this talk.
        assertEquals(9008, toMySchedule.getIntExtra("role_id", 0));
        open(MySchedule.class, toMySchedule);
        typeLogin("tomas.novak@example.org", "poster101");
        waitUntil(() -> server.agenda(504) != null);
        // Only that talk is sent: one fav_sub entry and an empty fav_ssn.
        assertEquals("[{\"sub_id\":105,\"r_uid\":9008}]", server.agenda(504).get("fav_sub").toString());
        assertEquals("[]", server.agenda(504).get("fav_ssn").toString());
    }

    static void pick(final Appointment appointment, int field, int... values) throws Exception {
        // values are year, zero-based month and day of month for a date field, or hour and minute
        // for a time field.
        appointment.findViewById(field).performClick();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        if (picker instanceof DatePickerDialog) {
            ((DatePickerDialog) picker).updateDate(values[0], values[1], values[2]);
        } else {
            ((TimePickerDialog) picker).updateTime(values[0], values[1]);
        }
        ((android.app.AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String error(Appointment appointment) {
        return ((TextView) appointment.findViewById(R.id.errorLabel)).getText().toString();
    }

    static void save(Appointment appointment) {
        // A RoboMenuItem with the item id calls the screen's menu handler without inflating or
        // showing a menu.
        appointment.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        idle();
    }

    @Test
    public void appointmentsAreAddedEditedAndDeletedOnTheServerAndInMySchedule() throws Exception {
        loadConference();
        logIn(MARIA, "reward2018", "Maria", "Lindqvist", 501);
        ActivityController<MySchedule> controller = myScheduleDays(2);
        final MySchedule days = controller.get();
        days.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        Intent add = next(days);
        assertEquals("Add Appointment", add.getStringExtra("title"));
        final Appointment appointment = open(Appointment.class, add).get();
        save(appointment);
        // Saving with an empty subject shows the error, and the screen stays open.
        assertEquals("Subject is required", error(appointment));
        ((EditText) appointment.findViewById(R.id.subjectField)).setText("Poster walk");
        ((EditText) appointment.findViewById(R.id.descriptionField)).setText("With the lab");
        Calendar third = Calendar.getInstance();
        third.add(Calendar.DAY_OF_YEAR, 2);
        // Today plus two days, a date on which the user has nothing yet, so a third day should
        // appear in the list.
        pick(appointment, R.id.startDateField, third.get(Calendar.YEAR), third.get(Calendar.MONTH), third.get(Calendar.DAY_OF_MONTH));
        pick(appointment, R.id.startTimeField, 10, 30);
        pick(appointment, R.id.endTimeField, 11, 0);
        save(appointment);
        waitUntil(() -> appointment.isFinishing());
        // The date is sent as MM/dd/yyyy and the times as hour.minute with a dot, for example
        // 10:30 as "10.30".
        String added = "{\"name\":\"Poster walk\",\"desc\":\"With the lab\",\"start_date\":\"" + day(2)
                + "\",\"start_time\":\"10.30\",\"end_time\":\"11.00\"}";
        // The message argument prints the whole own_ssn text if the check fails.
        assertTrue(agenda("own_ssn"), agenda("own_ssn").contains(added));
        assertTrue(agenda("own_ssn").contains("Meet collaborators"));

        // Back on My Schedule the new day lists it; tapping it opens it for editing.
        controller.pause().resume();
        waitUntil(() -> list(days).getAdapter().getCount() == 3);
        MySchedule dayThree = openDay(days, 2, 2);
        assertEquals(Arrays.asList(header(2), "10:30 AM - 11 AM|Poster walk\nWith the lab"), rows(list(dayThree), ROW));
        tapRow(list(dayThree), 1);
        final Appointment edit = open(Appointment.class, next(dayThree)).get();
        // The edit screen shows the stored time in 12-hour form, 10:30 AM, though it was sent as
        // "10.30".
        assertEquals("10:30 AM", ((TextView) edit.findViewById(R.id.startTimeField)).getText().toString());
        ((EditText) edit.findViewById(R.id.subjectField)).setText("Poster walk, hall B");
        save(edit);
        waitUntil(() -> edit.isFinishing());
        assertTrue(agenda("own_ssn").contains(added.replace("Poster walk", "Poster walk, hall B")));
        // The quotes make the check match only the old name as a whole, since the new name still
        // begins with Poster walk.
        assertFalse(agenda("own_ssn").contains("\"Poster walk\""));

        MySchedule reopened = openDay(days, 2, 2);
        assertEquals("10:30 AM - 11 AM|Poster walk, hall B\nWith the lab", rows(list(reopened), ROW).get(1));
        tapRow(list(reopened), 1);
        final Appointment delete = open(Appointment.class, next(reopened)).get();
        delete.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        waitUntil(() -> delete.isFinishing());
        assertFalse(agenda("own_ssn").contains("Poster walk"));
        assertTrue(agenda("own_ssn").contains("Meet collaborators"));
        controller.pause().resume();
        // With the appointment gone, the third day drops out of the list again.
        waitUntil(() -> list(days).getAdapter().getCount() == 2);
    }

    @Test
    public void anAppointmentWhoseEndIsBeforeItsStartIsNotSent() throws Exception {
        loadConference();
        logIn(MARIA, "reward2018", "Maria", "Lindqvist", 501);
        MySchedule days = myScheduleDays(2).get();
        days.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        Appointment appointment = open(Appointment.class, next(days)).get();
        ((EditText) appointment.findViewById(R.id.subjectField)).setText("Late lunch");
        Calendar today = Calendar.getInstance();
        pick(appointment, R.id.startDateField, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        pick(appointment, R.id.startTimeField, 14, 0);
        // 13:30 ends before the 14:00 start on the same day.
        pick(appointment, R.id.endTimeField, 13, 30);
        save(appointment);
        assertEquals("End time must be after start time", error(appointment));
        // The sleep and idle give a request time to run if one had been sent; the screen must
        // still be open and the server must not have the appointment.
        Thread.sleep(300);
        idle();
        assertFalse(appointment.isFinishing());
        assertFalse(agenda("own_ssn").contains("Late lunch"));
    }
}
