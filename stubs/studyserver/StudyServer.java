// Stands for the study server the app talks to (api/ParticipantApi.java, the /cognito and /esign calls of
// LegacyApiClient, taskdetails of DailySummaryApi, Validic, uploads and the on-demand WebSocket).
// It answers on 127.0.0.1 only, from the in-memory StudyState seeded by seed.json.
package studyserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static studyserver.StudyState.any;
import static studyserver.StudyState.dataResponse;
import static studyserver.StudyState.obj;
import static studyserver.StudyState.str;

public final class StudyServer {

    private interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** One request: path values, query, parsed JSON body and the participant it is about. */
    private final class Req {
        final RecordedRequest raw;
        final HttpUrl url;
        final Map<String, String> path = new HashMap<>();
        final byte[] bytes;
        final JsonObject body;
        JsonElement json;

        Req(RecordedRequest raw) {
            this.raw = raw;
            this.url = raw.getRequestUrl();
            this.bytes = raw.getBody().clone().readByteArray();
            String text = new String(bytes, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{") || text.startsWith("[")) {
                try {
                    json = JsonParser.parseString(text);
                } catch (RuntimeException ignored) {
                    json = null;
                }
            }
            body = json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }

        String q(String name) {
            return url.queryParameter(name);
        }

        String p(String name) {
            return path.get(name);
        }

        /** The participant named by the path (or query), checked against the Authorization token if one is sent. */
        JsonObject who(String pid) {
            String token = raw.getHeader("Authorization");
            StudyState.Session s = null;
            if (token != null && !token.isEmpty()) {
                s = state.session(token.replaceFirst("^Bearer ", ""));
            }
            if (pid == null) {
                pid = q("participantId") != null ? q("participantId") : s != null ? s.pid : null;
            }
            JsonObject p = state.participant(pid);
            if (s != null && !s.pid.equals(pid)) {
                throw new StudyState.HttpError(403, "Token belongs to another participant");
            }
            if ("WITHDRAWSTUDY".equals(str(p, "status"))) {
                throw new StudyState.HttpError(467, "Participant withdrawn from the study");
            }
            return p;
        }

        JsonObject who() {
            return who(p("pid"));
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String method, String template, Handler handler) {
            this.method = method;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher(template);
            StringBuilder regex = new StringBuilder();
            int last = 0;
            while (m.find()) {
                regex.append(Pattern.quote(template.substring(last, m.start()))).append("([^/]+)");
                names.add(m.group(1));
                last = m.end();
            }
            regex.append(Pattern.quote(template.substring(last)));
            this.pattern = Pattern.compile(regex.toString());
        }
    }

    /** A ready response (raw text, bytes or a status other than 200). */
    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Reply text(String text) {
            return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final String PM = "/api/v1/participantmanagement/participants";
    private static final String PM2 = "/api/v2/participantmanagement/participants";
    private static final String RM = "/api/v1/responsemanagement";
    private static final String RM2 = "/api/v2/responsemanagement";
    private static final String COGNITO = "/cognito/api/v1/participant";

    private final StudyState state;
    private final MockWebServer server = new MockWebServer();
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, List<WebSocket>> sockets = new HashMap<>();
    private final List<RecordedRequest> log = new CopyOnWriteArrayList<>();

    public StudyServer() {
        this(StudyState.fromSeed());
    }

    StudyServer(StudyState state) {
        this.state = state;
        routeAuth();
        routeProfile();
        routeOtpAndEmail();
        routeConsent();
        routeStudy();
        routeSchedules();
        routeResults();
        routeNotifications();
        routeTelehealth();
        routeFiles();
    }

    // ---- lifecycle ----

    /** Starts on 127.0.0.1 (port 0 picks a free one). */
    public synchronized StudyServer start(int port) {
        try {
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return StudyServer.this.dispatch(request);
                }
            });
            server.start(InetAddress.getByName("127.0.0.1"), port);
            return this;
        } catch (Exception e) {
            throw new IllegalStateException("study server stand-in did not start", e);
        }
    }

    /** Base URL for the app's countryBaseURL preference, with the trailing slash Retrofit needs. */
    public String url() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    /** Socket base URL for the serverlessWebSocketUrl preference (the app appends /websocket?...). */
    public String socketUrl() {
        return "ws://127.0.0.1:" + server.getPort();
    }

    public synchronized void shutdown() {
        try {
            server.shutdown();
        } catch (Exception ignored) {
            // already stopped
        }
    }

    /** Every request received so far, in order. */
    public List<RecordedRequest> requests() {
        return log;
    }

    /** Lets every access token issued so far expire, so the next call with one answers 449. */
    public synchronized void expireSessions() {
        for (StudyState.Session s : state.byAccess.values()) {
            s.expiresAt = 0;
        }
    }

    /** Forgets every session, so the next call with one of its tokens answers 401 (session timed out). */
    public synchronized void endSessions() {
        state.byAccess.clear();
    }

    /** The one-time code last issued to a participant (what the SMS or e-mail would carry). */
    public synchronized String lastOtp(String participantId) {
        return str(state.participant(participantId), "otp");
    }

    /** Lets every one-time code issued so far expire: checking one answers OTP_EXPIRED. */
    public synchronized void expireOtps() {
        for (JsonObject p : state.participants.values()) {
            p.addProperty("otpExpired", true);
        }
    }

    /** Makes the study team set a participant's status (e.g. WITHDRAWSTUDY), as the status call then reports it. */
    public synchronized void setParticipantStatus(String participantId, String status) {
        state.participant(participantId).addProperty("status", status);
    }

    /** Makes the study team turn a task off for a participant, as the disabled-items call then reports it. */
    public synchronized void disableTask(String participantId, String taskId) {
        state.list(state.child(state.participant(participantId), "disableItems"), "tasks").add(obj("resourceId", taskId));
    }

    /** Makes the site team set a visit's status (10 cancelled, 11 missed), as the appointment calls then report it. */
    public synchronized void setVisitStatus(String appointmentId, int status) {
        state.appointment(appointmentId).addProperty("status", status);
    }

    /** Makes the site team move a visit to another time (epoch milliseconds). */
    public synchronized void moveVisit(String appointmentId, long startTime) {
        state.appointment(appointmentId).addProperty("startTime", startTime);
        state.appointment(appointmentId).addProperty("appointmentDate", String.valueOf(startTime));
    }

    /** Marks a participant's task of a study day done (done elsewhere, e.g. on the study's web form). */
    public synchronized void markDone(String participantId, String taskId, int day) {
        JsonObject p = state.participant(participantId);
        state.complete(p, state.instanceId(p, taskId, day), null, System.currentTimeMillis());
    }

    /** Whether a participant's task of a study day is done, as the study team sees it. */
    public synchronized boolean isDone(String participantId, String taskId, int day) {
        JsonObject p = state.participant(participantId);
        return state.findInstance(p, state.instanceId(p, taskId, day)).get("completed").getAsBoolean();
    }

    /** The participant signs a document on the e-sign provider's page (outside the app): its order is COMPLETED. */
    public synchronized void signOnTheWeb(String participantId, String documentId) {
        state.child(state.participant(participantId), "signatures").add(documentId, obj("signature", "web"));
    }

    /** Makes the on-demand task available today and tells the participant's open sockets. */
    public synchronized void pushOnDemandActivity(String participantId) {
        JsonObject p = state.participant(participantId);
        state.list(p, "onDemandDays").add(Math.max(state.today(p), 0));
        for (WebSocket ws : sockets.getOrDefault(participantId, new ArrayList<>())) {
            ws.send(obj("participantId", participantId, "actionType", "addActivity").toString());
        }
    }

    /** What the server keeps for a participant under this name (e.g. "activities", "validic"), as a copy. */
    public synchronized JsonElement kept(String participantId, String name) {
        JsonElement kept = state.participant(participantId).get(name);
        return kept == null ? null : kept.deepCopy();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("studyserver.port", 8089);
        StudyServer s = new StudyServer().start(port);
        System.out.println("Study server stand-in on " + s.url() + " (socket " + s.socketUrl() + "); Ctrl-C stops it");
        Runtime.getRuntime().addShutdownHook(new Thread(s::shutdown));
        Thread.currentThread().join();
    }

    // ---- dispatch ----

    private synchronized MockResponse dispatch(RecordedRequest raw) {
        log.add(raw);
        if ("/websocket".equals(raw.getRequestUrl().encodedPath())) {
            return socket(raw.getRequestUrl().queryParameter("participantId"));
        }
        Req r = new Req(raw);
        String path = r.url.encodedPath();
        try {
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(path);
                if (route.method.equals(raw.getMethod()) && m.matches()) {
                    for (int i = 0; i < route.names.size(); i++) {
                        r.path.put(route.names.get(i), HttpUrl.parse("http://h/" + m.group(i + 1)).pathSegments().get(0));
                    }
                    return respond(route.handler.handle(r));
                }
            }
            return error(404, "No such endpoint: " + raw.getMethod() + " " + path);
        } catch (StudyState.HttpError e) {
            return error(e.code, e.getMessage());
        } catch (Exception e) {
            return error(400, "Bad request: " + e);
        }
    }

    private static MockResponse respond(Object result) {
        if (result instanceof Reply) {
            Reply reply = (Reply) result;
            return new MockResponse().setResponseCode(reply.code).setHeader("Content-Type", reply.type)
                    .setBody(new Buffer().write(reply.body));
        }
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(String.valueOf(result));
    }

    private static MockResponse error(int code, String message) {
        JsonObject body = dataResponse(false, message);
        body.addProperty("statusCode", code);
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body.toString());
    }

    private void on(String method, String template, Handler handler) {
        routes.add(new Route(method, template, handler));
    }

    private MockResponse socket(String participantId) {
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                synchronized (StudyServer.this) {
                    sockets.computeIfAbsent(String.valueOf(participantId), k -> new ArrayList<>()).add(webSocket);
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                synchronized (StudyServer.this) {
                    sockets.getOrDefault(String.valueOf(participantId), new ArrayList<>()).remove(webSocket);
                }
                webSocket.close(1000, null);
            }
        });
    }

    private static JsonObject ok(String message) {
        return dataResponse(true, message);
    }

    private long localTime(String value) {
        if (value == null || value.isEmpty()) {
            return System.currentTimeMillis();
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            try {
                return Instant.parse(value).toEpochMilli();
            } catch (RuntimeException e2) {
                return System.currentTimeMillis();
            }
        }
    }

    private static LocalDate day(String value, LocalDate fallback) {
        if (value == null || value.isEmpty()) {
            return fallback;
        }
        if (value.matches("-?\\d{9,}")) {
            return Instant.ofEpochMilli(Long.parseLong(value)).atZone(ZoneId.systemDefault()).toLocalDate();
        }
        return LocalDate.parse(value.length() > 10 ? value.substring(0, 10) : value);
    }

    private static int intOr(String value, int fallback) {
        return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
    }

    // ---- A. sign-in, sign-up, tokens ----

    private JsonObject signIn(Req r) {
        String login = any(r.body, "username", "userName", "email", "mobile", "phone", "phoneNumber");
        String secret = any(r.body, "password", "pin", "passcode");
        JsonObject p = state.byLogin(login);
        if (p == null || secret == null || !secret.equals(str(p, "password"))) {
            throw new StudyState.HttpError(400, "Incorrect username or PIN");
        }
        if ("WITHDRAWSTUDY".equals(str(p, "status"))) {
            throw new StudyState.HttpError(467, "Participant withdrawn from the study");
        }
        String siteId = any(r.body, "siteId");
        if (siteId != null && !siteId.equals(str(p, "siteId"))) {
            throw new StudyState.HttpError(400, "Participant does not belong to site " + siteId);
        }
        for (String[] k : new String[][]{{"languageId", "languageId"}, {"countryId", "countryId"}}) {
            String v = any(r.body, k[0]);
            if (v != null) {
                p.addProperty(k[1], v);
            }
        }
        return state.newSession(p);
    }

    private JsonObject signUp(Req r) {
        String login = any(r.body, "username", "userName", "email", "mobile", "phone");
        String secret = any(r.body, "password", "pin", "passcode");
        if (login == null) {
            login = r.q("language");
            secret = r.q("country");
        }
        if (login == null || secret == null) {
            throw new StudyState.HttpError(400, "Username and password are required");
        }
        if (state.byLogin(login) != null) {
            throw new StudyState.HttpError(409, "This username is already taken");
        }
        JsonObject first = state.seed.getAsJsonArray("participants").get(0).getAsJsonObject();
        String pid = "P-" + (1000 + state.participants.size() + 1);
        JsonObject p = obj("participantId", pid, "username", login, "password", secret, "email", any(r.body, "email"),
                "cognitoUsername", login, "firstName", any(r.body, "firstName"), "lastName", any(r.body, "lastName"),
                "mobile", any(r.body, "mobile", "phone"), "mobileCountryCode", any(r.body, "countryCode", "mobileCountryCode"),
                "verificationMethod", any(r.body, "verificationMethod") != null ? any(r.body, "verificationMethod") : "email",
                "siteId", any(r.body, "siteId") != null ? any(r.body, "siteId") : str(first, "siteId"),
                "countryId", str(first, "countryId"), "languageId", str(first, "languageId"), "status", "ACTIVE",
                "startDate", 0L, "otp", state.otp(), "optInSMS", false, "verificationOptInSMS", false, "emailVerified", false);
        state.participants.put(pid, p);
        return state.newSession(p);
    }

    private JsonObject adminSignIn(Req r) {
        String user = any(r.body, "username", "userName");
        for (JsonElement e : state.seed.getAsJsonArray("admins")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "username").equals(user) && str(a, "password").equals(any(r.body, "password"))) {
                String token = UUID.randomUUID().toString();
                return obj("accessToken", token, "idToken", token, "userName", user, "success", true);
            }
        }
        throw new StudyState.HttpError(400, "Incorrect username or password");
    }

    private void routeAuth() {
        on("POST", "/api/v3/participantmanagement/participants/signin", this::signIn);
        on("POST", "/api/v4/participantmanagement/participants/signin", this::signIn);
        on("POST", "/api/v4/participantmanagement/participants/generatejwttoken", this::signIn);
        on("POST", "/api/v1/auth/sign-in", this::adminSignIn);
        on("POST", "/api/v1/auth/generatejwttoken", this::adminSignIn);
        on("POST", "/api/v3/participantmanagement/participants/signup", this::signUp);
        on("POST", "/api/v4/participantmanagement/participants/signup", this::signUp);
        on("PUT", PM2 + "/token", r -> {
            StudyState.Session s = state.byRefresh.get(any(r.body, "refreshToken"));
            if (s == null) {
                throw new StudyState.HttpError(401, "Unknown refresh token, please sign in again");
            }
            // The renewed session stays valid until it expires: a device keeps it for switching back to its account.
            return state.newSession(state.participant(s.pid));
        });
        Handler signOut = r -> {
            state.participant(r.p("pid"));
            String token = r.raw.getHeader("Authorization");
            if (token != null) {
                state.endSession(token.replaceFirst("^Bearer ", ""));
            }
            return ok("Signed out");
        };
        on("PUT", PM2 + "/{pid}/signout", signOut);
        on("PUT", "/api/v3/participantmanagement/participants/{pid}/signout", signOut);
        on("POST", PM + "/forgotpassword", r -> {
            JsonObject p = state.byLogin(any(r.body, "email", "phone", "mobile", "phoneNumber"));
            if (p == null) {
                throw new StudyState.HttpError(404, "No participant with these details");
            }
            // the e-mail carries a new password (the code) to sign in with
            p.addProperty("otp", state.otp());
            p.addProperty("password", str(p, "otp"));
            return obj("success", true, "message", "A new password was sent", "message_key", "FORGOT_PASS_PWD");
        });
        on("POST", PM + "/{pid}/changepassword", r -> {
            JsonObject p = r.who();
            if (!str(p, "password").equals(any(r.body, "oldPassword", "old", "currentPassword", "password"))) {
                throw new StudyState.HttpError(400, "The current PIN is not correct");
            }
            p.addProperty("password", any(r.body, "newPassword", "new"));
            return ok("PIN changed");
        });
        on("PUT", PM + "/activate", r -> {
            String code = r.q("code");
            for (JsonObject p : state.participants.values()) {
                if (code != null && code.equals(str(p, "invitationCode"))) {
                    if (r.q("language") != null) {
                        p.addProperty("languageId", r.q("language"));
                    }
                    return obj("pid", str(p, "participantId"), "participantId", str(p, "participantId"),
                            "verificationMethod", str(p, "verificationMethod"), "siteMeta", state.siteMeta(p),
                            "languages", state.languages(str(p, "countryId")));
                }
            }
            throw new StudyState.HttpError(400, "This invitation code is not valid");
        });
        on("GET", PM + "/approvedlanguages", r -> {
            String country = r.q("countryId");
            if (country == null && r.q("siteId") != null) {
                country = str(state.site(r.q("siteId")), "countryId");
            }
            return obj("languages", state.languages(country));
        });
        Handler record = r -> {
            JsonObject p = r.who();
            return obj("success", true, "message", str(p, "status"), "participantId", str(p, "participantId"),
                    "siteId", str(p, "siteId"), "status", str(p, "status"), "startDate", p.get("startDate").getAsLong());
        };
        on("GET", PM + "/{pid}", record);
        on("POST", PM + "/send/login/otp", r -> {
            JsonObject p = state.byLogin(r.q("phone"));
            if (p == null) {
                throw new StudyState.HttpError(404, "No participant with this phone number");
            }
            p.addProperty("otp", state.otp());
            return ok("Code sent");
        });
        on("PUT", PM + "/{pid}/verify/otp", r -> {
            JsonObject p = state.participant(r.p("pid"));
            // the app shows the string resource named by the message
            if (p.has("otpExpired") && p.get("otpExpired").getAsBoolean()) {
                throw new StudyState.HttpError(400, "OTP_EXPIRED");
            }
            if (r.q("otp") == null || !r.q("otp").equals(str(p, "otp"))) {
                throw new StudyState.HttpError(400, "INVALID_OTP");
            }
            p.addProperty("phoneVerified", true);
            return ok("Phone number verified");
        });
        on("PUT", PM + "/{pid}/resend/phone/otp", r -> {
            state.participant(r.p("pid")).addProperty("otp", state.otp());
            state.participant(r.p("pid")).remove("otpExpired");
            return ok("A new code was sent");
        });
    }

    // ---- B. profile and settings ----

    private void routeProfile() {
        on("GET", PM2 + "/{pid}/profile", r -> state.profile(r.who()));
        on("PUT", PM + "/{pid}/profile", r -> {
            JsonObject p = r.who();
            JsonObject meta = r.body.has("participantMeta") ? r.body.getAsJsonObject("participantMeta") : r.body;
            for (String k : new String[]{"firstName", "lastName", "smsCountryIsoName", "gender", "genderIdentifier", "birthDate",
                    "regCustomField1", "regCustomField2", "regCustomField3"}) {
                if (any(meta, k) != null) {
                    p.addProperty(k, any(meta, k));
                }
            }
            return ok("Profile updated");
        });
        on("PUT", PM2 + "/{pid}/phonenumber", r -> {
            JsonObject p = r.who();
            JsonObject meta = r.body.has("participantMeta") ? r.body.getAsJsonObject("participantMeta") : r.body;
            String number = any(meta, "phoneNumber", "number", "mobile");
            if (number == null || !number.matches("[0-9 ()-]{4,}")) {
                throw new StudyState.HttpError(400, "Enter a valid phone number");
            }
            // The profile's contact number; the phone the participant signs in with stays.
            p.addProperty("phoneNumber", number);
            p.addProperty("phoneCountryCode", any(meta, "countryCode", "dial", "dialCode"));
            p.addProperty("smsCountryIsoName", any(meta, "smsCountryIsoName", "iso"));
            p.addProperty("otp", state.otp());
            return ok("Phone number updated");
        });
        on("GET", PM2 + "/{pid}/smstoggle", r -> obj("optInSMS", r.who().get("optInSMS").getAsBoolean()));
        on("PUT", PM2 + "/{pid}/smstoggle", r -> {
            r.who().addProperty("optInSMS", Boolean.parseBoolean(r.q("optInSms")));
            return ok("SMS preference saved");
        });
        on("GET", PM2 + "/{pid}/verification/smstoggle", r ->
                obj("verificationOptInSMS", r.who().get("verificationOptInSMS").getAsBoolean(), "message", "ok"));
        on("PUT", PM2 + "/{pid}/verification/smstoggle", r -> {
            boolean on = Boolean.parseBoolean(r.q("verificationPhoneOptInSms"));
            r.who().addProperty("verificationOptInSMS", on);
            return obj("verificationOptInSMS", on, "message", "Verification SMS preference saved");
        });
        on("POST", PM + "/{pid}/request-delete-account", r -> {
            JsonObject p = r.who();
            p.add("deletionRequest", r.body);
            return ok("Your account deletion request was received");
        });
        on("PUT", PM2 + "/{pid}/withdrawstudy", r -> {
            JsonObject p = r.who();
            p.addProperty("status", "WITHDRAWSTUDY");
            p.addProperty("withdrawnAt", any(r.body, "participantLocalTime"));
            return ok("Withdrawn from the study");
        });
    }

    // ---- C. OTP and e-mail (/cognito via LegacyApiClient, and the participant e-mail calls) ----

    private JsonObject byEmail(Req r) {
        JsonObject p = state.byLogin(any(r.body, "email", "username", "userName", "mobile", "mobileNumber", "phone"));
        if (p == null) {
            throw new StudyState.HttpError(404, "No participant with these details");
        }
        return p;
    }

    private JsonObject checkOtp(JsonObject p, Req r) {
        String code = any(r.body, "otp", "code", "verificationCode");
        if (p.has("otpExpired") && p.get("otpExpired").getAsBoolean()) {
            return dataResponse(false, "OTP_EXPIRED");
        }
        if (code == null || !code.equals(str(p, "otp"))) {
            return dataResponse(false, "The code is not correct");
        }
        p.addProperty("emailVerified", true);
        return ok("Verified");
    }

    private void routeOtpAndEmail() {
        Handler send = r -> {
            byEmail(r).addProperty("otp", state.otp());
            return ok("Code sent");
        };
        on("POST", COGNITO + "/otp/send", send);
        on("POST", COGNITO + "/general/otp/send", send);
        on("POST", COGNITO + "/general/otp/resend", send);
        on("POST", COGNITO + "/otp/verify", r -> checkOtp(byEmail(r), r));
        on("POST", COGNITO + "/username/verify-otp", r -> checkOtp(byEmail(r), r));
        on("POST", COGNITO + "/forgot-username", r -> {
            // the app's forgot-username screen asks first (no source), then, for an account
            // without a username, asks for a code to create one (source "mobile")
            JsonObject p = state.byLogin(any(r.body, "email", "username", "userName", "mobile", "phone"));
            boolean codeRequest = any(r.body, "source") != null;
            if (p == null) {
                return obj("success", false, "statusCode", 200, "errorMessage", "USERNAME_NOT_FOUND",
                        "message", "No participant with this e-mail");
            }
            if ((str(p, "username") == null || str(p, "username").isEmpty())) {
                if (!codeRequest) {
                    return obj("success", false, "statusCode", 200, "errorMessage", "USER_DOES_NOT_HAVE_USERNAME",
                            "message", "This participant has no username");
                }
                p.addProperty("otp", state.otp());
                p.remove("otpExpired");
                return ok("A code to create the username was sent to " + str(p, "email"));
            }
            if (codeRequest) {
                return obj("success", false, "statusCode", 200, "errorMessage", "USERNAME_EXISTS",
                        "message", "This participant already has a username");
            }
            return ok("Your username was sent to " + str(p, "email"));
        });
        on("POST", COGNITO + "/email/status", r -> {
            JsonObject p = byEmail(r);
            return obj("success", p.get("emailVerified").getAsBoolean(), "message",
                    p.get("emailVerified").getAsBoolean() ? "verified" : "not verified", "emailVerified", p.get("emailVerified").getAsBoolean());
        });
        on("POST", COGNITO + "/web-register", r -> {
            JsonObject p = byEmail(r);
            JsonObject result = checkOtp(p, r);
            if (result.get("success").getAsBoolean()) {
                p.addProperty("webRegistered", true);
            }
            return result;
        });
        on("POST", COGNITO + "/check-username", r -> {
            String name = any(r.body, "name", "username", "userName");
            if (state.byLogin(name) != null) {
                return dataResponse(false, "This username is already taken");
            }
            // with the e-mail of a participant whose code was checked, the username is created (with the password sent)
            JsonObject p = state.byLogin(any(r.body, "email"));
            if (p != null && (str(p, "username") == null || str(p, "username").isEmpty()) && p.has("emailVerified") && p.get("emailVerified").getAsBoolean()) {
                p.addProperty("username", name);
                p.addProperty("cognitoUsername", name);
                if (any(r.body, "password") != null) {
                    p.addProperty("password", any(r.body, "password"));
                }
                return ok("Username created");
            }
            return ok("Username is available");
        });
        on("POST", COGNITO + "/country/language", r -> {
            String country = any(r.body, "country", "countryId");
            String language = any(r.body, "language", "languageId");
            for (JsonElement e : state.languages(country)) {
                if (str(e.getAsJsonObject(), "languageId").equals(language)) {
                    return ok("Language available in this country");
                }
            }
            return dataResponse(false, "This language is not available in the selected country");
        });
        on("GET", PM2 + "/{pid}/emailverificationstatus", r -> obj("emailVerified", r.who().get("emailVerified").getAsBoolean()));
        Handler updateEmail = r -> {
            JsonObject p = r.who();
            String email = any(r.body, "email", "newEmail");
            if (email == null || !email.contains("@")) {
                throw new StudyState.HttpError(400, "Enter a valid e-mail address");
            }
            p.addProperty("email", email);
            p.addProperty("emailVerified", false);
            p.addProperty("otp", state.otp());
            return ok("A verification code was sent to " + email);
        };
        on("PUT", PM2 + "/{pid}/updateemail", updateEmail);
        on("PUT", "/api/v3/participantmanagement/participants/{pid}/updateemail", updateEmail);
        on("PUT", PM2 + "/email/verify", r -> {
            JsonObject result = checkOtp(byEmail(r), r);
            if (!result.get("success").getAsBoolean()) {
                throw new StudyState.HttpError(400, "The code is not correct");
            }
            return result;
        });
    }

    // ---- D. consents, cohort, documents, e-sign ----

    private void routeConsent() {
        on("GET", PM2 + "/{pid}/signedconsents", r -> state.list(r.who(), "signedConsents"));
        on("POST", PM + "/{pid}/consent", r -> {
            JsonObject p = r.who();
            state.list(p, "signedConsents").add(obj("consentId", any(r.body, "consentId") != null ? any(r.body, "consentId") : "CONSENT-MAIN",
                    "firstName", any(r.body, "firstName"), "lastName", any(r.body, "lastName")));
            return ok("Consent saved");
        });
        on("POST", "/api/v3/participantmanagement/participants/{pid}/consents", r -> {
            JsonObject p = r.who();
            if (r.body.has("consents")) {
                for (JsonElement e : r.body.getAsJsonArray("consents")) {
                    JsonObject c = e.getAsJsonObject();
                    state.list(p, "signedConsents").add(obj("consentId", any(c, "consentId"), "consentName", any(c, "consentName"),
                            "firstName", any(c, "firstName"), "lastName", any(c, "lastName")));
                }
            }
            return ok("Consents saved");
        });
        on("POST", RM2 + "/participants/{pid}/{studyId}/consents", r -> {
            state.list(r.who(), "consentEvents").add(r.body);
            return ok("Consent events saved");
        });
        on("POST", PM2 + "/{pid}/eula", r -> {
            JsonObject p = state.participants.containsKey(r.p("pid")) ? r.who() : r.who(null);
            p.add("eula", r.body);
            return ok("EULA accepted");
        });
        on("POST", "/api/v2/participantmanagement/participant/cohort", r -> {
            JsonObject p = r.who(any(r.body, "participantId", "pid"));
            p.addProperty("cohortId", any(r.body, "cohortId"));
            return ok("Cohort saved");
        });
        on("GET", "/api/v2/participantmanagement/participant/{pid}/cohort", r -> {
            JsonObject p = r.who();
            for (JsonElement e : state.seed.getAsJsonArray("cohorts")) {
                if (str(e.getAsJsonObject(), "cohortId").equals(str(p, "cohortId"))) {
                    return e;
                }
            }
            return obj("cohortId", str(p, "cohortId"));
        });
        on("PUT", PM + "/{pid}/documents/{docId}/esignature", r -> {
            JsonObject p = r.who();
            if (any(r.body, "signature") == null) {
                throw new StudyState.HttpError(400, "The signature is missing");
            }
            state.child(p, "signatures").add(r.p("docId"), r.body);
            return ok("Signature saved");
        });
        on("POST", PM2 + "/{pid}/studies/{studyId}/configured/document", r -> {
            JsonObject p = r.who();
            JsonObject doc = r.body.deepCopy();
            doc.addProperty("uploadedAt", System.currentTimeMillis());
            state.list(p, "uploadedDocuments").add(doc);
            return ok("Document saved");
        });
        on("GET", PM2 + "/{pid}/mobiledocuments", r -> {
            JsonObject p = r.who();
            JsonArray out = new JsonArray();
            for (JsonElement e : state.seed.getAsJsonArray("documents")) {
                JsonObject d = e.getAsJsonObject();
                String id = str(d, "documentId");
                out.add(obj("documentId", id, "id", id, "name", str(d, "name"), "documentName", str(d, "name"), "type", str(d, "type"),
                        "url", url() + "documents/" + id, "signed", state.child(p, "signatures").has(id),
                        // the names the app's DocumentModel reads
                        "consentId", id, "fileName", str(d, "name"), "mode", str(d, "type"),
                        "orderStatus", state.child(p, "signatures").has(id) ? "COMPLETED" : "PENDING"));
            }
            return out;
        });
        on("GET", "/esign/api/v1/order-status", r -> {
            JsonObject p = r.who(null);
            boolean signed = r.q("docId") != null && state.child(p, "signatures").has(r.q("docId"));
            return obj("statusCode", 200, "data", obj("orderStatus", signed ? "COMPLETED" : "PENDING", "docId", r.q("docId")));
        });
        Handler quiz = r -> {
            state.list(r.who(null), "onboarding").add(r.body);
            return ok("Saved");
        };
        on("POST", RM2 + "/onboarding/consent/{consentId}", quiz);
        on("POST", RM + "/onboarding", quiz);
        // The licence: where the app downloads its PEM file (MainActivity reads "androidpath").
        on("GET", "/api/v1/participantmanagement/studies/{studyId}/participants/{pid}/pemfile/download", r ->
                obj("androidpath", url() + "pem/" + state.studyId() + "/" + r.who().get("participantId").getAsString() + "/licence.pem"));
        // The block's body is only the base64 of the text studyId:pid, not the DER-encoded key
        // that a PEM public key holds, so any parser expecting a real public key rejects it.
        on("GET", "/pem/{studyId}/{pid}/licence.pem", r ->
                new Reply(200, "application/x-pem-file", ("-----BEGIN PUBLIC KEY-----\n"
                        + java.util.Base64.getEncoder().encodeToString((r.p("studyId") + ":" + r.p("pid")).getBytes(StandardCharsets.UTF_8))
                        + "\n-----END PUBLIC KEY-----\n").getBytes(StandardCharsets.UTF_8)));
    }

    // ---- E. languages, countries, study configuration ----

    private JsonObject languageCountry() {
        return obj("countries", state.countries(null, url()), "languages", state.languages(null));
    }

    /** The linked-languages list names its fields as the app's Languagelistmodel reads them. */
    private static JsonArray linkedLanguages(JsonArray languages) {
        JsonArray out = new JsonArray();
        for (JsonElement e : languages) {
            JsonObject l = e.getAsJsonObject();
            out.add(obj("language_id", str(l, "languageId"), "name", str(l, "name"), "languageName", str(l, "languageName"),
                    "language_culture", str(l, "languageCulture")));
        }
        return out;
    }

    private void routeStudy() {
        on("GET", "/api/v3/participantmanagement/studies/{studyId}/participants/instance/linkedCountries",
                r -> state.countries(r.q("languageId"), url()));
        on("GET", "/api/v3/participantmanagement/studies/{studyId}/participants/instance/linkedLanguages",
                r -> linkedLanguages(state.languages(r.q("countryId"))));
        on("GET", "/api/v1/participantmanagement/studies/{studyId}/participants/languages", r -> languageCountry());
        on("GET", "/api/v3/participantmanagement/studies/instance/configuration", r -> languageCountry());
        on("POST", PM2 + "/{pid}/languages", r -> {
            String languageId = r.q("languageId");
            if (state.languages(null).toString().indexOf("\"" + languageId + "\"") < 0) {
                throw new StudyState.HttpError(400, "Unknown language " + languageId);
            }
            r.who().addProperty("languageId", languageId);
            return ok("Language saved");
        });
        on("POST", PM2 + "/{pid}/dtversion/{dtVersionId}", r -> {
            r.who().addProperty("dtVersionId", r.p("dtVersionId"));
            return ok("Version saved");
        });
        on("GET", "/api/v3/participantmanagement/participants/instance/studies", r -> {
            JsonArray studies = new JsonArray();
            if (r.q("email") == null || state.byLogin(r.q("email")) != null) {
                studies.add(obj("studyId", state.studyId(), "studyName", str(state.study, "studyName"),
                        "studyVersionId", state.versionId(), "baseUrl", url()));
            }
            return obj("studies", studies);
        });
        on("GET", "/api/v2/participantmanagement/studies/{studyId}/participants/configuration/studyversion/{versionId}", r -> {
            JsonObject s = state.study.deepCopy();
            s.remove("assets");
            s.add("sites", state.seed.getAsJsonArray("sites"));
            s.add("tasks", state.seed.getAsJsonArray("tasks"));
            s.addProperty("requestedVersionId", r.p("versionId"));
            return s;
        });
        on("GET", "/api/v1/participantmanagement/studies/{studyId}/version/{versionId}/assets", r -> {
            if (!state.versionId().equals(r.p("versionId"))) {
                throw new StudyState.HttpError(404, "No assets for version " + r.p("versionId"));
            }
            return obj("signedURL", url() + "assets/" + r.p("studyId") + "/" + r.p("versionId") + ".zip");
        });
        // The signed URL of the asset archive: the study's assets as one zip.
        on("GET", "/assets/{studyId}/{archive}", r -> {
            if (!(state.versionId() + ".zip").equals(r.p("archive"))) {
                throw new StudyState.HttpError(404, "No archive " + r.p("archive"));
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (Map.Entry<String, JsonElement> e : state.study.getAsJsonObject("assets").entrySet()) {
                    zip.putNextEntry(new ZipEntry(e.getKey()));
                    zip.write(e.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
            }
            return new Reply(200, "application/zip", bytes.toByteArray());
        });
        on("GET", "/api/v1/participantmanagement/studies/{studyId}/version/{versionId}/validate", r -> {
            // The splash sends the study version it was built with (an id, not a number) here.
            String compiled = r.q("buildCompileVersion");
            int build = compiled != null && compiled.matches("\\d+") ? Integer.parseInt(compiled) : Integer.MAX_VALUE;
            if (build < state.study.get("minBuildCompileVersion").getAsInt()) {
                throw new StudyState.HttpError(410, "Please update the app");
            }
            boolean current = state.versionId().equals(r.p("versionId"));
            return obj("success", current, "message", current ? "Study version is current" : "A new study version is available",
                    "studyVersionId", state.versionId(), "newVersionAvailable", !current, "newVersionId", state.versionId());
        });
        on("GET", "/api/v1/studymanagement/studies/{studyId}/studyappmetadata", r -> state.study.getAsJsonArray("appMetadata"));
        on("GET", "/api/v1/studymanagement/studies/{studyId}/mobile/studyfeatures", r -> {
            JsonObject features = state.study.getAsJsonObject("features");
            String key = r.q("featureKey");
            return key == null ? features : obj("featureKey", key, "enabled", features.has(key) && features.get(key).getAsBoolean());
        });
        on("GET", PM + "/{pid}/sites", r -> {
            JsonArray metas = new JsonArray();
            metas.add(state.siteMeta(r.who()));
            return obj("sites", metas);
        });
        on("GET", PM + "/{pid}/validicinfo", r -> {
            JsonObject p = r.who();
            return obj("participantId", str(p, "participantId"), "marketPlaceUrl", url() + "validic/marketplace?participantId=" + str(p, "participantId"));
        });
        on("GET", "/validic/marketplace", r -> {
            JsonObject p = r.who(null);
            JsonArray apps = new JsonArray();
            for (JsonElement e : state.seed.getAsJsonArray("validicApps")) {
                JsonObject a = e.getAsJsonObject().deepCopy();
                String type = str(a, "type");
                String q = "?participantId=" + str(p, "participantId");
                a.addProperty("connected", state.child(p, "validic").has(type));
                a.addProperty("connect_url", url() + "validic/connect/" + type + q);
                a.addProperty("disconnect_url", url() + "validic/disconnect/" + type + q);
                a.addProperty("logo_url", "//127.0.0.1:" + server.getPort() + "/validic/logo/" + type + ".png");
                apps.add(a);
            }
            return apps;
        });
        on("GET", "/validic/connect/{type}", r -> {
            state.child(r.who(null), "validic").addProperty(r.p("type"), System.currentTimeMillis());
            return new Reply(200, "text/html; charset=utf-8", ("<html><body>Connected " + r.p("type") + "</body></html>").getBytes(StandardCharsets.UTF_8));
        });
        Handler disconnect = r -> {
            state.child(r.who(null), "validic").remove(r.p("type"));
            return ok("Disconnected " + r.p("type"));
        };
        on("GET", "/validic/disconnect/{type}", disconnect);
        on("POST", "/validic/disconnect/{type}", disconnect);
        on("DELETE", "/validic/disconnect/{type}", disconnect);
    }

    // ---- F/G. schedules, adherence ----

    private JsonObject windowSchedules(JsonObject p, String startDay, String endDay) {
        int today = Math.max(state.today(p), 0);
        int from = intOr(startDay, today);
        int to = intOr(endDay, from + state.study.get("dataRetentionDays").getAsInt());
        return state.schedulesAndNotifications(p, from, to, false);
    }

    private void routeSchedules() {
        on("GET", "/api/v2/participantmanagement/studies/{studyId}/participants/{pid}/version/{versionId}/schedules/notifications",
                r -> windowSchedules(r.who(), r.q("startDay"), r.q("endDay")));
        on("GET", "/api/v2/participantmanagement/studies/{studyId}/participants/{pid}/version/{versionId}/schedules/prescreened/activity",
                r -> state.schedulesAndNotifications(r.who(), 0, 0, true));
        on("GET", "/api/v2/participantmanagement/studies/{studyId}/participants/{pid}/schedules/notifications", r -> {
            JsonObject p = r.who();
            String startDay = r.q("startDay");
            String endDay = r.q("endDay");
            long start = p.get("startDate").getAsLong();
            if (startDay == null && r.q("startDate") != null && start > 0) {
                LocalDate first = Instant.ofEpochMilli(start).atZone(ZoneId.systemDefault()).toLocalDate();
                startDay = String.valueOf(day(r.q("startDate"), first).toEpochDay() - first.toEpochDay());
                endDay = String.valueOf(day(r.q("endDate"), day(r.q("startDate"), first)).toEpochDay() - first.toEpochDay());
            }
            return windowSchedules(p, startDay, endDay);
        });
        on("POST", RM + "/participants/taskschedulesbyids", r -> {
            JsonObject p = r.who();
            JsonArray out = new JsonArray();
            if (r.body.has("taskInstanceIds")) {
                for (JsonElement id : r.body.getAsJsonArray("taskInstanceIds")) {
                    JsonObject i = state.findInstance(p, id.getAsString());
                    if (i != null) {
                        out.add(i);
                    }
                }
            }
            return obj("taskSchedules", out);
        });
        on("POST", RM + "/participants/taskschedules", r -> {
            JsonObject p = r.who();
            int stored = 0;
            if (r.body.has("taskSchedules")) {
                for (JsonElement e : r.body.getAsJsonArray("taskSchedules")) {
                    JsonObject t = e.getAsJsonObject();
                    String count = any(t, "dailyCompletionCount", "completedCount");
                    boolean completed = t.has("completed") && t.get("completed").getAsBoolean();
                    if ((completed || count != null && Integer.parseInt(count) > 0)
                            && state.complete(p, any(t, "taskInstanceUUID", "taskInstanceId"), count == null ? null : Integer.valueOf(count),
                            localTime(any(t, "completedTime", "completionTime")))) {
                        stored++;
                    }
                }
            }
            return ok(stored + " task schedules updated");
        });
        on("POST", PM + "/{pid}/version/{versionId}/schedules", r -> {
            JsonObject p = r.who();
            p.add("generation", obj("status", "SUCCEEDED", "versionId", r.p("versionId"),
                    "participantLocalTime", r.q("participantLocalTime"), "offset", r.q("participantLocalTimeOffset")));
            return ok("Schedule generation started");
        });
        on("GET", PM + "/{pid}/version/{versionId}/checkschedules", r -> {
            JsonObject p = r.who();
            JsonObject g = p.has("generation") ? p.getAsJsonObject("generation") : null;
            if (g == null) {
                return obj("status", "NOTSTARTED");
            }
            return obj("status", r.p("versionId").equals(str(g, "versionId")) ? str(g, "status") : "FAILED");
        });
        on("GET", RM2 + "/participant/{pid}/tasknnotificationdisable", r -> {
            JsonObject p = r.who();
            JsonObject d = state.child(p, "disableItems");
            for (String k : new String[]{"tasks", "customNotifications"}) {
                state.list(d, k);
            }
            return obj("disableItems", d, "syncRequired", p.has("disableSyncRequired") && p.get("disableSyncRequired").getAsBoolean());
        });
        on("PUT", RM2 + "/participant/{pid}/tasknnotificationdisable", r -> {
            JsonObject p = r.who();
            JsonObject d = new JsonObject();
            for (String k : new String[]{"tasks", "customNotifications"}) {
                d.add(k, r.body.has(k) ? r.body.getAsJsonArray(k) : new JsonArray());
            }
            p.add("disableItems", d);
            p.addProperty("disableSyncRequired", false);
            return ok("Disabled items saved");
        });
        on("GET", PM + "/{pid}/status", r -> {
            JsonObject p = state.participant(r.p("pid"));
            return obj("status", str(p, "status"));
        });
        on("PUT", "/api/v1/participantmanagement/participants/{pid}/start/confirm", r -> {
            JsonObject p = r.who();
            if (p.get("startDate").getAsLong() == 0) {
                p.addProperty("startDate", System.currentTimeMillis());
            }
            return obj("success", true, "message", "Day 0 confirmed", "studyStartDate", p.get("startDate").getAsLong());
        });
        on("GET", "/api/v1/participantmanagement/participants/{pid}/start/status", r -> {
            JsonObject p = r.who();
            return obj("started", p.get("startDate").getAsLong() > 0, "startDate", p.get("startDate").getAsLong());
        });
        on("GET", RM + "/participants/{pid}/historical/calendare/schedules", r -> {
            JsonObject p = r.who();
            int today = Math.max(state.today(p), 0);
            int from = intOr(r.q("startDay"), 0);
            int to = intOr(r.q("endDay"), today);
            Map<Integer, int[]> days = new java.util.TreeMap<>();
            for (JsonObject i : state.instances(p, from, to, false)) {
                int[] c = days.computeIfAbsent(i.get("scheduleDay").getAsInt(), k -> new int[2]);
                c[0]++;
                c[1] += i.get("completed").getAsBoolean() ? 1 : 0;
            }
            JsonArray dates = new JsonArray();
            long start = p.get("startDate").getAsLong();
            for (Map.Entry<Integer, int[]> e : days.entrySet()) {
                dates.add(obj("scheduleDay", e.getKey(), "scheduledCount", e.getValue()[0], "completedCount", e.getValue()[1],
                        "scheduleDate", start > 0 ? Instant.ofEpochMilli(start).atZone(ZoneId.systemDefault()).toLocalDate().plusDays(e.getKey()).toString() : null));
            }
            return obj("scheduleDates", dates);
        });
        on("GET", RM2 + "/participants/{pid}/tasksadherence", r -> state.adherence(r.who(), null));
        on("POST", RM2 + "/participants/{pid}/tasksadherence", r -> {
            List<String> ids = null;
            if (r.body.has("taskIdList")) {
                ids = new ArrayList<>();
                for (JsonElement e : r.body.getAsJsonArray("taskIdList")) {
                    ids.add(e.getAsString());
                }
            }
            return state.adherence(r.who(), ids);
        });
        on("PUT", RM + "/adherence", r -> {
            JsonObject p = r.who();
            JsonObject reported = state.child(p, "reportedAdherence");
            if (r.body.has("results")) {
                for (JsonElement e : r.body.getAsJsonArray("results")) {
                    JsonObject a = e.getAsJsonObject();
                    if (any(a, "taskId") != null && any(a, "completedCount") != null) {
                        reported.addProperty(any(a, "taskId"), Integer.parseInt(any(a, "completedCount")));
                    }
                }
            }
            return ok("Adherence saved");
        });
    }

    // ---- H/I. results, surveys, feedback, daily summary, on-demand ----

    private JsonObject storeResult(Req r, String kind) {
        JsonObject p = r.who();
        JsonObject result = r.body.deepCopy();
        String responseId = UUID.randomUUID().toString();
        long when = localTime(any(r.body, "completionTimeUtc"));
        result.addProperty("responseId", responseId);
        result.addProperty("receivedAt", when);
        result.addProperty("participantLocalTime", r.q("participantLocalTime"));
        state.list(p, kind).add(result);
        state.complete(p, any(r.body, "taskInstanceId"), null, when);
        JsonObject out = ok("Result saved");
        out.addProperty("responseId", responseId);
        return out;
    }

    private Object latestSurvey(Req r) {
        JsonObject p = r.who();
        JsonArray surveys = state.list(p, "surveys");
        String responseId = r.q("responseId");
        for (int i = surveys.size() - 1; i >= 0; i--) {
            JsonObject s = surveys.get(i).getAsJsonObject();
            if (r.p("surveyId").equals(any(s, "surveyId", "activityId"))
                    && (responseId == null || responseId.equals(str(s, "responseId")))) {
                return s;
            }
        }
        throw new StudyState.HttpError(404, "No response for survey " + r.p("surveyId"));
    }

    private void routeResults() {
        on("POST", RM + "/surveys", r -> storeResult(r, "surveys"));
        on("POST", RM2 + "/surveys", r -> storeResult(r, "surveys"));
        on("POST", RM + "/activities", r -> storeResult(r, "activities"));
        on("GET", RM + "/surveys/{surveyId}/latestresponse", this::latestSurvey);
        on("GET", RM2 + "/surveys/{surveyId}/latestresponse", this::latestSurvey);
        on("POST", RM + "/feedback", r -> {
            JsonObject f = r.body.deepCopy();
            f.addProperty("participantLocalTime", r.q("participantLocalTime"));
            state.list(r.who(), "feedback").add(f);
            return Reply.text("Thank you for your feedback");
        });
        on("POST", RM2 + "/taskdetails", r -> {
            JsonObject p = r.who();
            ZoneId zone = ZoneId.systemDefault();
            try {
                zone = ZoneId.of(any(r.body, "timezone"));
            } catch (RuntimeException ignored) {
                // no or unknown zone: the server's own
            }
            String epoch = any(r.body, "participantTimeEpoch");
            LocalDate day = Instant.ofEpochMilli(epoch == null ? System.currentTimeMillis() : Long.parseLong(epoch)).atZone(zone).toLocalDate();
            JsonArray details = new JsonArray();
            if (r.body.has("surveyIds")) {
                for (JsonElement id : r.body.getAsJsonArray("surveyIds")) {
                    JsonArray times = new JsonArray();
                    for (JsonElement e : state.list(p, "surveys")) {
                        JsonObject s = e.getAsJsonObject();
                        long at = s.get("receivedAt").getAsLong();
                        if (id.getAsString().equals(any(s, "surveyId", "activityId")) && Instant.ofEpochMilli(at).atZone(zone).toLocalDate().equals(day)) {
                            times.add(obj("dailyCompletionTime", String.valueOf(at), "responseId", str(s, "responseId")));
                        }
                    }
                    details.add(obj("surveyId", id.getAsString(), "dailyCompletionTimes", times));
                }
            }
            return obj("participantSurveyResponsesDetails", details);
        });
        on("GET", RM + "/participants/{pid}/demand/activity/status", r -> {
            JsonObject p = r.who();
            int today = Math.max(state.today(p), 0);
            boolean open = false;
            for (JsonObject i : state.instances(p, today, today, false)) {
                for (JsonElement t : state.seed.getAsJsonArray("tasks")) {
                    JsonObject task = t.getAsJsonObject();
                    open |= str(task, "taskId").equals(str(i, "taskId")) && task.has("onDemand") && !i.get("completed").getAsBoolean();
                }
            }
            return obj("status", open);
        });
        on("POST", RM + "/surveys/imagacapture/presignedurls", r -> {
            JsonObject p = r.who();
            JsonObject out = r.body.deepCopy();
            JsonArray urls = new JsonArray();
            for (String key : new String[]{"fileNames", "imageFileNames", "files"}) {
                if (r.body.has(key)) {
                    for (JsonElement f : r.body.getAsJsonArray(key)) {
                        // These upload URLs are plain paths on this server with no signature or
                        // expiry in their query, where a presigned URL carries both, so any PUT to
                        // them is stored.
                        urls.add(obj("fileName", f.getAsString(), "url", url() + "uploads/" + str(p, "participantId") + "/" + f.getAsString()));
                    }
                }
            }
            out.add("preSignedUrls", urls);
            return out;
        });
        on("GET", RM + "/studies/{studyId}/activity/{activityId}/presignedurl", r -> {
            JsonObject p = r.who();
            String file = r.q("fileName") != null ? r.q("fileName") : UUID.randomUUID() + ".jpeg";
            String key = str(p, "participantId") + "/" + r.p("activityId") + "/" + file;
            return obj("url", url() + "uploads/" + key, "path", key, "fileName", file);
        });
    }

    // ---- I. devices and the server notification inbox ----

    private void routeNotifications() {
        on("POST", PM2 + "/device/register", r -> {
            JsonObject p = r.who(any(r.body, "participantId", "pid"));
            state.child(p, "devices").add(any(r.body, "deviceToken", "token", "deviceId") != null ? any(r.body, "deviceToken", "token", "deviceId") : "device", r.body);
            return ok("Device registered");
        });
        on("DELETE", PM2 + "/device/deregister", r -> {
            JsonObject p = r.who(any(r.body, "participantId", "pid"));
            p.add("devices", new JsonObject());
            return ok("Device deregistered");
        });
        on("POST", PM2 + "/studies/{studyId}/studyregionpushmetadata", r -> {
            JsonObject meta = r.body.deepCopy();
            meta.addProperty("studyId", r.p("studyId"));
            state.study.add("pushMetadata", meta);
            return ok("Push metadata saved");
        });
        on("POST", RM + "/participant/{pid}/version/{versionId}/notifications/scheduleDay/{day}", r -> {
            JsonObject p = r.who();
            JsonArray mine = new JsonArray();
            JsonObject read = state.child(p, "readMessages");
            boolean markRead = r.body.has("markAsRead") && r.body.get("markAsRead").getAsBoolean();
            int unread = 0;
            for (JsonElement e : state.seed.getAsJsonArray("inbox")) {
                JsonObject m = e.getAsJsonObject();
                if (str(p, "participantId").equals(str(m, "participantId"))) {
                    if (markRead) {
                        read.addProperty(str(m, "id"), true);
                    }
                    JsonObject copy = m.deepCopy();
                    copy.addProperty("read", read.has(str(m, "id")));
                    copy.addProperty("isRead", read.has(str(m, "id")));
                    unread += read.has(str(m, "id")) ? 0 : 1;
                    mine.add(copy);
                }
            }
            int size = state.seed.get("pageSize").getAsInt();
            int pages = Math.max(1, (mine.size() + size - 1) / size);
            int page = Math.min(Math.max(intOr(any(r.body, "page", "pageNumber", "currentPage"), 1), 1), pages);
            JsonArray slice = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
                slice.add(mine.get(i));
            }
            return obj("notificationDataModels", slice, "unreadCount", String.valueOf(unread), "totalPages", String.valueOf(pages),
                    "currentPage", String.valueOf(page), "scheduleDay", r.p("day"));
        });
        on("PUT", RM + "/participants/{pid}/notifications", r -> {
            JsonObject p = r.who();
            JsonObject read = state.child(p, "readMessages");
            for (JsonElement e : state.seed.getAsJsonArray("inbox")) {
                read.addProperty(str(e.getAsJsonObject(), "id"), true);
            }
            return ok("Notifications cleared");
        });
    }

    // ---- J. site and telehealth ----

    private JsonObject statusOf(JsonObject a) {
        return obj("appointmentId", str(a, "appointmentId"), "status", a.get("status").getAsInt(), "visitTime", a.get("startTime").getAsLong(),
                "visitNote", str(a, "visitNote"), "visitId", str(a, "visitId"), "visitType", str(a, "visitType"), "configFor", str(a, "configFor"),
                "type", str(a, "type"), "taskInstanceUUID", str(a, "taskInstanceUUID"));
    }

    private JsonObject book(Req r, String siteId, String rescheduleId) {
        JsonObject p = r.who();
        JsonObject site = state.site(siteId);
        String startValue = any(r.body, "startTime", "slotTime", "appointmentTime", "startDateTime");
        if (startValue == null) {
            throw new StudyState.HttpError(400, "No time slot was chosen");
        }
        long start = localTime(startValue);
        if (start <= System.currentTimeMillis() || state.booked(str(site, "siteId"), start)) {
            throw new StudyState.HttpError(409, "This time slot is no longer available");
        }
        if (rescheduleId != null) {
            state.appointment(rescheduleId).addProperty("status", 10);
        }
        String id = "APPT-" + UUID.randomUUID().toString().substring(0, 8);
        String visitType = any(r.body, "visitType", "type") != null ? any(r.body, "visitType", "type") : "Telehealth";
        JsonObject a = obj("appointmentId", id, "participantId", str(p, "participantId"), "siteId", str(site, "siteId"),
                "visitId", any(r.body, "visitId"), "taskId", any(r.body, "taskId"), "taskInstanceUUID", any(r.body, "taskInstanceUUID", "taskInstanceId"),
                "type", visitType, "visitType", visitType, "configFor", "participant", "status", 2, "startTime", start,
                "appointmentDate", String.valueOf(start),
                "studyId", state.studyId(), "visitNote", any(r.body, "visitNote", "note"),
                "outsideWindow", Boolean.parseBoolean(r.q("isScheduledOutsideCompletionWindow")));
        state.appointments.put(id, a);
        JsonObject out = ok(rescheduleId == null ? "Appointment confirmed" : "Appointment rescheduled");
        out.add("appointment", statusOf(a));
        out.addProperty("appointmentId", id);
        return out;
    }

    private void routeTelehealth() {
        on("GET", RM + "/telehealth/site/{siteId}/appointments", r -> {
            JsonObject p = r.who();
            JsonArray list = new JsonArray();
            for (JsonObject a : state.appointmentsOf(str(p, "participantId"))) {
                if (r.p("siteId").equals(str(a, "siteId"))) {
                    list.add(a);
                }
            }
            return obj("appointmentList", list);
        });
        on("GET", RM + "/telehealth/site/{siteId}/appointment", r -> {
            r.who();
            JsonObject site = state.site(r.q("siteId") != null ? r.q("siteId") : r.p("siteId"));
            LocalDate from = day(r.q("startDate"), LocalDate.now());
            LocalDate to = day(r.q("endDate"), from.plusDays(6));
            if (to.isAfter(from.plusDays(60))) {
                to = from.plusDays(60);
            }
            return obj("siteId", str(site, "siteId"), "visitId", r.q("visitId"), "timeZone", r.q("timeZone"), "availableSlots", state.slots(site, from, to));
        });
        on("PUT", RM + "/telehealth/site/{siteId}/appointment", r ->
                book(r, r.p("siteId"), Boolean.parseBoolean(r.q("isReschedule")) ? r.q("rescheduleId") : null));
        on("GET", RM2 + "/participants/appointment-status", r -> {
            JsonObject p = r.who();
            JsonObject next = null;
            for (JsonObject a : state.appointmentsOf(str(p, "participantId"))) {
                int status = a.get("status").getAsInt();
                if (status != 10 && (next == null || a.get("startTime").getAsLong() < next.get("startTime").getAsLong())) {
                    next = a;
                }
            }
            return next == null ? new JsonObject() : statusOf(next);
        });
        on("GET", RM2 + "/participants/videocall-details", r -> {
            JsonObject p = r.who();
            JsonObject a = state.appointment(r.q("id"));
            if (!str(p, "participantId").equals(str(a, "participantId"))) {
                throw new StudyState.HttpError(403, "Not this participant's appointment");
            }
            int status = a.get("status").getAsInt();
            String callStatus = status == 10 ? "Cancelled" : status == 12 ? "Complete" : "Scheduled";
            String session = UUID.nameUUIDFromBytes(str(a, "appointmentId").getBytes(StandardCharsets.UTF_8)).toString();
            // A fixed API key and a session id and token made from the appointment id are not
            // credentials that OpenTok issues; the name-based UUID gives the same session id for
            // the same appointment on every call.
            return obj("status", callStatus, "apiKey", "local-video", "sessionId", session, "token", "T-" + session + "-" + str(p, "participantId"),
                    "type", str(a, "type"), "appointmentId", str(a, "appointmentId"), "offset", r.q("offset"));
        });
        on("PUT", RM2 + "/telehealth/appointment/rejectvideocall", r -> {
            JsonObject p = r.who();
            JsonObject a = state.appointment(r.q("id"));
            if (!str(p, "participantId").equals(str(a, "participantId"))) {
                throw new StudyState.HttpError(403, "Not this participant's appointment");
            }
            a.addProperty("status", 10);
            return ok("Appointment cancelled");
        });
        on("GET", RM + "/participant/telehealth/studies/appointment/{appointmentId}/contact-details", r -> {
            r.who();
            JsonObject a = state.appointment(r.p("appointmentId"));
            return a.has("contactDetails") ? a.getAsJsonObject("contactDetails") : new JsonObject();
        });
        on("POST", RM + "/participant/telehealth/studies/appointment/{appointmentId}/contact-details", r -> {
            r.who();
            state.appointment(r.p("appointmentId")).add("contactDetails", r.body);
            return ok("Contact details saved");
        });
        on("GET", RM2 + "/contact/pi", r -> {
            JsonObject s = state.site(r.q("siteId") != null ? r.q("siteId") : str(r.who(), "siteId"));
            return obj("name", str(s, "siteName"), "address", str(s, "address"), "city", str(s, "city"), "state", str(s, "state"),
                    "country", str(s, "country"), "zipcode", str(s, "zipcode"), "phoneNumber", str(s, "phoneNumber"));
        });
        on("GET", RM + "/contact/pi", r -> Reply.text(str(state.site(r.q("siteId") != null ? r.q("siteId") : str(r.who(), "siteId")), "phoneNumber")));
        on("GET", RM + "/participants/{pid}/sitetasks/participantNotifications", r -> {
            JsonObject p = r.who();
            long from = r.q("from") == null ? 0 : Long.parseLong(r.q("from"));
            JsonObject delivered = state.child(p, "siteNotificationTimes");
            JsonArray out = new JsonArray();
            long now = System.currentTimeMillis();
            for (JsonElement e : state.seed.getAsJsonArray("siteVisitNotifications")) {
                JsonObject n = e.getAsJsonObject();
                if (!str(p, "participantId").equals(str(n, "participantId"))) {
                    continue;
                }
                if (!delivered.has(str(n, "id"))) {
                    delivered.addProperty(str(n, "id"), now);
                }
                if (delivered.get(str(n, "id")).getAsLong() > from) {
                    JsonObject copy = n.deepCopy();
                    copy.addProperty("createdAt", delivered.get(str(n, "id")).getAsLong());
                    out.add(copy);
                }
            }
            return obj("notifications", out, "from", now);
        });
    }

    // ---- K. files behind the URLs the server hands out ----

    private void routeFiles() {
        Handler document = r -> {
            for (JsonElement e : state.seed.getAsJsonArray("documents")) {
                JsonObject d = e.getAsJsonObject();
                if (str(d, "documentId").equals(r.p("documentId"))) {
                    return new Reply(200, "text/html; charset=utf-8", str(d, "content").getBytes(StandardCharsets.UTF_8));
                }
            }
            throw new StudyState.HttpError(404, "Unknown document");
        };
        // The documents screen opens one by id (and the study version).
        on("GET", "/api/v1/participantmanagement/documents/{documentId}", document);
        on("GET", "/documents/{documentId}", r -> {
            for (JsonElement e : state.seed.getAsJsonArray("documents")) {
                JsonObject d = e.getAsJsonObject();
                if (str(d, "documentId").equals(r.p("documentId"))) {
                    return new Reply(200, "text/html; charset=utf-8", str(d, "content").getBytes(StandardCharsets.UTF_8));
                }
            }
            throw new StudyState.HttpError(404, "Unknown document");
        });
        on("PUT", "/uploads/{a}/{b}", r -> upload(r, r.p("a") + "/" + r.p("b")));
        on("PUT", "/uploads/{a}/{b}/{c}", r -> upload(r, r.p("a") + "/" + r.p("b") + "/" + r.p("c")));
        on("GET", "/uploads/{a}/{b}", r -> download(r.p("a") + "/" + r.p("b")));
        on("GET", "/uploads/{a}/{b}/{c}", r -> download(r.p("a") + "/" + r.p("b") + "/" + r.p("c")));
    }

    private Object upload(Req r, String key) {
        if (r.bytes.length == 0) {
            throw new StudyState.HttpError(400, "Empty upload");
        }
        state.uploads.put(key, r.bytes);
        return ok("Stored " + key);
    }

    private Object download(String key) {
        byte[] bytes = state.uploads.get(key);
        if (bytes == null) {
            throw new StudyState.HttpError(404, "Nothing uploaded at " + key);
        }
        return new Reply(200, "application/octet-stream", bytes);
    }
}
