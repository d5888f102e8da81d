package app.logging;

/** One log entry with the study context it was written in; travels as JSON to the log sink. */
public class LogModel {
    public String message = "";
    public String moduleName = "";
    public String participantId = "";
    public int level;
    public String dateTime;
    public String clientId;
    public String siteId;
    public String studyId;
    public String studyVersionId;
    public String deviceTimezone;
    public String deviceId;
}
