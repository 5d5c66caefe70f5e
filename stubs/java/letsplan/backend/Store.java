/*
 * Stand-in for the LetsPlan PHP backend's data and rules: users, follows, plans, shows, images,
 * comments, reports and push tokens, kept in memory while the stand-in server runs. An endpoint
 * answers a JSON record ({"id": ...} for a saved plan or show, {"error": ...} for a refusal), records
 * joined by '|', or "1"; an unknown endpoint or record gives null (a 404). Every value in a reply is
 * a string.
 */
package letsplan.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

final class Store {

    static final String DEFAULT_PIC = "Profile_Pic.jpg";
    private static final String OK = "1";
    private static final int PAGE = 10;

    static final class User {
        String id, name = "", desc = "", cat = "", contact = "", cc = "", pic = DEFAULT_PIC, lat = "0", lon = "0",
                addr = "", city = "", approve = "0", schedule = "";
    }

    static final class Plan {
        String id, user, owner, show, name, message, type, status, time;
    }

    static final class Show {
        String id, owner = "", name = "", text = "", cate = "", addr = "", city = "", data = "";
        long time;
        List<String> images = new ArrayList<>();
        boolean deleted;
    }

    static final class Comment {
        String id, oid, uid, text;
        long time;
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Set<String>> following = new HashMap<>();
    private final Map<String, Plan> plans = new LinkedHashMap<>();
    private final Map<String, Show> shows = new LinkedHashMap<>();
    private final Map<String, Comment> comments = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final List<String[]> reports = new ArrayList<>();
    private int lastId = 0;

    Store() {
        images.put(DEFAULT_PIC, solidJpeg(0x90A4AE));
    }

    /** A plain one-colour JPEG, the default avatar. */
    private static byte[] solidJpeg(int rgb) {
        int size = 96;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[size * size];
        Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, size, size, pixels, 0, size);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    synchronized byte[] image(String name) {
        return images.get(name);
    }

    /** Answers one endpoint; null means 404. */
    synchronized String handle(String endpoint, Map<String, String> p) throws JSONException {
        switch (endpoint) {
            //region Accounts and follows
            case "VerifyOTP.php":
                System.out.println("OTP for +" + v(p, "CC") + " " + v(p, "MN") + ": " + v(p, "OTP"));
                System.out.flush();
                return OK;
            case "InsertUser.php":
                return insertUser(p);
            case "GetUser.php": {
                User u = users.get(v(p, "uid"));
                return u == null ? null : owner(u, v(p, "cid")).toString();
            }
            case "InsSubscribe.php": {
                String from = v(p, "UID_F"), to = v(p, "UID_T");
                if (!from.isEmpty() && !to.isEmpty()) {
                    if (!following.containsKey(from))
                        following.put(from, new LinkedHashSet<String>());
                    if (v(p, "STAT").equals("1"))
                        following.get(from).add(to);
                    else
                        following.get(from).remove(to);
                }
                return OK;
            }
            case "GetUserSubs.php": {
                List<JSONObject> list = new ArrayList<>();
                for (User u : users.values())
                    if (follows(v(p, "uid"), u.id))
                        list.add(owner(u, v(p, "uid")));
                return join(list, 0, list.size());
            }
            case "InsertFBToken.php":
                tokens.put(v(p, "UID"), v(p, "TOKEN"));
                return OK;
            case "SearchProfiles.php": {
                List<JSONObject> list = new ArrayList<>();
                for (User u : users.values())
                    if (matches(p, u.name, u.cat, u.city))
                        list.add(owner(u, v(p, "uid")));
                return join(list, lim(p), PAGE);
            }
            case "GetSponsored.php": {
                List<JSONObject> list = new ArrayList<>();
                for (User u : users.values())
                    if (!u.pic.equals(DEFAULT_PIC))
                        list.add(owner(u, ""));
                return join(list, 0, PAGE);
            }
            //endregion
            //region Plans
            case "InsertPlan.php":
                return insertPlan(p);
            case "GetPlan.php": {
                Plan pl = plans.get(v(p, "oid"));
                String cid = v(p, "cid");
                return pl == null || !(cid.equals(pl.user) || cid.equals(pl.owner)) ? null : plan(pl).toString();
            }
            case "InsertPlanStatus.php": {
                Plan pl = plans.get(v(p, "oid"));
                String uid = v(p, "uid"), status = v(p, "status");
                if (pl != null && ((status.equals("4") || status.equals("5")) && uid.equals(pl.owner)
                        || status.equals("3") && uid.equals(pl.user)))
                    pl.status = status;
                return OK;
            }
            case "DelOffer.php": {
                Plan pl = plans.get(v(p, "OID"));
                if (pl != null && pl.user.equals(v(p, "UID")))
                    plans.remove(pl.id);
                return OK;
            }
            case "GetUserPlans.php": {
                String uid = v(p, "uid"), type = v(p, "type");
                List<JSONObject> list = new ArrayList<>();
                for (Plan pl : newestFirst(plans.values()))
                    if ((uid.equals(pl.user) || uid.equals(pl.owner)) && (type.isEmpty() || type.equals("0") || type.equals(pl.type)))
                        list.add(plan(pl));
                return join(list, lim(p), PAGE);
            }
            case "GetDatePlans.php": {
                String uid = v(p, "uid"), type = v(p, "type");
                List<Plan> found = new ArrayList<>();
                for (Plan pl : plans.values())
                    if (pl.time.startsWith(v(p, "bdate")) && (v(p, "reqtype").equals("1")
                            ? uid.equals(pl.owner) && type.equals(pl.type) : uid.equals(pl.user) || uid.equals(pl.owner)))
                        found.add(pl);
                Collections.sort(found, (a, b) -> a.time.compareTo(b.time));
                List<JSONObject> list = new ArrayList<>();
                for (Plan pl : found)
                    list.add(plan(pl));
                return join(list, lim(p), PAGE);
            }
            case "GetDatePlanSlots.php":
                return planSlots(v(p, "uid"), v(p, "bdate"), v(p, "type"));
            //endregion
            //region Shows
            case "InsertShow.php":
                return insertShow(p);
            case "GetShow.php": {
                Show s = shows.get(v(p, "oid"));
                return s == null || s.deleted ? null : show(s, v(p, "uid")).toString();
            }
            case "GetSimilarShows.php": {
                Show of = shows.get(v(p, "oid"));
                List<JSONObject> list = new ArrayList<>();
                for (Show s : newestFirst(shows.values()))
                    if (of != null && !s.deleted && !s.id.equals(of.id) && category(s.cate).equalsIgnoreCase(category(of.cate)))
                        list.add(show(s, v(p, "uid")));
                return join(list, 0, PAGE);
            }
            case "GetUserShows.php": {
                List<JSONObject> list = new ArrayList<>();
                for (Show s : newestFirst(shows.values()))
                    if (!s.deleted && s.owner.equals(v(p, "oid")))
                        list.add(show(s, v(p, "uid")));
                return join(list, lim(p), PAGE);
            }
            case "SearchShows.php": {
                List<JSONObject> list = new ArrayList<>();
                for (Show s : newestFirst(shows.values()))
                    if (!s.deleted && matches(p, s.name, s.cate, s.city))
                        list.add(show(s, v(p, "uid")));
                return join(list, lim(p), PAGE);
            }
            case "DelShow.php": {
                // The show stays stored, flagged, so that its tickets keep their show fields.
                Show s = shows.get(v(p, "OID"));
                if (s != null && s.owner.equals(v(p, "UID")))
                    s.deleted = true;
                return OK;
            }
            case "InsertReport.php":
                reports.add(new String[]{v(p, "UID"), v(p, "OID"), v(p, "TID")});
                return OK;
            //endregion
            //region Comments
            case "GetComments.php": {
                List<JSONObject> list = new ArrayList<>();
                for (Comment c : comments.values())
                    if (c.oid.equals(v(p, "oid")))
                        list.add(comment(c, v(p, "uid")));
                return join(list, lim(p), PAGE);
            }
            case "InsertComment.php":
                if (!v(p, "COMMENT").trim().isEmpty()) {
                    Comment c = new Comment();
                    c.id = newId();
                    c.uid = v(p, "UID");
                    c.oid = v(p, "OID");
                    c.text = v(p, "COMMENT");
                    c.time = System.currentTimeMillis() / 1000;
                    comments.put(c.id, c);
                }
                return OK;
            case "DelComment.php": {
                Comment c = comments.get(v(p, "OID"));
                if (c != null && c.uid.equals(v(p, "UID")))
                    comments.remove(c.id);
                return OK;
            }
            //endregion
            case "InsShare.php":
                return OK;
            default:
                return null;
        }
    }

    //region Writes
    private String insertUser(Map<String, String> p) throws JSONException {
        User u = null;
        for (User x : users.values())
            if (digits(x.cc).equals(digits(v(p, "CC"))) && digits(x.contact).equals(digits(v(p, "UC"))))
                u = x;
        if (u == null) {
            u = new User();
            u.id = newId();
            users.put(u.id, u);
        }
        u.name = v(p, "UN");
        u.desc = v(p, "UD");
        u.cat = v(p, "UCAT");
        u.contact = v(p, "UC");
        u.cc = v(p, "CC");
        u.pic = picture(v(p, "UP"), u.pic);
        u.lat = v(p, "LAT").isEmpty() ? "0" : v(p, "LAT");
        u.lon = v(p, "LON").isEmpty() ? "0" : v(p, "LON");
        u.addr = v(p, "ADDR");
        u.city = v(p, "CITY");
        u.approve = v(p, "APPO").equals("1") ? "1" : "0";
        u.schedule = v(p, "APPO_JSON");
        return owner(u, "").toString();
    }

    private String insertPlan(Map<String, String> p) throws JSONException {
        String oid = v(p, "oid"), type = v(p, "btype");
        Plan pl = new Plan();
        if (!oid.isEmpty()) {
            pl = plans.get(oid);
            if (pl == null || !pl.user.equals(v(p, "uid")))
                return refusal("Not your plan");
        }
        if (type.equals("3")) {
            String why = ticketRefusal(v(p, "bshow"), v(p, "btime"), pl.id);
            if (why != null)
                return refusal(why);
        }
        if (pl.id == null) {
            pl.id = newId();
            plans.put(pl.id, pl);
        }
        pl.user = v(p, "uid");
        pl.owner = v(p, "bid");
        pl.show = v(p, "bshow");
        pl.name = v(p, "bname");
        pl.message = v(p, "bmessage");
        pl.type = type.isEmpty() ? "2" : type;
        pl.status = v(p, "bstatus").isEmpty() ? "0" : v(p, "bstatus");
        pl.time = v(p, "btime");
        return obj("id", pl.id).toString();
    }

    /** Null when a ticket may be booked: the time is one of the show's and seats are left. */
    private String ticketRefusal(String showId, String time, String exceptPlan) {
        Show s = shows.get(showId);
        if (s == null || s.deleted)
            return "No such show";
        try {
            JSONObject data = new JSONObject(s.data);
            String from = reformat(data.getString("fromDate"), "dd-MM-yyyy", "yyyy-MM-dd");
            String to = data.getString("toDate").trim().isEmpty() ? from
                    : reformat(data.getString("toDate"), "dd-MM-yyyy", "yyyy-MM-dd");
            if (!time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")
                    || time.substring(0, 10).compareTo(from) < 0 || time.substring(0, 10).compareTo(to) > 0)
                return "Not a date of this show";
            boolean listed = false;
            JSONArray times = data.getJSONArray("showTimes");
            for (int i = 0; i < times.length(); i++)
                listed |= reformat(times.getString(i), "H:m", "HH:mm:ss").equals(time.substring(11));
            if (!listed)
                return "Not a time of this show";
            int taken = 0;
            for (Plan pl : plans.values())
                if (pl.type.equals("3") && pl.show.equals(showId) && pl.time.equals(time) && !pl.status.equals("3")
                        && !pl.id.equals(exceptPlan))
                    taken++;
            return taken < Integer.parseInt(data.getString("showTickets")) ? null : "No tickets left";
        } catch (JSONException | ParseException | NumberFormatException e) {
            return "Show has no valid schedule";
        }
    }

    private String insertShow(Map<String, String> p) throws JSONException {
        Show s = new Show();
        if (!v(p, "show_id").isEmpty()) {
            s = shows.get(v(p, "show_id"));
            if (s == null || s.deleted || !s.owner.equals(v(p, "user_id")))
                return refusal("Not your show");
        } else {
            s.id = newId();
            s.owner = v(p, "user_id");
            s.time = System.currentTimeMillis() / 1000;
            shows.put(s.id, s);
        }
        List<String> pictures = new ArrayList<>();
        try {
            JSONArray sent = new JSONObject(v(p, "images_array")).getJSONArray("images");
            for (int i = 0; i < sent.length(); i++) {
                String name = picture(sent.getString(i), null);
                if (name != null)
                    pictures.add(name);
            }
        } catch (JSONException ignored) {
        }
        if (!pictures.isEmpty())
            s.images = pictures;
        else if (s.images.isEmpty())
            s.images.add(DEFAULT_PIC);
        s.name = v(p, "show_name");
        s.text = v(p, "show_text");
        s.cate = v(p, "show_cate");
        s.addr = v(p, "show_address");
        s.city = v(p, "show_city");
        s.data = v(p, "show_data");
        return obj("id", s.id).toString();
    }

    /**
     * An uploaded picture: Base64 JPEG is stored under a new name; a URL of a stored picture (any
     * host: /files/<name>, /LetsPlan/<name>, the default avatar) gives its name; anything else
     * keeps current.
     */
    private String picture(String sent, String current) {
        String value = sent.trim();
        if (value.isEmpty())
            return current;
        if (value.matches("(?i)^https?://.*")) {
            String path = value.replaceFirst("[?#].*$", "");
            String name = path.substring(path.lastIndexOf('/') + 1);
            return images.containsKey(name) ? name : current;
        }
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(value);
        } catch (IllegalArgumentException e) {
            return current;
        }
        if (data.length == 0)
            return current;
        String name = UUID.randomUUID().toString().replace("-", "") + ".jpg";
        images.put(name, data);
        return name;
    }
    //endregion

    //region Slots
    /**
     * Times on date that are full. Type 3: the show's tickets (id = the show) against showTickets.
     * Type 1: the owner's appointments (id = the owner) against that weekday's slotsPerAppointment.
     * Canceled plans (status 3) are not counted.
     */
    private String planSlots(String id, String date, String type) throws JSONException {
        Map<String, Integer> counts = new TreeMap<>();
        for (Plan pl : plans.values())
            if (pl.type.equals(type) && !pl.status.equals("3") && !date.isEmpty() && pl.time.startsWith(date)
                    && (type.equals("3") ? pl.show.equals(id) : pl.owner.equals(id)))
                counts.put(pl.time, counts.containsKey(pl.time) ? counts.get(pl.time) + 1 : 1);
        int capacity = type.equals("3") ? showTickets(shows.get(id)) : daySlots(users.get(id), date);
        List<JSONObject> list = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : counts.entrySet())
            if (entry.getValue() >= capacity)
                list.add(obj("plan_time", entry.getKey()));
        return join(list, 0, list.size());
    }

    private static int showTickets(Show s) {
        try {
            return Integer.parseInt(new JSONObject(s.data).getString("showTickets"));
        } catch (Exception e) {
            return 1;
        }
    }

    private static int daySlots(User owner, String date) {
        try {
            String day = new SimpleDateFormat("EEE", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd").parse(date));
            JSONArray days = new JSONObject(owner.schedule).getJSONArray("daySchedules");
            for (int i = 0; i < days.length(); i++) {
                JSONObject d = days.getJSONObject(i);
                if (d.getString("day").regionMatches(true, 0, day, 0, 3) && d.has("slotsPerAppointment"))
                    return Math.max(1, Integer.parseInt(d.getString("slotsPerAppointment")));
            }
        } catch (Exception ignored) {
        }
        return 1;
    }
    //endregion

    //region Records
    private JSONObject owner(User u, String viewer) throws JSONException {
        int appointments = 0;
        for (Plan pl : plans.values())
            if (pl.type.equals("1") && pl.owner.equals(u.id))
                appointments++;
        JSONObject o = obj("id", u.id, "user_name", u.name, "user_description", u.desc, "user_pic", u.pic,
                "user_contact", u.contact, "user_cc", u.cc, "user_cat", "0", "user_rating", "",
                "user_city", u.city, "user_addr", u.addr, "user_latitude", u.lat, "user_longitude", u.lon,
                "user_category", u.cat, "user_subs", String.valueOf(followers(u.id)),
                "user_appointments", String.valueOf(appointments), "user_approve", u.approve,
                "user_schedule", u.schedule);
        if (!viewer.isEmpty())
            o.put("sub_stat", follows(viewer, u.id) ? "1" : "0");
        return o;
    }

    private JSONObject plan(Plan pl) throws JSONException {
        User u = users.get(pl.owner.isEmpty() ? pl.user : pl.owner);
        if (u == null)
            u = new User();
        Show s = pl.type.equals("3") ? shows.get(pl.show) : null;
        if (s == null)
            s = new Show();
        return obj("id", pl.id, "plan_user", pl.user, "plan_owner", pl.owner, "plan_type", pl.type,
                "plan_name", pl.name, "plan_description", pl.message, "plan_time", pl.time, "plan_status", pl.status,
                "user_name", u.name, "user_pic", u.pic, "user_rating", "", "user_addr", u.addr,
                "user_category", u.cat, "user_cat", "0",
                "plan_show", pl.show, "show_name", s.name, "show_owner", s.owner, "show_addr", s.addr,
                "show_category", s.cate, "show_pic", s.images.isEmpty() ? "" : s.images.get(0));
    }

    private JSONObject show(Show s, String viewer) throws JSONException {
        User u = users.containsKey(s.owner) ? users.get(s.owner) : new User();
        JSONObject o = obj("id", s.id, "show_name", s.name, "show_desc", s.text, "show_addr", s.addr,
                "show_city", s.city, "show_category", s.cate, "show_owner", s.owner,
                "user_name", u.name, "user_pic", u.pic, "user_category", u.cat, "user_rating", "",
                "user_cat", "0", "user_subs", String.valueOf(followers(s.owner)),
                "show_user", s.owner.equals(viewer) ? "1" : "0", "show_time", String.valueOf(s.time),
                "show_data", s.data);
        JSONArray pictures = new JSONArray();
        for (String name : s.images)
            pictures.put(obj("img_link", name));
        o.put("image_array", pictures);
        if (!viewer.isEmpty())
            o.put("sub_stat", follows(viewer, s.owner) ? "1" : "0");
        return o;
    }

    private JSONObject comment(Comment c, String viewer) throws JSONException {
        User u = users.containsKey(c.uid) ? users.get(c.uid) : new User();
        return obj("id", c.id, "c_comment", c.text, "c_date_time", String.valueOf(c.time), "c_user_id", c.uid,
                "user_name", u.name, "user_pic", u.pic, "admin_user", c.uid.equals(viewer) ? "1" : "0");
    }
    //endregion

    //region Helpers
    private String newId() {
        return String.valueOf(++lastId);
    }

    private boolean follows(String from, String to) {
        return following.containsKey(from) && following.get(from).contains(to);
    }

    private int followers(String id) {
        int n = 0;
        for (Set<String> followed : following.values())
            if (followed.contains(id))
                n++;
        return n;
    }

    /** The search rule: "" matches all, else a name substring or the category; then the city. */
    private static boolean matches(Map<String, String> p, String name, String cat, String city) {
        String search = v(p, "search").trim(), wanted = v(p, "city").trim();
        return (search.isEmpty() || name.toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT))
                || category(cat).equalsIgnoreCase(search))
                && (wanted.isEmpty() || city.isEmpty() || city.equals(wanted));
    }

    private static String category(String cat) {
        return cat.trim().isEmpty() ? "Other" : cat;
    }

    private static <T> List<T> newestFirst(Iterable<T> items) {
        List<T> list = new ArrayList<>();
        for (T item : items)
            list.add(item);
        Collections.reverse(list);
        return list;
    }

    private static String reformat(String value, String from, String to) throws ParseException {
        return new SimpleDateFormat(to).format(new SimpleDateFormat(from).parse(value.trim()));
    }

    private static String digits(String s) {
        return s.replaceAll("\\D", "");
    }

    private static String v(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value;
    }

    private static int lim(Map<String, String> p) {
        try {
            return Math.max(0, Integer.parseInt(v(p, "lim").trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String refusal(String why) throws JSONException {
        return obj("error", why).toString();
    }

    private static JSONObject obj(String... keysAndValues) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2)
            o.put(keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    /** Up to count records from offset, joined by '|'; a '|' inside a value goes out as a JSON unicode escape. */
    private static String join(List<JSONObject> records, int from, int count) {
        StringBuilder out = new StringBuilder();
        for (int i = from; i < records.size() && i < from + count; i++) {
            if (out.length() > 0)
                out.append('|');
            out.append(records.get(i).toString().replace("|", "\\u007c"));
        }
        return out.toString();
    }
    //endregion
}
