/*
 * Holds the in-memory state of one study and its participant. The constructor loads the study
 * model from the app-wide resource manager, copies its time-travel permission into preferences,
 * starts an asynchronous fetch of task schedules and creates the Participant. The token, start
 * date, status and session getters all read through that Participant. Onboarding screens set the
 * verification code, invitation, consent and pending-token values through setters. Consent bodies,
 * stored values and site info are kept in PreferenceStore, and the profile is kept in the app's
 * profile repository. Site, verification and milestone answers come from the study model, with
 * empty strings when it has no data.
 */
package com.thread.TURBO.bridge;

import android.content.Context;

import com.applanga.android.Applanga;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.bridge.body.ConsentBody;
import com.thread.TURBO.bridge.body.MultiConsentBody;
import com.thread.TURBO.bridge.body.Participant;
import com.thread.TURBO.helper.ActivityOpenHelperModel;
import com.thread.TURBO.model.CountryCode;
import com.thread.TURBO.model.InpersonSiteAddress;
import com.thread.TURBO.model.InvitationResponse;
import com.thread.TURBO.model.MileStoneModel;
import com.thread.TURBO.model.Profile;
import com.thread.TURBO.model.SiteInfo;
import com.thread.TURBO.model.StudyModel;
import com.thread.TURBO.model.TargetLesionModel;
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse;
import com.thread.TURBO.model.TeleHealthAvailableSlots;
import com.thread.TURBO.task_schedule.TaskSchedule;
import com.thread.TURBO.utils.DateUtils;
import com.thread.TURBO.utils.SingleUtils;

import events.MessageEvent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.applanga.android.ApplangaCallback;
import app.logging.AppLogger;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.talberia.backbone.ResourceManager;
import org.talberia.backbone.model.SchedulesAndTasksModel;
import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.utils.FormatHelper;
import org.talberia.backbone.utils.TextUtils;

import prefs.PreferenceKeys;
import prefs.PreferenceStore;
import storage.StoredValues;
import subscriptions.SubscriptionHelper;

public class StudyManager {

  private boolean reviewPending;
  private boolean resendPending;
  /**
   * Null means no task is pending; hasPendingToken also treats an empty string as none. openTask
   * stores a task id here.
   */
  private String pendingToken = null;
  private String supportEmail;
  private String verificationCode;
  private boolean consented;
  /**
   * Set by setTimeTravelEnabled and starts false; it is separate from the study's permission,
   * which isTimeTravelAllowed reports.
   */
  private boolean timeTravelEnabled = false;
  /**
   * Keyed by task id. It is an empty map until the fetch started in the constructor delivers, and
   * then loadTaskSchedules replaces it as a whole.
   */
  private Map<String, SchedulesAndTasksModel.TaskScheduleModel> taskSchedules;
  private TargetLesionModel targetLesion;
  private Participant participant;
  private boolean wasUpdated = false;
  private TaskResult taskResult;
  private StudyModel study;
  private TeleHealthAppointmentStatusResponse teleHealthAppointmentStatus;
  private InvitationResponse invitationResponse;
  private TeleHealthAvailableSlots teleHealthSlots;
  /**
   * Copied from the study once at construction; because it is public, writing it directly also
   * changes what isActivityAllowed returns.
   */
  public boolean activityAllowed;
  /**
   * Only the constructor sets this, and only to true; nothing in this class resets it.
   */
  private boolean telehealthEnabled;
  private InpersonSiteAddress inpersonSiteAddress;
  /**
   * The setter may store null, so getActivityHelpers recreates an empty map before returning it.
   */
  private Map<String, ActivityOpenHelperModel> activityHelpers = new HashMap<>();
  /**
   * The getter hands out this live list, so callers add and remove request codes on it directly.
   */
  private final List<Integer> scheduledAlarms = new ArrayList<>();

  public StudyManager(ResourceManager resourceManager, Context context) {
    this.taskSchedules = new HashMap<>();
    this.study = (StudyModel) MainApp.resourceManager.getStudy().create(context);
    this.study.isPinPointEnabled();
    this.activityAllowed = this.study.isActivityAllowed();
    // Mirrors the study's permission into preferences so code that reads TIME_TRAVEL_ENABLED sees
    // the value for this study.
    PreferenceStore.put(PreferenceKeys.TIME_TRAVEL_ENABLED, study.isTimetravelAllowed());

    if (study.isTelehealthIntegration()) {
      this.telehealthEnabled = true;
    }
    fetchTaskSchedules(context);
    participant = new Participant();
  }

  /**
   * Returns the study's method only when it is non-empty and the onboard type is "ByInvitation",
   * compared ignoring case. Otherwise it returns "", which isStudyVerificationMobile maps to
   * false.
   */
  private String getStudyVerificationMethod() {
    StudyModel studyModel = getStudy();
    if (studyModel != null && studyModel.getVerificationMethod() != null
        && !studyModel.getVerificationMethod().isEmpty()
        && studyModel.getOnBoardType().equalsIgnoreCase("ByInvitation")) {
      return studyModel.getVerificationMethod();
    }
    return "";
  }

  /**
   * Copies each TaskSchedule's fields into a new model keyed by taskId; when two entries share an
   * id, the later one wins. The map is then installed even if the list was empty, which leaves an
   * empty schedule map. Each fetch passes in a fresh map, so entries from an earlier fetch do not
   * survive.
   */
  private void loadTaskSchedules(Map<String, SchedulesAndTasksModel.TaskScheduleModel> taskSchedulesMap,
      List<TaskSchedule> taskScheduleList) throws Exception {

    if (!taskScheduleList.isEmpty()) {
      for (TaskSchedule taskSchedule : taskScheduleList) {
        SchedulesAndTasksModel.TaskScheduleModel taskModel =
            new SchedulesAndTasksModel.TaskScheduleModel();
        taskModel.taskID = taskSchedule.taskId;
        taskModel.taskTitle = taskSchedule.taskTitle;
        taskModel.taskFileName = taskSchedule.taskFileName;
        taskModel.taskClassName = taskSchedule.taskClassName;
        taskModel.taskType = taskSchedule.taskType;
        taskModel.allowMultiple = taskSchedule.allowMultiple;
        taskSchedulesMap.put(taskSchedule.taskId, taskModel);
      }
    }
    setTaskSchedules(taskSchedulesMap);
  }

  /**
   * Orders milestones by day, ascending. For example, day 7 against day 30 gives -1, so day 7
   * sorts first; equal days give 0, and Collections.sort keeps their existing order.
   */
  private static int compareMilestones(MileStoneModel milestone1, MileStoneModel milestone2) {
    return milestone1.getMilestoneDay() > milestone2.getMilestoneDay() ? 1
        : milestone1.getMilestoneDay() < milestone2.getMilestoneDay() ? -1 : 0;
  }

  /**
   * Id of the first site the study lists; "" when there is no study or it has no sites.
   */
  private String getFirstSiteId() {
    StudyModel studyModel = getStudy();
    if (studyModel != null && studyModel.getSitesInfo() != null
        && !studyModel.getSitesInfo().isEmpty()) {
      return studyModel.getSitesInfo().get(0).id;
    }
    return "";
  }

  /** The request codes of the alarms set for the participant's notifications. */
  public List<Integer> getScheduledAlarms() {
    return scheduledAlarms;
  }

  /** Reads the stored session again, e.g. at start or after it was renewed elsewhere. */
  public void reloadSession() {
    participant = new Participant();
  }

  String getRefreshToken() {
    return participant.getRefreshToken();
  }

  public void setTeleHealthAppointmentStatus(TeleHealthAppointmentStatusResponse appointmentStatus) {
    teleHealthAppointmentStatus = appointmentStatus;
  }

  DateTime getTokenRenewSchedule() {
    return participant.getRenewTokenSchedule();
  }

  public void setTeleHealthSlots(TeleHealthAvailableSlots teleHealthSlots) {
    this.teleHealthSlots = teleHealthSlots;
  }

  public int getDataRetentionDays() {
    // 365 days when the extended retention preference is set, otherwise 90.
    return PreferenceStore.get(PreferenceKeys.EXTENDED_DATA_RETENTION) ? 365 : 90;
  }

  public void setTimeTravelEnabled(boolean isTimeTravelEnabled) {
    timeTravelEnabled = isTimeTravelEnabled;
  }

  /**
   * Prefers the site id from the latest entry of the stored site info. It falls back to the
   * study's first site when no site info is stored or it has no latest entry.
   */
  public String getSiteId() {
    SiteInfo siteInfo = PreferenceStore.getOrDefault(PreferenceKeys.SITE_INFO, null);
    if (siteInfo != null) {
      SiteInfo.SiteMeta siteMeta = siteInfo.getLatestSiteInfo();
      return siteMeta != null ? siteMeta.getSiteId() : getFirstSiteId();
    }
    return getFirstSiteId();
  }

  public boolean isTelehealthEnabled() {
    return telehealthEnabled;
  }

  /**
   * Always the study's first site, not the stored site info, so the site named here can differ
   * from the one getSiteId returns.
   */
  public String getSiteName() {
    StudyModel studyModel = getStudy();
    if (studyModel != null && studyModel.getSitesInfo() != null
        && !studyModel.getSitesInfo().isEmpty()) {
      return studyModel.getSitesInfo().get(0).name;
    }
    return "";
  }

  /**
   * Asks Applanga to update the study-named group and "COMMON" together with the given groups. The
   * callback only logs, and it logs the same message whether or not success is true.
   */
  public void syncTranslationGroups(List<String> translationGroups) {
    List<String> groups = new ArrayList<>();
    groups.add(study.getName());
    groups.add("COMMON");
    Applanga.update(groups, translationGroups, new ApplangaCallback() {
      @Override public void onLocalizeFinished(boolean success) {
        AppLogger.info("APP_LANAGA", "Group sync complete for Study" + study.getName());
      }
    });
  }

  public long getStartDate() {
    return participant.getStartDate();
  }

  public DateTime getStartOfDay() {
    // Joda truncates the start timestamp to midnight in the default time zone.
    return new DateTime(getStartDate()).withTimeAtStartOfDay();
  }

  public StudyModel getStudy() {
    return this.study;
  }

  public int getDaysSinceStart() {
    return DateUtils.getDays(getStartDate(), System.currentTimeMillis());
  }

  public TargetLesionModel getTargetLesion() {
    return targetLesion;
  }

  public SchedulesAndTasksModel.TaskScheduleModel getTaskSchedule(String taskId) {
    return taskSchedules.get(taskId);
  }

  public Map<String, ActivityOpenHelperModel> getActivityHelpers() {
    if (activityHelpers == null) {
      activityHelpers = new HashMap<>();
    }
    return activityHelpers;
  }

  public List<SchedulesAndTasksModel.TaskScheduleModel> getTaskScheduleList() {
    if (getTaskSchedules() != null) {
      // Copies the map's values into a new list, so changing the list leaves the map alone. The
      // order is the HashMap's iteration order, which is not sorted.
      return Collections.list(Collections.enumeration(getTaskSchedules().values()));
    }
    return Collections.emptyList();
  }

  public Map<String, SchedulesAndTasksModel.TaskScheduleModel> getTaskSchedules() {
    return taskSchedules;
  }

  public TeleHealthAppointmentStatusResponse getTeleHealthAppointmentStatus() {
    return teleHealthAppointmentStatus;
  }

  public TeleHealthAvailableSlots getTeleHealthAvailableSlots() {
    return teleHealthSlots;
  }

  public boolean isActivityAllowed() {
    return activityAllowed;
  }

  public boolean isDanishESignature() {
    // Needs both the study's e-signature flag and the stored ISO alpha-3 country code for Denmark.
    // With no code stored the value is "", so the result is false.
    return study.isESignature() && getCountryIsoCode().equals("DNK");
  }

  public boolean hasPendingToken() {
    return !TextUtils.isEmpty(pendingToken);
  }

  public boolean isParticipantActive() {
    return participant.isActive();
  }

  public boolean isConsented() {
    return consented;
  }

  /**
   * When an invitation response exists, only its method decides; the profile is consulted only
   * when there is none. Both branches also need the "ByInvitation" onboard type. For example, an
   * invitation saying "email" with a profile saying "phone" gives false.
   */
  public Boolean isPhoneVerificationRequired() {
    StudyModel studyModel = getStudy();
    return (getInvitationResponse() != null
        && getInvitationResponse().verificationMethod != null && getInvitationResponse().verificationMethod.equals("phone")
        && studyModel.getOnBoardType().equalsIgnoreCase("ByInvitation")) ||
        (getInvitationResponse() == null && getProfile() != null
            && getProfile().verificationMethod != null && getProfile().verificationMethod.equals("phone")
            && studyModel.getOnBoardType().equalsIgnoreCase("ByInvitation"));
  }

  public Boolean isProfilePhoneVerified(Profile profile) {
    return (profile != null && profile.verificationMethod != null
        && profile.verificationMethod.equals("phone"));
  }

  public Boolean isStudyVerificationMobile() {
    String verificationMethod = getStudyVerificationMethod();
    AppLogger.debug("verificationMethodStudy", "isStudyVerificationMethodMobile: " + verificationMethod);
    // "phone" and "both" count as mobile; "email", "" and any other value do not.
    switch (verificationMethod) {
      case "email":
        return false;
      case "phone":
        return true;
      case "both":
        return true;
      default:
        return false;
    }
  }

  public boolean wasUpdated() {
    return wasUpdated;
  }

  public boolean isTimeTravelAllowed() {
    return study.isTimetravelAllowed();
  }

  public boolean isTimeTravelEnabled() {
    return timeTravelEnabled;
  }

  public void setTargetLesionLocalPath(String localPath) {
    if (targetLesion == null) targetLesion = new TargetLesionModel();
    targetLesion.localPath = localPath;
  }

  public ConsentBody getConsentBody() {
    return PreferenceStore.get(PreferenceKeys.CONSENT_BODY);
  }

  public void setTargetLesionS3Path(String s3Path) {
    if (targetLesion == null) targetLesion = new TargetLesionModel();
    targetLesion.s3Path = s3Path;
  }

  public MultiConsentBody getMultiConsentBody() {
    return PreferenceStore.get(PreferenceKeys.MULTI_CONSENT_BODY);
  }

  public String getAccessToken() {
    return participant.getAccessToken();
  }

  public Profile getProfile() {
    return MainApp.profileRepository.getProfile();
  }

  public void fetchTaskSchedules(Context context) {
    Map<String, SchedulesAndTasksModel.TaskScheduleModel> taskSchedulesMap = new HashMap<>();
    SubscriptionHelper.track(MainApp.getTaskScheduleHelper(context).getTaskSchedulesGroupByTaskId()
        .compose(SingleUtils.applyDefault())
        .subscribe(taskScheduleList -> loadTaskSchedules(taskSchedulesMap, taskScheduleList)));
  }

  public SessionInfo getSession() {
    return participant.getSession();
  }

  public TaskResult getTaskResult() {
    return taskResult;
  }

  public String getTimeZoneOffset() {
    // The offset of the device's default zone at this instant, so the text changes when daylight
    // saving starts or ends.
    DateFormat df = new SimpleDateFormat("ZZZZZ", Locale.getDefault());
    return df.format(System.currentTimeMillis());
  }

  public List<CountryCode> getCountryCodes(Context context) {
    // Unchecked cast of the resource manager's result; a null result becomes an empty list.
    List<CountryCode> countryCodes =
        (List<CountryCode>) MainApp.resourceManager.getCountryCodes().create(context);
    return countryCodes != null ? countryCodes : Collections.emptyList();
  }

  public String getFormattedDate() {
    // The time-travel date is used only when the UAT flag is on and a travel date is stored; in
    // every other case the current time is formatted.
    return PreferenceStore.get(PreferenceKeys.UAT_TIME_TRAVEL) ?
        (PreferenceStore.get(PreferenceKeys.TIME_TRAVEL_DATE) != null ?
            FormatHelper.DEFAULT_FORMAT.format(DateUtils.getUATTimeTravelDateAndTimeCombination())
            :
            FormatHelper.DEFAULT_FORMAT.format(new Date()))
        : FormatHelper.DEFAULT_FORMAT.format(new Date());
  }

  public String getCountryIsoCode() {
    // Read from the "countryIsoCode" preference, with "" when it is unset.
    return PreferenceStore.getPreferences(true).getString("countryIsoCode", "");
  }

  public void setConsentBody(ConsentBody body) {
    // Null is ignored, so a stored body cannot be cleared through this setter; the same holds for
    // setMultiConsentBody.
    if (body != null) {
      PreferenceStore.put(PreferenceKeys.CONSENT_BODY, body);
    }
  }

  public void setMultiConsentBody(MultiConsentBody body) {
    if (body != null) {
      PreferenceStore.put(PreferenceKeys.MULTI_CONSENT_BODY, body);
    }
  }

  public boolean isReviewPending() {
    return reviewPending;
  }

  public void updateProfile(Profile profile) {
    // A null profile is neither saved nor announced. Otherwise subscribers get the message event
    // only after the repository save.
    if (profile != null) {
      MainApp.profileRepository.saveProfile(profile);
      EventBus.getDefault().post(new MessageEvent("Profile updated."));
    }
  }

  public boolean isResendPending() {
    return resendPending;
  }

  public void saveSession(SessionInfo session) {
    this.participant.saveSession(session);
  }

  public List<String> getRecentStudyIds() {
    return MainApp.participantStatusRepo.getTaskResourceIds();
  }

  public void setTaskResult(TaskResult taskResult) {
    this.taskResult = taskResult;
  }

  public List<String> getRecentStudyNames() {
    return MainApp.participantStatusRepo.getCustomNotificationResourceIds();
  }

  public void setReviewPending(boolean reviewPending) {
    this.reviewPending = reviewPending;
  }

  public String getVerificationCode() {
    return verificationCode;
  }

  public void setResendPending(boolean resendPending) {
    this.resendPending = resendPending;
  }

  public InpersonSiteAddress getInpersonSiteAddress() {
    return inpersonSiteAddress;
  }

  public void setVerificationCode(String verificationCode) {
    this.verificationCode = verificationCode;
  }

  public InvitationResponse getInvitationResponse() {
    return invitationResponse;
  }

  public void setInpersonSiteAddress(InpersonSiteAddress address) {
    this.inpersonSiteAddress = address;
  }

  public String getSupportEmail() {
    return supportEmail;
  }

  public void setInvitationResponse(InvitationResponse invitationResponse) {
    this.invitationResponse = invitationResponse;
  }

  public List<MileStoneModel> getMilestones() {
    // The study's own list is filtered and sorted in place, and the method then returns that same
    // list from getStudy(). Repeated calls therefore return the already trimmed, sorted list.
    List<MileStoneModel> milestones = study.getMilestonesList();
    if (milestones != null && milestones.size() > 0) {
      for (Iterator<MileStoneModel> i = milestones.iterator(); i.hasNext(); ) {
        MileStoneModel milestone = i.next();
        // A null doNotShowTimeline flag keeps the milestone; only an explicit true removes it.
        if (milestone.getDoNotShowTimeline() != null && milestone.getDoNotShowTimeline()) {
          i.remove();
        }
      }
      Collections.sort(milestones, StudyManager::compareMilestones);
    }
    return getStudy().getMilestonesList();
  }

  public void setSupportEmail(String supportEmail) {
    this.supportEmail = supportEmail;
  }

  public String getPendingToken() {
    return pendingToken;
  }

  public void setPendingToken(String pendingToken) {
    this.pendingToken = pendingToken;
  }

  public Participant getParticipant() {
    return participant;
  }

  public void setConsented(boolean consented) {
    this.consented = consented;
  }

  public String getParticipantFirstName() {
    Profile profile = getProfile();
    // Falls back to the last name when the first name is empty. Gives "" when there is no profile
    // or no participant meta.
    return profile != null && profile.getParticipantMeta() != null ?
        (TextUtils.isEmpty(
            profile.getParticipantMeta().firstName) ? profile.getParticipantMeta().lastName
            : profile.getParticipantMeta().firstName)
        : "";
  }

  /**
   * Reads the stored values, adds the pair, and writes the whole object back. It starts a new
   * StoredValues when none is stored yet.
   */
  public void putStoredValue(String key, String value) {
    StoredValues values = PreferenceStore.get(PreferenceKeys.STORED_VALUES);
    if (values != null) {
      values.put(key, value);
    } else {
      values = new StoredValues();
      values.put(key, value);
    }
    PreferenceStore.put(PreferenceKeys.STORED_VALUES, values);
  }

  public String getParticipantStatus() {
    return participant.getStatus();
  }

  public void setWasUpdated(boolean value) {
    this.wasUpdated = value;
  }

  public String getParticipantPid() {
    // The participant's own pid wins. The invitation's pid is used only when that one is empty and
    // an invitation exists; otherwise the empty or null pid is returned as is.
    String pid = participant.getPid();
    return TextUtils.isEmpty(pid) && getInvitationResponse() != null ?
        getInvitationResponse().pid : pid;
  }

  public void setActivityHelpers(
      Map<String, ActivityOpenHelperModel> activityHelpers) {
    this.activityHelpers = activityHelpers;
  }

  public String getPid() {
    // Unlike getParticipantPid, this reads only the invitation, and gives null without one.
    return getInvitationResponse() != null ? getInvitationResponse().pid : null;
  }

  public void setTaskSchedules(
      Map<String, SchedulesAndTasksModel.TaskScheduleModel> taskSchedules) {
    this.taskSchedules = taskSchedules;
  }

  /** The cultures of the study's languages, as the language configuration lists them. */
  private List<String> languageCultures = new ArrayList<>();

  public void setLanguageCultures(List<String> languageCultures) {
    this.languageCultures = languageCultures;
  }

  public List<String> getLanguageCultures() {
    return languageCultures;
  }

  /** What a study version switch carries over: the participant's stored session. */
  public SessionInfo getStudyData() {
    return getSession();
  }

  /**
   * After a study version switch: the resources are read from the new version and the
   * participant's session is kept under it; the callback gets true once done.
   */
  public void restoreStudyVersion(String studyVersion, SessionInfo studyData, callbacks.ResultCallback<Boolean> callback) {
    // The static version is set before the session is saved, so resource reads made after this use
    // the new version. A null studyData keeps the current session, and the callback always gets
    // true.
    org.talberia.backbone.ResourcePathManager.studyVersion = studyVersion;
    if (studyData != null) {
      saveSession(studyData);
    }
    callback.onResult(true);
  }

  /** The participant's surveys (task schedules) are read again for the new study version. */
  public void restoreSurveyData(String userId, String studyVersion) {
    // Starts a new asynchronous fetch with the application context. Its fresh map replaces the
    // current schedules once it delivers.
    fetchTaskSchedules(MainApp.appContext);
  }

  /**
   * Keeps the task a notification names as the pending token: the activities tab opens it once
   * the task is in its list. A null id leaves none pending.
   */
  public void openTask(String taskId) {
    // Overwrites any earlier pending token; hasPendingToken then reports true for any non-empty
    // id.
    pendingToken = taskId;
  }
}
