/*
 * Reads app settings from a property list stored as the raw resource config and exposes them as
 * public String fields and Boolean switches. getInstance builds one Config on first use and hands
 * back that same object afterwards. The constructor fills every field inside a single try block. A
 * failure is only printed: fields assigned before it keep their values, while later ones stay null
 * or keep their false defaults.
 */
package com.renviro.acnp2018.Util;

import android.content.Context;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.renviro.acnp2018.R;

import java.io.InputStream;

public class Config {

    public String mapUrl;
    public String pdfUrl;
    public String apiUrl;
    public String assocId;
    public String confId;
    public String apiKey;
    public String version;
    public String info;
    public String sessions;
    public String abstracts;
    public String speakers;
    public String abstractSpeakers;
    public String submissionPdf;
    public String attendeesList;

    public String travelAwardees;
    public String agenda;
    public String documents;
    public String notification;
    public String profilePicture;
    public String posterVotingUrl;
    public String feedbackUrl;
    public String resetPasswordUrl;
    public String conf_splash_pages;
    public String abstractBookUrl;
    public String facebook_url;
    public String twitter_url;
    public String presentationMaterial;
    public String login;
    public Boolean eposters_requires_login = false;

    public Boolean show_posters = false;
    public Boolean show_eposters = false;
    public Boolean show_voting = false;
    public Boolean show_feedback = false;
    public Boolean show_attendees = false;
    public Boolean show_travel_awardees = false;
    public Boolean show_secondary_filter = false;
    public Boolean show_primary_filter = false;
    public Boolean show_speakers = false;
    public Boolean show_splash_pages = false;
    public Boolean affliate_requires_login = false;


    /**
     * Set only by getInstance on its first call and never cleared, so the settings are read from
     * the resource once per process.
     */
    private static Config INSTANCE = null;

    /**
     * The context is used only when nothing is cached yet; later calls ignore it.
     */
    public static Config getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new Config(context);
        }
        return INSTANCE;
    }

    /**
     * Public, so a caller can still build a separate Config that re-reads the resource instead of
     * taking the cached one.
     */
    public Config(Context context) {
        try {
            InputStream in = context.getResources().openRawResource(R.raw.config);
            // The root of the plist must be a dictionary. Otherwise the cast throws and the catch
            // leaves every field at its default.
            NSDictionary d = (NSDictionary) PropertyListParser.parse(in);
            in.close();
            // Keys read with get(...).toString() are required. A missing key makes get return
            // null, the toString call throws, and every assignment after it is skipped.
            mapUrl = d.get("conf_map_url").toString();
            pdfUrl = d.get("conf_pdf_url").toString();
            abstractBookUrl = d.get("abstract_book_url").toString();
            apiUrl = d.get("api_url").toString();
            assocId = d.get("assoc_id").toString();
            confId = d.get("conf_id").toString();
            apiKey = d.get("api_key").toString();
            // Field names do not always match their keys: login comes from conf_affiliate_login,
            // agenda from conf_my_agenda and notification from conf_notifications.
            login = d.get("conf_affiliate_login").toString();
            version = d.get("conf_data_version").toString();
            info = d.get("conf_info").toString();
            sessions = d.get("conf_sessions").toString();
            abstracts = d.get("conf_abstracts").toString();
            speakers = d.get("conf_speakers").toString();
            abstractSpeakers = d.get("conf_abstract_speakers").toString();
            submissionPdf = d.get("conf_submission_pdf").toString();
            presentationMaterial = d.get("conf_presentation_materials").toString();
            attendeesList = d.get("conf_attendees_list").toString();
            travelAwardees = d.get("conf_travel_awardees").toString();
            agenda = d.get("conf_my_agenda").toString();
            documents = d.get("conf_documents").toString();
            notification = d.get("conf_notifications").toString();
            facebook_url = d.get("facebook_url").toString();
            twitter_url = d.get("twitter_url").toString();
            profilePicture = d.get("conf_profile_picture").toString();
            posterVotingUrl = d.get("conf_poster_voting").toString();
            feedbackUrl = d.get("conf_feedback").toString();
            // Each show_* value goes through toJavaObject and a Boolean cast, so it must be stored
            // as a plist boolean. A number or string there throws ClassCastException and stops the
            // remaining reads.
            show_travel_awardees = (Boolean) d.get("show_travel_awardees").toJavaObject();
            show_posters = (Boolean) d.get("show_posters").toJavaObject();
            show_feedback = (Boolean) d.get("show_feedback").toJavaObject();
            show_voting = (Boolean) d.get("show_voting").toJavaObject();
            show_eposters = (Boolean) d.get("show_eposters").toJavaObject();
            show_secondary_filter = (Boolean) d.get("show_secondary_filter").toJavaObject();
            show_primary_filter = (Boolean) d.get("show_primary_filter").toJavaObject();
            show_attendees = (Boolean) d.get("show_attendees").toJavaObject();
            show_speakers = (Boolean) d.get("show_speakers").toJavaObject();
            show_splash_pages = (Boolean) d.get("show_splash_pages").toJavaObject();
            // These four keys are optional and guarded by containsKey. When a key is absent,
            // resetPasswordUrl and conf_splash_pages stay null and the two login flags stay false.
            if (d.containsKey("reset_password_url"))
                resetPasswordUrl = d.get("reset_password_url").toString();
            if (d.containsKey("conf_splash_pages"))
                conf_splash_pages = d.get("conf_splash_pages").toString();
            if (d.containsKey("eposters_requires_login"))
                eposters_requires_login = (Boolean) d.get("eposters_requires_login").toJavaObject();
            if (d.containsKey("affliate_requires_login"))
                affliate_requires_login = (Boolean) d.get("affliate_requires_login").toJavaObject();


        } catch (Exception ex) {
            // The exception is only printed. The partly filled object is still returned by the
            // constructor and cached by getInstance.
            ex.printStackTrace();
        }
    }
}
