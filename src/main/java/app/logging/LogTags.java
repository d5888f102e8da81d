/*
 * String constants naming the module a log entry belongs to, kept in alphabetical order; each
 * value is spelled exactly like its constant's name, so a tag found in a log entry names its
 * constant directly.
 */
package app.logging;

/** The tags (module names) that log entries are written under. */
public final class LogTags {
    public static final String API = "API";
    public static final String AUTH = "AUTH";
    public static final String CAPTURE = "CAPTURE";
    public static final String COHORT = "COHORT";
    public static final String DAILY_SUMMARY = "DAILY_SUMMARY";
    public static final String DATABASE = "DATABASE";
    public static final String DEFAULT = "DEFAULT";
    public static final String DEVICE = "DEVICE";
    public static final String FEEDBACK = "FEEDBACK";
    public static final String FEEDBACK_INPUT = "FEEDBACK_INPUT";
    public static final String FORGOT_USERNAME = "FORGOT_USERNAME";
    public static final String GENERAL = "GENERAL";
    public static final String LAUNCH = "LAUNCH";
    public static final String LOGIN = "LOGIN";
    public static final String MAINTENANCE = "MAINTENANCE";
    public static final String NOTIFICATIONS = "NOTIFICATIONS";
    public static final String ON_DEMAND = "ON_DEMAND";
    public static final String PARTICIPANT = "PARTICIPANT";
    /**
     * The messaging registration logs its result under this tag.
     */
    public static final String PROFILE = "PROFILE";
    public static final String PUSH = "PUSH";
    public static final String SCHEDULE = "SCHEDULE";
    public static final String SIGN_OUT = "SIGN_OUT";
    public static final String SITE_TEAM = "SITE_TEAM";
    public static final String SITE_VISIT = "SITE_VISIT";
    public static final String STORE = "STORE";
    public static final String STUDY = "STUDY";
    public static final String STUDY_VERSION = "STUDY_VERSION";
    public static final String SYNC = "SYNC";
    public static final String TAG = "TAG";
    public static final String TASK = "TASK";
    /**
     * TASK and TASKS are separate values, so a filter testing for equality with one skips entries
     * written under the other.
     */
    public static final String TASKS = "TASKS";
    public static final String TELE_HEALTH = "TELE_HEALTH";
    public static final String TIME_TRAVEL = "TIME_TRAVEL";
    public static final String TRIGGERED_DAY = "TRIGGERED_DAY";
    public static final String USERNAME_REQUEST = "USERNAME_REQUEST";
    public static final String VALIDIC = "VALIDIC";
    public static final String VERIFICATION = "VERIFICATION";
    public static final String VISIT_STATUS = "VISIT_STATUS";
    public static final String WEBSOCKET = "WEBSOCKET";

    /**
     * Only constants; the private constructor stops instances.
     */
    private LogTags() {
    }
}
