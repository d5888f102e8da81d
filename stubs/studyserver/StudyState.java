// Stands for the study server's data (participants, sessions, schedules, adherence, results, telehealth):
// kept in memory, seeded from seed.json next to this class.
package studyserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Holds a study server's data in memory, built from a JSON seed whose participants and
 * appointments are copied and whose relative day offsets become epoch times from local midnight at
 * construction. Sign-in creates a Session indexed by its access and its refresh token, and
 * session() turns each request token back into a participant or an HttpError. Task instances are
 * never stored: instances() regenerates them from the seed's task rules for any range of study
 * days, with ids derived from participant, task and day, so completions recorded under those ids
 * in the participant's "completions" object line up on later calls. Schedules, adherence and
 * notifications are all computed from that list. Participant objects are changed in place, with
 * child() and list() adding the "completions", "disableItems", "onDemandDays" and
 * "reportedAdherence" entries on first use.
 */
final class StudyState {

    /**
     * Milliseconds in one day, the unit of all study-day arithmetic below.
     */
    static final long DAY = 86_400_000L;

    /** A refused request: the status code and message go back as a DataResponse body. */
    static final class HttpError extends RuntimeException {
        /**
         * The HTTP status to answer with, such as 404 for an unknown id, 401 for an unknown token
         * or 449 for an expired one.
         */
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * One sign-in, indexed twice: by its access token in byAccess and by its refresh token in
     * byRefresh, and both entries are removed together.
     */
    static final class Session {
        final String pid;
        final String access;
        final String refresh;
        /**
         * Epoch milliseconds after which session() refuses the access token with 449.
         */
        long expiresAt;

        Session(String pid, String access, String refresh, long expiresAt) {
            this.pid = pid;
            this.access = access;
            this.refresh = refresh;
            this.expiresAt = expiresAt;
        }
    }

    final Gson gson = new Gson();
    final JsonObject seed;
    final JsonObject study;
    /**
     * Keyed by participantId; insertion order follows the seed, so byLogin returns the first
     * seeded match.
     */
    final Map<String, JsonObject> participants = new LinkedHashMap<>();
    /**
     * Keyed by appointmentId, in seed order.
     */
    final Map<String, JsonObject> appointments = new LinkedHashMap<>();
    final Map<String, Session> byAccess = new HashMap<>();
    final Map<String, Session> byRefresh = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    /**
     * Access token lifetime in milliseconds.
     */
    private final long tokenTtl;

    StudyState(JsonObject seed) {
        this.seed = seed;
        this.study = seed.getAsJsonObject("study");
        // For example tokenTtlMinutes 30 gives 1,800,000 ms.
        this.tokenTtl = seed.get("tokenTtlMinutes").getAsLong() * 60_000L;
        // All seeded dates are counted from today's local midnight, so they fall on day
        // boundaries.
        long today = midnight(System.currentTimeMillis());
        for (JsonElement e : seed.getAsJsonArray("participants")) {
            // Copied so the seed stays untouched while participant objects are changed in place.
            JsonObject p = e.getAsJsonObject().deepCopy();
            // For example startDaysAgo 3 gives today's midnight less 3 days; without it startDate
            // is 0, which today() reads as not started (-1).
            p.addProperty("startDate", p.has("startDaysAgo") ? today - p.get("startDaysAgo").getAsLong() * DAY : 0L);
            p.remove("startDaysAgo");
            participants.put(str(p, "participantId"), p);
        }
        for (JsonElement e : seed.getAsJsonArray("appointments")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            // For example inDays 2 and hour 14 give midnight two days ahead plus 14 hours.
            long start = today + a.get("inDays").getAsLong() * DAY + a.get("hour").getAsLong() * 3_600_000L;
            a.remove("inDays");
            a.remove("hour");
            a.addProperty("startTime", start);
            a.addProperty("appointmentDate", String.valueOf(start)); // epoch milliseconds as text, as the app reads it
            a.addProperty("studyId", studyId());
            if (a.has("scheduleDay")) { // the task instance the visit was booked for
                // Needs the participants loaded first; the id equals the one instances() gives
                // that participant, task and day, so the visit points at that task instance.
                a.addProperty("taskInstanceUUID", instanceId(participants.get(str(a, "participantId")), str(a, "taskId"), a.get("scheduleDay").getAsInt()));
            }
            appointments.put(str(a, "appointmentId"), a);
        }
    }

    static StudyState fromSeed() {
        // seed.json is read from this class's own package on the classpath; any failure, including
        // a missing resource, becomes an IllegalStateException.
        try (InputStream in = StudyState.class.getResourceAsStream("seed.json")) {
            return new StudyState(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (Exception e) {
            throw new IllegalStateException("studyserver/seed.json not on the classpath", e);
        }
    }

    // ---- small helpers ----

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // Missing keys and JSON null both give null; a number gives its text.
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** First present key among several spellings (the app's bodies are matched by meaning). */
    static String any(JsonObject o, String... keys) {
        // Keys are tried in the given order, and empty strings are skipped like missing ones.
        for (String k : keys) {
            String v = str(o, k);
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        return null;
    }

    static long offset(long millis) {
        // The local zone's UTC offset at that instant, in milliseconds, e.g. 7,200,000 for UTC+2.
        return ZoneId.systemDefault().getRules().getOffset(java.time.Instant.ofEpochMilli(millis)).getTotalSeconds() * 1000L;
    }

    static long midnight(long millis) {
        // Shifts to local wall-clock time, floors to a whole day and shifts back; e.g. at UTC+2,
        // 01:00 local is 23:00 UTC the day before, +2 h gives 01:00, floored to 00:00, −2 h gives
        // 22:00 UTC, local midnight.
        return Math.floorDiv(millis + offset(millis), DAY) * DAY - offset(millis);
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        // Takes alternating key/value arguments; keys must be Strings and the count even.
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty((String) kv[i], (Boolean) v);
            } else if (v != null) {
                o.addProperty((String) kv[i], v.toString());
            }
        }
        return o;
    }

    static JsonObject dataResponse(boolean success, String message) {
        // statusCode follows success: 200 or 400.
        return obj("success", success, "message", message, "statusCode", success ? 200 : 400);
    }

    JsonObject child(JsonObject p, String key) {
        // Creates and stores the object on first use, so changes made through the returned object
        // persist in the participant.
        if (!p.has(key)) {
            p.add(key, new JsonObject());
        }
        return p.getAsJsonObject(key);
    }

    JsonArray list(JsonObject p, String key) {
        // Same as child(): the array is stored in the participant on first use.
        if (!p.has(key)) {
            p.add(key, new JsonArray());
        }
        return p.getAsJsonArray(key);
    }

    String studyId() {
        return str(study, "studyId");
    }

    String versionId() {
        return str(study, "studyVersionId");
    }

    String otp() {
        // Six digits with leading zeros, e.g. 4217 gives "004217".
        return String.format("%06d", random.nextInt(1_000_000));
    }

    JsonObject site(String siteId) {
        for (JsonElement e : seed.getAsJsonArray("sites")) {
            if (str(e.getAsJsonObject(), "siteId").equals(siteId)) {
                return e.getAsJsonObject();
            }
        }
        // Reached only when no seeded site has that id.
        throw new HttpError(404, "Unknown site " + siteId);
    }

    String countryName(String countryId) {
        for (JsonElement e : seed.getAsJsonArray("countries")) {
            if (str(e.getAsJsonObject(), "country_id").equals(countryId)) {
                return str(e.getAsJsonObject(), "name");
            }
        }
        // An unknown country gives null, which obj() then drops from the profile.
        return null;
    }

    // ---- participants and sessions ----

    JsonObject participant(String pid) {
        JsonObject p = pid == null ? null : participants.get(pid);
        // A null id and an unknown id both give 404.
        if (p == null) {
            throw new HttpError(404, "Unknown participant " + pid);
        }
        return p;
    }

    JsonObject byLogin(String login) {
        for (JsonObject p : participants.values()) {
            // Username and email match ignoring case; mobile and participantId must match exactly.
            if (login != null && (login.equalsIgnoreCase(str(p, "username")) || login.equalsIgnoreCase(str(p, "email"))
                    || login.equals(str(p, "mobile")) || login.equals(str(p, "participantId")))) {
                return p;
            }
        }
        return null;
    }

    /** The signed-in participant of a token; an unknown token is a timed-out session, an old one must be renewed. */
    Session session(String token) {
        Session s = byAccess.get(token);
        // An unknown token answers 401, a known but expired one 449, so the client can tell a lost
        // session from one needing renewal.
        if (s == null) {
            throw new HttpError(401, "Session timed out, please sign in again");
        }
        if (s.expiresAt < System.currentTimeMillis()) {
            throw new HttpError(449, "Access token expired");
        }
        return s;
    }

    /** A JWT-shaped token whose payload (base64url JSON) holds pId and status, as the app decodes it. */
    private String token(JsonObject p, long expiresAt) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        // Header claims no signing algorithm.
        String head = b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        // exp is in seconds; the random jti makes each token distinct even for the same
        // participant and expiry.
        JsonObject claims = obj("pId", str(p, "participantId"), "status", str(p, "status"), "studyId", studyId(),
                "exp", expiresAt / 1000, "jti", UUID.randomUUID().toString());
        // The third segment is the base64url of one byte, not derived from the header or payload.
        return head + "." + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + "." + b64.encodeToString(new byte[]{1});
    }

    JsonObject newSession(JsonObject p) {
        long expiresAt = System.currentTimeMillis() + tokenTtl;
        Session s = new Session(str(p, "participantId"), token(p, expiresAt), UUID.randomUUID().toString(), expiresAt);
        byAccess.put(s.access, s);
        byRefresh.put(s.refresh, s);
        // expiresIn is in seconds; renewTokenSchedule is expiry less a tenth of the lifetime, e.g.
        // 3 minutes before expiry for 30 minutes.
        return obj("accessToken", s.access, "refreshToken", s.refresh, "expiresIn", tokenTtl / 1000,
                "renewTokenSchedule", expiresAt - tokenTtl / 10, "participantId", s.pid, "pId", s.pid,
                "userName", str(p, "username"), "startDate", p.get("startDate").getAsLong(), "status", str(p, "status"),
                "studyId", studyId(), "studyVersionId", versionId(), "siteId", str(p, "siteId"),
                "countryCode", str(p, "mobileCountryCode"), "phoneNumber", str(p, "mobile"), "isLagacyUser", false,
                "verificationMethod", str(p, "verificationMethod"));
    }

    void endSession(String token) {
        // An unknown token changes nothing; a known one also drops its refresh entry.
        Session s = byAccess.remove(token);
        if (s != null) {
            byRefresh.remove(s.refresh);
        }
    }

    JsonObject profile(JsonObject p) {
        // Requires startDate, optInSMS and verificationOptInSMS on the participant; the country id
        // is given as its name, and countryCode prefers phoneCountryCode over mobileCountryCode.
        return obj("participantId", str(p, "participantId"), "email", str(p, "email"), "mobile", str(p, "mobile"),
                "mobileCountryCode", str(p, "mobileCountryCode"), "cognitoUsername", str(p, "cognitoUsername"),
                "verificationMethod", str(p, "verificationMethod"), "languageId", str(p, "languageId"),
                "startDate", p.get("startDate").getAsLong(), "optInSMS", p.get("optInSMS").getAsBoolean(),
                "verificationPhoneOptInSms", p.get("verificationOptInSMS").getAsBoolean(), "status", str(p, "status"),
                "siteId", str(p, "siteId"), "country", countryName(str(p, "countryId")),
                "participantMeta", obj("firstName", str(p, "firstName"), "lastName", str(p, "lastName"),
                        "gender", str(p, "gender"), "genderIdentifier", str(p, "genderIdentifier"), "birthDate", str(p, "birthDate"),
                        "regCustomField1", str(p, "regCustomField1"), "regCustomField2", str(p, "regCustomField2"),
                        "regCustomField3", str(p, "regCustomField3"), "smsCountryIsoName", str(p, "smsCountryIsoName"),
                        "countryCode", p.has("phoneCountryCode") ? str(p, "phoneCountryCode") : str(p, "mobileCountryCode"),
                        "phoneNumber", str(p, "phoneNumber")));
    }

    // ---- languages, countries, sites ----

    JsonObject country(JsonObject c, String baseUrl) {
        JsonObject o = c.deepCopy();
        o.remove("languageIds");
        // A trailing slash is stripped only for the socket URL, whose http or https prefix becomes
        // ws or wss.
        String host = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        o.addProperty("baseUrl", baseUrl);
        o.addProperty("baseUrlServerless", baseUrl);
        o.addProperty("serverlessWebSocketUrl", host.replaceFirst("^http", "ws"));
        return o;
    }

    JsonArray countries(String languageId, String baseUrl) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("countries")) {
            JsonObject c = e.getAsJsonObject();
            // A null language returns every country.
            if (languageId == null || c.getAsJsonArray("languageIds").contains(new com.google.gson.JsonPrimitive(languageId))) {
                out.add(country(c, baseUrl));
            }
        }
        return out;
    }

    JsonArray languages(String countryId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("languages")) {
            String id = str(e.getAsJsonObject(), "languageId");
            for (JsonElement c : seed.getAsJsonArray("countries")) {
                JsonObject co = c.getAsJsonObject();
                // The country filter matches country_id or isoCode3 (null matches all); break adds
                // each language at most once, in seed language order.
                if ((countryId == null || countryId.equals(str(co, "country_id")) || countryId.equals(str(co, "isoCode3")))
                        && co.getAsJsonArray("languageIds").contains(new com.google.gson.JsonPrimitive(id))) {
                    out.add(e.deepCopy());
                    break;
                }
            }
        }
        return out;
    }

    JsonObject siteMeta(JsonObject p) {
        // An unknown siteId answers 404.
        JsonObject s = site(str(p, "siteId"));
        return obj("siteId", str(s, "siteId"), "siteName", str(s, "siteName"), "participantId", str(p, "participantId"),
                "countryId", str(s, "countryId"), "studyId", studyId(), "startDate", p.get("startDate").getAsLong());
    }

    // ---- schedules ----

    /** Study day of now: 0 on the start day, -1 before day 0 was reached. */
    int today(JsonObject p) {
        long start = p.get("startDate").getAsLong();
        // For example a start at midnight three days ago gives 3, today's start gives 0.
        return start <= 0 ? -1 : (int) Math.floorDiv(midnight(System.currentTimeMillis()) - midnight(start), DAY);
    }

    private int disabledFrom(JsonObject p, String listKey, String resourceId) {
        JsonObject d = child(p, "disableItems");
        if (d.has(listKey)) {
            for (JsonElement e : d.getAsJsonArray(listKey)) {
                JsonObject item = e.getAsJsonObject();
                // The first entry for that resource with a start day decides.
                if (resourceId.equals(str(item, "resourceId")) && item.has("participantDisableStartDay")) {
                    return item.get("participantDisableStartDay").getAsInt();
                }
            }
        }
        // No disable entry means never disabled; otherwise the resource is dropped from that day
        // on, inclusive.
        return Integer.MAX_VALUE;
    }

    private static boolean onDay(JsonObject rule, int day) {
        int first = rule.get("startDay").getAsInt();
        // For example startDay 1, endDay 10, everyDays 3 give days 1, 4, 7 and 10.
        return day >= first && day <= rule.get("endDay").getAsInt() && (day - first) % rule.get("everyDays").getAsInt() == 0;
    }

    String instanceId(JsonObject p, String taskId, int day) {
        // A name-based UUID of "participant:task:day", so the same inputs give the same id on
        // every call and every run.
        return UUID.nameUUIDFromBytes((str(p, "participantId") + ":" + taskId + ":" + day).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** Task instances open on the study days from..to (an instance is open for its window); before day 0 only the prescreening tasks. */
    List<JsonObject> instances(JsonObject p, int from, int to, boolean prescreen) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray tasks = seed.getAsJsonArray("tasks");
        JsonObject done = child(p, "completions");
        JsonArray onDemandDays = list(p, "onDemandDays");
        // Counts every seeded task, skipped ones too, so sequence is the task's position in the
        // seed list.
        int sequence = 0;
        for (JsonElement e : tasks) {
            JsonObject t = e.getAsJsonObject();
            sequence++;
            boolean pre = t.has("prescreened") && t.get("prescreened").getAsBoolean();
            // Each call lists only prescreening tasks or only regular ones.
            if (pre != prescreen) {
                continue;
            }
            String taskId = str(t, "taskId");
            int disabled = disabledFrom(p, "tasks", taskId);
            int window = t.get("windowDays").getAsInt();
            // Starting window−1 days early includes instances opened before from whose window
            // still covers it, e.g. from 5 and window 3 start at day 3; clamped at 0.
            for (int day = Math.max(from - window + 1, 0); day <= to; day++) {
                if (!onDay(t, day) || day >= disabled) {
                    continue;
                }
                // On-demand tasks appear only on days listed in the participant's onDemandDays.
                if (t.has("onDemand") && t.get("onDemand").getAsBoolean() && !onDemandDays.contains(new com.google.gson.JsonPrimitive(day))) {
                    continue;
                }
                String id = instanceId(p, taskId, day);
                JsonObject c = done.has(id) ? done.getAsJsonObject(id) : null;
                // completed once the count reaches scheduleCount; completedTime is left out while
                // there is no completion.
                int count = c == null ? 0 : c.get("completedCount").getAsInt();
                int scheduleCount = t.get("scheduleCount").getAsInt();
                out.add(obj("taskId", taskId, "taskInstanceId", id, "taskInstanceUUID", id, "taskType", str(t, "taskType"),
                        "taskTitle", str(t, "taskTitle"), "taskClassName", str(t, "taskClassName"), "taskFileName", str(t, "taskFileName"),
                        "scheduleId", "SCH-" + taskId, "studyVersionId", versionId(), "allowMultiple", t.get("allowMultiple").getAsBoolean(),
                        "sequence", sequence, "startDay", day, "endDay", day + window - 1, "scheduleDay", day,
                        "scheduleCount", scheduleCount, "activityIsOptional", t.has("activityIsOptional") && t.get("activityIsOptional").getAsBoolean(),
                        "visitId", str(t, "visitId"), "dailyCompletionCount", count, "completed", count >= scheduleCount,
                        "completedTime", c == null ? null : c.get("completedAt").getAsLong()));
            }
        }
        return out;
    }

    JsonObject findInstance(JsonObject p, String id) {
        // Searches study days 0 through today (at least 0) plus dataRetentionDays, regular tasks
        // first, then prescreening.
        int last = study.get("dataRetentionDays").getAsInt() + Math.max(today(p), 0);
        for (boolean pre : new boolean[]{false, true}) {
            for (JsonObject i : instances(p, 0, last, pre)) {
                if (i.get("taskInstanceId").getAsString().equals(id)) {
                    return i;
                }
            }
        }
        return null;
    }

    /** Counts one completion of an instance; returns false for an id this participant was never given. */
    boolean complete(JsonObject p, String instanceId, Integer count, long when) {
        // A null id or one outside that range counts nothing.
        JsonObject i = instanceId == null ? null : findInstance(p, instanceId);
        if (i == null) {
            return false;
        }
        JsonObject done = child(p, "completions");
        int now = done.has(instanceId) ? done.getAsJsonObject(instanceId).get("completedCount").getAsInt() : 0;
        // An explicit count never lowers the stored one, a null count adds one: with 2 stored,
        // count 1 keeps 2 and null gives 3; completedAt is always replaced.
        done.add(instanceId, obj("completedCount", count != null ? Math.max(count, now) : now + 1, "completedAt", when,
                "taskId", str(i, "taskId"), "scheduleDay", i.get("scheduleDay").getAsInt()));
        return true;
    }

    JsonObject schedulesAndNotifications(JsonObject p, int from, int to, boolean prescreen) {
        JsonArray schedules = new JsonArray();
        JsonArray taskNotifications = new JsonArray();
        Map<String, JsonObject> adherence = new LinkedHashMap<>();
        JsonArray tasks = seed.getAsJsonArray("tasks");
        for (JsonObject i : instances(p, from, to, prescreen)) {
            schedules.add(i);
            String taskId = str(i, "taskId");
            JsonObject a = adherence.computeIfAbsent(taskId, k -> obj("taskId", k, "taskName", str(i, "taskTitle"),
                    "taskType", str(i, "taskType"), "studyId", studyId(), "completedCount", 0, "scheduledCount", 0));
            // Per task, scheduled counts are summed over all its instances in the range.
            a.addProperty("scheduledCount", a.get("scheduledCount").getAsInt() + i.get("scheduleCount").getAsInt());
            // Each instance adds at most its scheduleCount, so extra completions of an
            // allowMultiple task don't push completed past scheduled, e.g. 3 done of 1 adds 1.
            a.addProperty("completedCount", a.get("completedCount").getAsInt()
                    + Math.min(i.get("dailyCompletionCount").getAsInt(), i.get("scheduleCount").getAsInt()));
            for (JsonElement e : tasks) {
                JsonObject t = e.getAsJsonObject();
                // Only tasks with a "notify" object give notifications, one per instance.
                if (taskId.equals(str(t, "taskId")) && t.has("notify")) {
                    JsonObject n = t.getAsJsonObject("notify");
                    int day = i.get("scheduleDay").getAsInt();
                    long start = p.get("startDate").getAsLong();
                    // The id hashes the instance id, so it repeats for the same instance;
                    // eventTime is start-day midnight plus scheduleDay days plus the ISO-8601
                    // delay, e.g. "PT9H" on day 2 gives two days and 9 hours after it, and is left
                    // out before the participant starts.
                    taskNotifications.add(obj("id", Math.abs((str(i, "taskInstanceId") + "n").hashCode()), "taskId", taskId,
                            "taskType", str(i, "taskType"), "taskInstanceId", str(i, "taskInstanceId"), "message", str(n, "message"),
                            "delay", str(n, "delay"), "delayType", "START", "scheduleDay", day, "scheduleType", "DAILY",
                            "eventTime", start <= 0 ? null : midnight(start) + day * DAY + java.time.Duration.parse(str(n, "delay")).toMillis(),
                            "notificationMlKey", str(n, "mlKey"), "callRemindersMlKey", str(n, "mlKey")));
                }
            }
        }
        JsonArray adherenceList = new JsonArray();
        for (JsonObject a : adherence.values()) {
            // Sent as text here; adherence() parses it back to a number.
            a.addProperty("completedCount", String.valueOf(a.get("completedCount").getAsInt()));
            adherenceList.add(a);
        }
        JsonArray custom = new JsonArray();
        // Custom notifications come only with regular schedules, one per matching day from
        // max(from, 0), without any window.
        if (!prescreen) {
            for (JsonElement e : seed.getAsJsonArray("customNotifications")) {
                JsonObject n = e.getAsJsonObject();
                int disabled = disabledFrom(p, "customNotifications", str(n, "notificationId"));
                for (int day = Math.max(from, 0); day <= to; day++) {
                    if (onDay(n, day) && day < disabled) {
                        // The id hashes notificationId and day, so it repeats for the same
                        // notification on the same day.
                        custom.add(obj("id", Math.abs((str(n, "notificationId") + day).hashCode()), "notificationId", str(n, "notificationId"),
                                "message", str(n, "message"), "delay", str(n, "delay"), "scheduleDay", day, "scheduleType", "DAILY",
                                "notificationMlKey", str(n, "mlKey")));
                    }
                }
            }
        }
        return obj("participantTaskSchedules", schedules, "participantTaskAdherence", adherenceList,
                "participantTaskNotifications", taskNotifications, "participantCustomNotifications", custom);
    }

    /** Scheduled and completed counts per task up to today (taskIds null = every task), merged with what the app reported. */
    JsonArray adherence(JsonObject p, List<String> taskIds) {
        int today = today(p);
        // Before the start (today −1) this counts prescreening instances on day 0 only; afterwards
        // regular instances from day 0 through today.
        JsonObject counts = schedulesAndNotifications(p, 0, Math.max(today, 0), today < 0);
        JsonObject reported = child(p, "reportedAdherence");
        JsonArray out = new JsonArray();
        for (JsonElement e : counts.getAsJsonArray("participantTaskAdherence")) {
            JsonObject a = e.getAsJsonObject();
            String taskId = str(a, "taskId");
            if (taskIds != null && !taskIds.contains(taskId)) {
                continue;
            }
            // completedCount arrives as text from schedulesAndNotifications.
            int completed = Integer.parseInt(str(a, "completedCount"));
            if (reported.has(taskId)) {
                // A value the app reported only raises the computed count, never lowers it.
                completed = Math.max(completed, reported.get(taskId).getAsInt());
            }
            a.addProperty("completedCount", completed);
            // Looked up per row; an unknown siteId answers 404.
            a.addProperty("siteName", str(site(str(p, "siteId")), "siteName"));
            out.add(a);
        }
        return out;
    }

    // ---- telehealth ----

    List<JsonObject> appointmentsOf(String pid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : appointments.values()) {
            if (pid.equals(str(a, "participantId"))) {
                // a visit whose time passed without being held counts as missed
                if (a.get("status").getAsInt() == 2 && a.get("startTime").getAsLong() + 3_600_000L < System.currentTimeMillis()) {
                    // Changes the stored appointment, so it stays 11 afterwards; e.g. a 14:00
                    // visit still at status 2 flips once it is past 15:00.
                    a.addProperty("status", 11);
                }
                out.add(a);
            }
        }
        return out;
    }

    JsonObject appointment(String id) {
        // A null id and an unknown id both give 404.
        JsonObject a = id == null ? null : appointments.get(id);
        if (a == null) {
            throw new HttpError(404, "Unknown appointment " + id);
        }
        return a;
    }

    /** Free slots of a site between two days (inclusive), in its working hours, less booked visits. */
    JsonArray slots(JsonObject site, LocalDate from, LocalDate to) {
        // Length of one slot in minutes.
        int minutes = site.get("slotMinutes").getAsInt();
        JsonArray days = new JsonArray();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            // workDays hold ISO day-of-week numbers, Monday 1 to Sunday 7.
            if (!site.getAsJsonArray("workDays").contains(new com.google.gson.JsonPrimitive(d.getDayOfWeek().getValue()))) {
                continue;
            }
            JsonArray times = new JsonArray();
            // Days start at midnight in the system zone, as in midnight().
            long dayStart = d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            // Slots start from openHour up to, not including, closeHour; e.g. 9 to 12 with 30
            // minutes gives 9:00 through 11:30, six slots.
            for (long t = dayStart + site.get("openHour").getAsLong() * 3_600_000L;
                 t < dayStart + site.get("closeHour").getAsLong() * 3_600_000L; t += minutes * 60_000L) {
                // Past slots and booked ones are left out.
                if (t > System.currentTimeMillis() && !booked(str(site, "siteId"), t)) {
                    times.add(obj("startTime", t, "endTime", t + minutes * 60_000L));
                }
            }
            // Each working day in the range is listed, with an empty slot array when nothing is
            // free.
            days.add(obj("date", d.toString(), "slots", times));
        }
        return days;
    }

    boolean booked(String siteId, long time) {
        for (JsonObject a : appointments.values()) {
            int status = a.get("status").getAsInt();
            // Only an exact start-time match at the same site blocks a slot; appointments with
            // status 10 or 11 don't hold it.
            if (siteId.equals(str(a, "siteId")) && a.get("startTime").getAsLong() == time && status != 10 && status != 11) {
                return true;
            }
        }
        return false;
    }
}
