/*
 * Stand-in for the conference's backend server, for local runs and tests (the real backend cannot
 * be had). It serves every path the app calls on 127.0.0.1, reading the conference from
 * stubs/server/conference.json (or the file named by -Dconference.data), and does the work itself:
 * checks assoc_id/conf_id/api_key and logins, keeps each user's schedule, counts poster votes,
 * stores feedback, and makes small PDFs and PNGs. Days in the data are offsets from the day the
 * server starts; times are h.mm (13.30 = 1:30 PM) or "now+h.mm"/"now-h.mm" from its start clock.
 * Run: java conferenceserver.ConferenceServer [port]   (default 8018)
 */
package conferenceserver;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConferenceServer implements HttpHandler {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");

    private final HttpServer http;
    private final String base;
    private final JsonObject data;
    private final LocalDate day0 = LocalDate.now();
    private final int startMinute;
    private final Map<Integer, JsonObject> sessions = new HashMap<Integer, JsonObject>();
    private final Map<Integer, JsonObject> abstracts = new HashMap<Integer, JsonObject>();
    private final Map<Integer, JsonObject> affiliates = new HashMap<Integer, JsonObject>();

    private final Map<Integer, JsonObject> agendas = new HashMap<Integer, JsonObject>();
    private final Map<String, Integer> votes = new LinkedHashMap<String, Integer>();
    private final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();

    public static ConferenceServer start(int port) throws IOException {
        String file = System.getProperty("conference.data", "stubs/server/conference.json");
        Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(file)), StandardCharsets.UTF_8);
        try {
            return new ConferenceServer(port, new JsonParser().parse(reader).getAsJsonObject());
        } finally {
            reader.close();
        }
    }

    public static void main(String[] args) throws IOException {
        ConferenceServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8018);
        System.out.println("Conference stand-in server at " + server.baseUrl());
    }

    private ConferenceServer(int port, JsonObject data) throws IOException {
        this.data = data;
        LocalTime now = LocalTime.now();
        startMinute = now.getHour() * 60 + now.getMinute();
        for (JsonElement e : data.getAsJsonArray("sessions")) {
            sessions.put(e.getAsJsonObject().get("ssn_id").getAsInt(), e.getAsJsonObject());
        }
        List<String> colored = new ArrayList<String>();
        for (JsonElement e : data.getAsJsonArray("sub_type_colors")) {
            colored.add(e.getAsJsonObject().get("sub_type").getAsString());
        }
        for (JsonElement e : data.getAsJsonArray("abstracts")) {
            JsonObject a = e.getAsJsonObject();
            if (!sessions.containsKey(a.get("ssn_id").getAsInt()) || !colored.contains(a.get("sub_type").getAsString())) {
                throw new IllegalStateException("abstract " + a.get("abstract_id") + ": unknown ssn_id or sub_type without a colour");
            }
            abstracts.put(a.get("abstract_id").getAsInt(), a);
        }
        for (JsonElement e : data.getAsJsonArray("affiliates")) {
            affiliates.put(e.getAsJsonObject().get("aff_id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("agendas")) {
            JsonObject a = e.getAsJsonObject();
            JsonArray own = new JsonArray();
            for (JsonElement o : a.getAsJsonArray("own_ssn")) {
                JsonObject item = o.getAsJsonObject().deepCopy();
                item.addProperty("start_date", date(item.remove("day").getAsInt()));
                own.add(item);
            }
            agendas.put(a.get("aff_id").getAsInt(), schedule(a.get("fav_ssn"), a.get("fav_sub"), own));
        }

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return base;
    }

    /** Votes counted per poster number. */
    public synchronized Map<String, Integer> votes() {
        return new LinkedHashMap<String, Integer>(votes);
    }

    /** Each feedback post's form fields (without assoc_id, conf_id, api_key), oldest first. */
    public synchronized List<Map<String, String>> feedback() {
        return new ArrayList<Map<String, String>>(feedback);
    }

    /** The schedule stored for aff_id ({"fav_ssn","fav_sub","own_ssn"}), or null if none. */
    public synchronized JsonObject agenda(int affId) {
        JsonObject a = agendas.get(affId);
        return a == null ? null : a.deepCopy();
    }

    // ---------------------------------------------------------------- HTTP

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply json(JsonElement e) {
        return new Reply(200, "application/json; charset=utf-8", new GsonBuilder().disableHtmlEscaping().create().toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int status, String message) {
        return new Reply(status, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply pdf(String... lines) {
        return new Reply(200, "application/pdf", Media.pdf(lines));
    }

    private static Reply png(int rgb) {
        return new Reply(200, "image/png", Media.png(96, 96, rgb));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, List<String>> p = new LinkedHashMap<String, List<String>>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            String body = read(ex.getRequestBody());
            if (method.equals("POST") && !path.equals("my_agenda.php")) {
                parseForm(body, p);
            }
            synchronized (this) {
                reply = route(method, path, p, body);
            }
        } catch (RuntimeException e) {
            reply = text(400, "Bad request: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private Reply route(String method, String path, Map<String, List<String>> p, String body) {
        String refused;
        if (path.startsWith("documents/")) {
            return documentFile(path.substring("documents/".length()));
        } else if (path.startsWith("eposters/")) {
            return eposterFile(path.substring("eposters/".length()));
        } else if (path.startsWith("splash/")) {
            return splashImage(path.substring("splash/".length()));
        }
        switch (path) {
            case "facebook.html":
                return page("Facebook", "The conference's Facebook page (stand-in).");
            case "twitter.html":
                return page("Twitter", "The conference's Twitter feed (stand-in).");
            case "reset_password.html":
                return page("Reset password", "Password reset (stand-in): ask the registration desk.");
            case "abstract_book.pdf":
                return pdf("Abstract book", str(data, "name"));
            case "maps.php":
            case "floor_plan.php":
                refused = refused(p, true, false);
                if (refused != null) {
                    return text(403, refused);
                }
                return pdf(path.equals("maps.php") ? "Conference maps" : "Poster floor plan", str(data, "name"));
            case "login.php":
                refused = refused(p, false, true);
                return refused != null ? text(403, refused) : method.equals("POST") ? login(p) : text(405, "Use POST.");
            case "profile_picture.php":
                refused = refused(p, false, true);
                return refused != null ? text(403, refused) : profilePicture(param(p, "aff_id"));
            case "my_agenda.php":
                return method.equals("POST") ? postAgenda(body) : getAgenda(p);
            default:
                break;
        }
        refused = refused(p, true, true);
        if (refused != null) {
            return path.endsWith(".php") ? text(403, refused) : text(404, "Not found: /" + path);
        }
        switch (path) {
            case "data_version.php":
                JsonObject version = new JsonObject();
                version.addProperty("version", data.get("data_version").getAsInt());
                return json(version);
            case "info.php":
                return json(info());
            case "sessions.php":
                return json(sessionList());
            case "abstracts.php":
                return json(abstractList());
            case "speakers.php":
                return json(affiliateList("speaker"));
            case "attendees.php":
                return json(affiliateList("attendee"));
            case "travel_awardees.php":
                return json(affiliateList("travel_awardee"));
            case "abstract_speakers.php":
                return json(participantList());
            case "documents.php":
                return json(documentList());
            case "presentation_materials.php":
                return json(eposterList(p.get("sub_type[]")));
            case "notifications.php":
                return json(notificationList());
            case "splash_pages.php":
                return json(splashList());
            case "submission_pdf.php":
                return submissionPdf(param(p, "abstract_id"), param(p, "ruid"));
            case "poster_voting.php":
                return method.equals("POST") ? vote(param(p, "poster_num")) : text(405, "Use POST.");
            case "feedback.php":
                return method.equals("POST") ? feedback(p) : text(405, "Use POST.");
            default:
                return text(404, "Not found: /" + path);
        }
    }

    /** Null when the params carry this conference's assoc_id (and conf_id, api_key when asked); else why not. */
    private String refused(Map<String, List<String>> p, boolean confId, boolean apiKey) {
        if (!str(data, "assoc_id").equals(param(p, "assoc_id"))) {
            return "Unknown association (assoc_id).";
        }
        if (confId && !str(data, "conf_id").equals(param(p, "conf_id"))) {
            return "Unknown conference (conf_id).";
        }
        if (apiKey && !str(data, "api_key").equals(param(p, "api_key"))) {
            return "Invalid API key.";
        }
        return null;
    }

    // ---------------------------------------------------------------- conference data

    private JsonObject info() {
        JsonObject info = new JsonObject();
        info.addProperty("conf_id", Integer.parseInt(str(data, "conf_id")));
        info.addProperty("name", str(data, "name"));
        info.addProperty("start_date", date(data.get("start_day").getAsInt()));
        info.addProperty("end_date", date(data.get("end_day").getAsInt()));
        info.addProperty("data_version", data.get("data_version").getAsInt());
        info.add("sub_type_colors", data.get("sub_type_colors"));
        info.addProperty("floor_plan_pdf", data.get("floor_plan_pdf").getAsBoolean());
        return info;
    }

    private JsonArray sessionList() {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("sessions")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("ssn_id", s.get("ssn_id").getAsInt());
            row.addProperty("name", str(s, "name"));
            row.addProperty("description", str(s, "description"));
            row.addProperty("room", str(s, "room"));
            row.addProperty("date", date(s.get("day").getAsInt()));
            row.addProperty("start_time", time(s.get("start_time")));
            row.addProperty("end_time", time(s.get("end_time")));
            row.addProperty("sub_included", s.get("sub_included").getAsBoolean());
            row.addProperty("poster_ssn", s.get("poster_ssn").getAsBoolean());
            row.addProperty("seq", s.get("seq").getAsInt());
            list.add(row);
        }
        return list;
    }

    /** Room, date and times come from the abstract's session unless the abstract gives its own. */
    private JsonArray abstractList() {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("abstracts")) {
            JsonObject a = e.getAsJsonObject();
            JsonObject s = sessions.get(a.get("ssn_id").getAsInt());
            JsonObject row = new JsonObject();
            row.addProperty("abstract_id", a.get("abstract_id").getAsInt());
            row.addProperty("ssn_id", a.get("ssn_id").getAsInt());
            for (String key : new String[]{"type", "sub_type", "category", "second_category", "title"}) {
                row.addProperty(key, str(a, key));
            }
            row.addProperty("seq", a.get("seq").getAsInt());
            row.addProperty("poster_seq", str(a, "poster_seq"));
            row.addProperty("keywords", str(a, "keywords"));
            row.addProperty("co_authors", str(a, "co_authors"));
            row.addProperty("room", str(a.has("room") ? a : s, "room"));
            row.addProperty("date", date((a.has("day") ? a : s).get("day").getAsInt()));
            row.addProperty("start_time", time((a.has("start_time") ? a : s).get("start_time")));
            row.addProperty("end_time", time((a.has("end_time") ? a : s).get("end_time")));
            row.addProperty("open_board", a.has("open_board") && a.get("open_board").getAsBoolean());
            list.add(row);
        }
        return list;
    }

    /** Affiliates flagged with the given key; attendees also carry new_member. */
    private JsonArray affiliateList(String flag) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("affiliates")) {
            JsonObject a = e.getAsJsonObject();
            if (!a.get(flag).getAsBoolean()) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("aff_id", a.get("aff_id").getAsInt());
            for (String key : new String[]{"fname", "lname", "desig", "jtitle", "company", "email", "biography"}) {
                row.addProperty(key, str(a, key));
            }
            if (flag.equals("attendee")) {
                row.addProperty("new_member", a.get("new_member").getAsBoolean());
            }
            list.add(row);
        }
        return list;
    }

    private JsonArray participantList() {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("participants")) {
            JsonObject r = e.getAsJsonObject();
            JsonObject a = abstracts.get(r.get("abstract_id").getAsInt());
            JsonObject row = new JsonObject();
            row.addProperty("abstract_id", r.get("abstract_id").getAsInt());
            row.addProperty("aff_id", r.get("aff_id").getAsInt());
            row.addProperty("role_uid", r.get("role_uid").getAsInt());
            row.addProperty("role", str(r, "role"));
            row.addProperty("s_stat", str(r, "s_stat"));
            row.addProperty("s_title", str(r, "s_title"));
            row.addProperty("seq", r.get("seq").getAsInt());
            row.addProperty("keywords", str(a, "keywords"));
            row.addProperty("co_authors", str(a, "co_authors"));
            row.addProperty("start_time", r.has("start_time") ? time(r.get("start_time")) : 0.0);
            row.addProperty("end_time", r.has("end_time") ? time(r.get("end_time")) : 0.0);
            list.add(row);
        }
        return list;
    }

    private JsonArray documentList() {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("documents")) {
            JsonObject row = new JsonObject();
            row.addProperty("fname", str(e.getAsJsonObject(), "name"));
            row.addProperty("url", base + "documents/" + str(e.getAsJsonObject(), "file"));
            list.add(row);
        }
        return list;
    }

    /** E-posters whose abstract's sub_type is in subTypes (all when no sub_type[] was sent). */
    private JsonArray eposterList(List<String> subTypes) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("eposters")) {
            JsonObject a = abstracts.get(e.getAsJsonObject().get("abstract_id").getAsInt());
            JsonObject author = affiliates.get(e.getAsJsonObject().get("aff_id").getAsInt());
            if (subTypes != null && !subTypes.contains(str(a, "sub_type"))) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("s_title", str(a, "title"));
            row.addProperty("fname", str(author, "fname"));
            row.addProperty("lname", str(author, "lname"));
            row.addProperty("url", base + "eposters/" + a.get("abstract_id").getAsInt() + ".pdf");
            row.addProperty("abstract_id", a.get("abstract_id").getAsInt());
            list.add(row);
        }
        return list;
    }

    private JsonArray notificationList() {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("date", date(n.get("day").getAsInt()));
            row.addProperty("time", time(n.get("time")));
            row.addProperty("msg", str(n, "msg"));
            list.add(row);
        }
        return list;
    }

    private JsonArray splashList() {
        JsonArray list = new JsonArray();
        JsonArray pages = data.getAsJsonArray("splash_pages");
        for (int i = 0; i < pages.size(); i++) {
            JsonObject row = new JsonObject();
            row.addProperty("duration", pages.get(i).getAsJsonObject().get("duration").getAsLong());
            row.addProperty("img", base + "splash/" + (i + 1) + ".png");
            list.add(row);
        }
        return list;
    }

    // ---------------------------------------------------------------- actions

    private Reply login(Map<String, List<String>> p) {
        String email = param(p, "email");
        String pass = param(p, "pass");
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject account = e.getAsJsonObject();
            if (email != null && str(account, "email").equalsIgnoreCase(email.trim()) && str(account, "pass").equals(pass)) {
                JsonObject affiliate = affiliates.get(account.get("aff_id").getAsInt());
                JsonObject user = new JsonObject();
                user.addProperty("fname", str(affiliate, "fname"));
                user.addProperty("lname", str(affiliate, "lname"));
                user.addProperty("aff_id", account.get("aff_id").getAsInt());
                return json(user);
            }
        }
        JsonObject error = new JsonObject();
        error.addProperty("error", "Incorrect email or password.");
        return json(error);
    }

    private Reply getAgenda(Map<String, List<String>> p) {
        String refused = refused(p, true, true);
        if (refused != null) {
            return text(403, refused);
        }
        JsonObject agenda = agendas.get(Integer.parseInt(param(p, "aff_id")));
        return json(agenda != null ? agenda : schedule(null, null, null));
    }

    /** The app posts its whole schedule plus assoc_id, api_key, conf_id (number) and aff_id; it replaces the stored one. */
    private Reply postAgenda(String body) {
        JsonObject posted = new JsonParser().parse(body).getAsJsonObject();
        Map<String, List<String>> p = new HashMap<String, List<String>>();
        for (String key : new String[]{"assoc_id", "api_key", "conf_id"}) {
            if (posted.has(key)) {
                p.put(key, Collections.singletonList(posted.get(key).getAsString()));
            }
        }
        String refused = refused(p, true, true);
        if (refused != null) {
            return text(403, refused);
        }
        if (!posted.has("aff_id")) {
            return text(400, "aff_id is required.");
        }
        agendas.put(posted.get("aff_id").getAsInt(), schedule(posted.get("fav_ssn"), posted.get("fav_sub"), posted.get("own_ssn")));
        return json(success());
    }

    private static JsonObject schedule(JsonElement favSsn, JsonElement favSub, JsonElement ownSsn) {
        JsonObject s = new JsonObject();
        s.add("fav_ssn", favSsn != null ? favSsn.getAsJsonArray().deepCopy() : new JsonArray());
        s.add("fav_sub", favSub != null ? favSub.getAsJsonArray().deepCopy() : new JsonArray());
        s.add("own_ssn", ownSsn != null ? ownSsn.getAsJsonArray().deepCopy() : new JsonArray());
        return s;
    }

    private Reply vote(String posterNum) {
        String wanted = posterNum == null ? "" : posterNum.trim();
        for (JsonObject a : abstracts.values()) {
            String seq = str(a, "poster_seq");
            if (!seq.isEmpty() && seq.equalsIgnoreCase(wanted)) {
                Integer count = votes.get(seq);
                votes.put(seq, count == null ? 1 : count + 1);
                return json(success());
            }
        }
        return text(400, "Poster number \"" + wanted + "\" was not found. Please check the number and try again.");
    }

    private Reply feedback(Map<String, List<String>> p) {
        if (param(p, "feedback") == null || param(p, "feedback").trim().isEmpty()) {
            return text(400, "Feedback text is required.");
        }
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (Map.Entry<String, List<String>> e : p.entrySet()) {
            if (!e.getKey().equals("assoc_id") && !e.getKey().equals("conf_id") && !e.getKey().equals("api_key")) {
                fields.put(e.getKey(), e.getValue().get(0));
            }
        }
        feedback.add(fields);
        return json(success());
    }

    private static JsonObject success() {
        JsonObject ok = new JsonObject();
        ok.addProperty("success", 1);
        return ok;
    }

    // ---------------------------------------------------------------- files

    private Reply submissionPdf(String abstractId, String ruid) {
        JsonObject a = abstractId == null ? null : abstracts.get(Integer.parseInt(abstractId));
        if (a == null) {
            return text(404, "No such abstract.");
        }
        if (ruid != null) {
            for (JsonElement e : data.getAsJsonArray("participants")) {
                JsonObject r = e.getAsJsonObject();
                if (r.get("role_uid").getAsString().equals(ruid) && r.get("abstract_id").getAsString().equals(abstractId)) {
                    String title = str(r, "s_title").isEmpty() ? str(a, "title") : str(r, "s_title");
                    return pdf("Abstract " + abstractId + ", " + str(r, "role") + " " + ruid, title);
                }
            }
            return text(404, "No such role for this abstract.");
        }
        return pdf("Abstract " + abstractId, str(a, "title"));
    }

    private Reply eposterFile(String name) {
        JsonObject a = name.endsWith(".pdf") ? abstracts.get(Integer.parseInt(name.substring(0, name.length() - 4))) : null;
        return a == null ? text(404, "Not found: /eposters/" + name) : pdf("ePoster " + str(a, "poster_seq") + " (abstract " + name.replace(".pdf", ")"), str(a, "title"));
    }

    private Reply documentFile(String file) {
        for (JsonElement e : data.getAsJsonArray("documents")) {
            if (str(e.getAsJsonObject(), "file").equals(file)) {
                return file.endsWith(".pdf") ? pdf("Document: " + str(e.getAsJsonObject(), "name"), str(data, "name")) : png(0x546E7A);
            }
        }
        return text(404, "Not found: /documents/" + file);
    }

    private Reply splashImage(String name) {
        JsonArray pages = data.getAsJsonArray("splash_pages");
        int i = name.endsWith(".png") ? Integer.parseInt(name.substring(0, name.length() - 4)) : 0;
        if (i < 1 || i > pages.size()) {
            return text(404, "Not found: /splash/" + name);
        }
        return png(Integer.parseInt(str(pages.get(i - 1).getAsJsonObject(), "color").substring(1), 16));
    }

    /** A solid colour per affiliate. */
    private Reply profilePicture(String affId) {
        if (affId == null || !affiliates.containsKey(Integer.parseInt(affId))) {
            return text(404, "No such affiliate.");
        }
        return png(java.awt.Color.HSBtoRGB(Integer.parseInt(affId) * 67 % 360 / 360f, 0.5f, 0.8f) & 0xFFFFFF);
    }

    private static Reply page(String title, String text) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- helpers

    private String date(int day) {
        return day0.plusDays(day).format(DATE);
    }

    /**
     * h.mm as a double: a number or numeric string is taken as it is; "now", "now+h.mm" or "now-h.mm"
     * is counted from the start clock, clamped to 0.00..24.00 (so a session on now near midnight
     * still ends after the current minute).
     */
    private double time(JsonElement value) {
        String t = value.getAsString().trim();
        if (!t.startsWith("now")) {
            return Double.parseDouble(t);
        }
        int minute = startMinute;
        if (t.length() > 3) {
            String[] hm = t.substring(4).split("\\.");
            int offset = Integer.parseInt(hm[0]) * 60 + (hm.length > 1 ? Integer.parseInt((hm[1] + "0").substring(0, 2)) : 0);
            minute += t.charAt(3) == '-' ? -offset : offset;
        }
        minute = Math.max(0, Math.min(24 * 60, minute));
        return (minute / 60) + (minute % 60) / 100.0;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String param(Map<String, List<String>> p, String key) {
        List<String> values = p.get(key);
        return values == null ? null : values.get(0);
    }

    private static void parseForm(String form, Map<String, List<String>> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!into.containsKey(key)) {
                into.put(key, new ArrayList<String>());
            }
            into.get(key).add(value);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
