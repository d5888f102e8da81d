/*
 * Singleton SQLiteOpenHelper for the app's one database file. At construction it builds one DAO
 * per table, each given this helper, and keeps them all in a fixed list. That list drives table
 * creation on first open, dropping and recreating every table when the version changes, and
 * emptying all of them. Callers reach a table through its matching getter instead of building DAOs
 * themselves.
 */
package com.thread.TURBO.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.thread.TURBO.task_schedule.TaskScheduleDBHelper;

import java.util.Arrays;
import java.util.List;

import dao.BaseDao;
import dao.NormalNotificationDao;
import dao.SiteTeamVisitAppointmentDao;
import dao.SiteTeamVisitNotificationDao;
import dao.TaskAdherenceDao;
import dao.TaskNotificationDao;
import dao.TelehealthAppointmentDao;
import dao.UploadRequestDao;
import dao.VisitContactDetailsDao;

/**
 * The app's local SQLite database: one table per DAO. Created once; the helpers take their DAO
 * from here.
 */
public class AppDatabase extends SQLiteOpenHelper {
    /**
     * Process-wide instance, created lazily by getInstance and never replaced afterwards.
     */
    private static AppDatabase instance;

    private final TaskAdherenceDao taskAdherenceDao = new TaskAdherenceDao(this);
    private final TaskNotificationDao taskNotificationDao = new TaskNotificationDao(this);
    private final NormalNotificationDao normalNotificationDao = new NormalNotificationDao(this);
    private final SiteTeamVisitAppointmentDao siteTeamVisitAppointmentDao = new SiteTeamVisitAppointmentDao(this);
    private final SiteTeamVisitNotificationDao siteTeamVisitNotificationDao = new SiteTeamVisitNotificationDao(this);
    private final UploadRequestDao uploadRequestDao = new UploadRequestDao(this);
    private final TelehealthAppointmentDao telehealthAppointmentDao = new TelehealthAppointmentDao(this);
    private final VisitContactDetailsDao visitContactDetailsDao = new VisitContactDetailsDao(this);
    private final TaskScheduleDBHelper taskScheduleDBHelper = new TaskScheduleDBHelper(this);
    /**
     * The order of this list is the order in which tables are created, dropped and cleared; a DAO
     * left out of it gets no table from onCreate.
     */
    private final List<BaseDao<?>> tables = Arrays.asList(taskAdherenceDao, taskNotificationDao, normalNotificationDao,
            siteTeamVisitAppointmentDao, siteTeamVisitNotificationDao, uploadRequestDao, telehealthAppointmentDao,
            visitContactDetailsDao, taskScheduleDBHelper);

    private AppDatabase(Context context) {
        // Database file name and schema version 1; a higher version passed here makes
        // SQLiteOpenHelper call onUpgrade, which discards all stored rows.
        super(context, "turbo.db", null, 1);
    }

    /**
     * Synchronized so that two threads calling at the same time cannot build two helpers; the
     * application context is stored, so the static field holds no Activity.
     */
    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AppDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Called only when the database file does not yet exist; each DAO supplies its own CREATE
        // statement.
        for (BaseDao<?> dao : tables) {
            db.execSQL(dao.createSql());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table is dropped and then recreated through onCreate, so an upgrade loses all
        // stored data instead of migrating it.
        for (BaseDao<?> dao : tables) {
            db.execSQL("DROP TABLE IF EXISTS " + dao.table);
        }
        onCreate(db);
    }

    public TaskAdherenceDao taskAdherenceDao() {
        return taskAdherenceDao;
    }

    public TaskNotificationDao taskNotificationDao() {
        return taskNotificationDao;
    }

    public NormalNotificationDao normalNotificationDao() {
        return normalNotificationDao;
    }

    public SiteTeamVisitAppointmentDao siteTeamVisitAppointmentDao() {
        return siteTeamVisitAppointmentDao;
    }

    public SiteTeamVisitNotificationDao siteTeamVisitNotificationDao() {
        return siteTeamVisitNotificationDao;
    }

    public UploadRequestDao uploadRequestDao() {
        return uploadRequestDao;
    }

    public TelehealthAppointmentDao telehealthAppointmentDao() {
        return telehealthAppointmentDao;
    }

    public VisitContactDetailsDao visitContactDetailsDao() {
        return visitContactDetailsDao;
    }

    /** The task schedule table (the schedule store). */
    public TaskScheduleDBHelper taskScheduleDBHelper() {
        return taskScheduleDBHelper;
    }

    /**
     * Empties only the site-team visit appointment table and leaves the others untouched.
     */
    public void clearSiteTeamVisitAppointments() {
        siteTeamVisitAppointmentDao.clear();
    }

    /** Empties every table, e.g. when the participant's data is wiped. */
    public void clearAllTables() {
        for (BaseDao<?> dao : tables) {
            dao.clear();
        }
    }
}
