package com.thread.TURBO;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.WorkManager;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.thread.TURBO.bridge.SessionErrorReceiver;
import com.thread.TURBO.datasync.DataSyncWorkManager;
import com.thread.TURBO.ui.SplashActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.talberia.backbone.StorageAccess;

import okhttp3.mockwebserver.RecordedRequest;
import org.robolectric.shadows.ShadowSystemClock;
import org.talberia.backbone.ui.ViewTaskActivity;

import prefs.PreferenceStore;
import studyserver.StudyServer;
import util.SingletonHolder;

/**
 * The app as a participant reaches it: a new install (the process's static state reset), online,
 * pointed at the study server stand-in by the server setting a chosen country leaves; started from
 * the launcher the manifest declares, with each screen it opens followed as Android would (results
 * handed back to the screen that asked). {@link #signIn()} goes on from there as a new participant
 * does: country and language, the onboarding's phone + PIN sign-in, a new passcode, the home screen.
 */
public class ParticipantSupport extends ExternalResource {
    public static final String PHONE = "5550101";
    public static final String PIN = "2468";
    public static final String PASSCODE = "135790";

    public StudyServer server;
    public MainApp app;
    /** The screens open, the top one last. */
    public final List<Activity> screens = new ArrayList<>();
    private final Map<Activity, Activity> askedBy = new HashMap<>();
    private final Map<Activity, Integer> requestCodes = new HashMap<>();

    @Override
    protected void before() throws Exception {
        resetStatics();
        server = new StudyServer().start(0);
        app = ApplicationProvider.getApplicationContext();
        // MainApp.onCreate registered its session-error receiver on the LocalBroadcastManager the reset dropped.
        SessionErrorReceiver.register(app);
        // The content providers the manifest declares start with the app, as Android starts them.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        PreferenceStore.getPreferences(true).edit().putBoolean("country", true)
                .putString("countryBaseURL", server.url()).commit();
        MainApp.dataProvider.initApiClient();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        // The participant allows the camera and the microphone when asked; the phone has cameras and an id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        shadowOf((Application) app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        // The upload queue keeps the WorkManager of its process: a new process starts with this run's.
        Constructor<DataSyncWorkManager> queue = DataSyncWorkManager.class.getDeclaredConstructor(Context.class);
        queue.setAccessible(true);
        Field instance = SingletonHolder.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(DataSyncWorkManager.Companion, queue.newInstance(app));
    }

    @Override
    protected void after() {
        WorkManager.getInstance(app).cancelAllWork();
        RxJavaPlugins.reset();
        server.shutdown();
    }

    /** What a new install has: the app's static state as its classes start with it. */
    private static void resetStatics() throws Exception {
        // Set by MainApp.onCreate for this run, or given their value where their class declares them.
        List<String> keep = Arrays.asList("MainApp.appContext", "MainApp.instance", "MainApp.dataProvider",
                "MainApp.resourceManager", "MainApp.analytics", "MainApp.profileRepository", "MainApp.isTriggerDay0Activated",
                "ImageCaptureStepLayout.FILE_EXTENSION", "EventBus.TAG");
        for (String name : new String[] {"com.thread.TURBO.MainApp", "com.thread.TURBO.ui.SplashActivity",
                "com.thread.TURBO.ui.CountryAndLanguageSelectionActivity", "com.thread.TURBO.ui.MainActivity",
                "com.thread.TURBO.ui.fragment.tasks.TaskSchedulePresenter", "com.thread.TURBO.ui.fragment.tasks.TasksFragment",
                "com.thread.TURBO.data.db.AppDatabase", "org.talberia.backbone.StorageAccess", "org.talberia.backbone.ResourcePathManager",
                "org.talberia.backbone.ui.PinCodeActivity", "org.talberia.backbone.ui.ViewTaskActivity", "app.session.ConfigManager",
                "account.AccountRepository", "api.ApiClient", "api.LegacyApiClient", "com.thread.TURBO.bridge.LanguageCountryConfig",
                "com.thread.TURBO.ui.layout.imagecapturesurvey.ImageCaptureStepLayout", "com.thread.TURBO.task.SurveyTask",
                "com.thread.TURBO.task_schedule.TaskScheduleManager", "com.thread.TURBO.login.VerificationPhoneLayout",
                "com.thread.TURBO.login.RequestUsernameStepLayout", "com.thread.TURBO.login.SignInStepLayout",
                "com.thread.TURBO.bridge.ImageUploadService", "com.thread.widget.calendar.CalendarSelection", "study.StudyManager",
                "jd.CognitoHelper", "com.google.mlkit.common.sdkinternal.MlKitContext", "com.squareup.picasso.Picasso",
                "androidx.work.impl.WorkManagerImpl", "androidx.localbroadcastmanager.content.LocalBroadcastManager",
                "org.greenrobot.eventbus.EventBus"}) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)
                        || keep.contains(field.getDeclaringClass().getSimpleName() + "." + field.getName())) {
                    continue;
                }
                field.setAccessible(true);
                Class<?> type = field.getType();
                field.set(null, type == boolean.class ? (Object) false : type == int.class ? (Object) 0
                        : type == long.class ? (Object) 0L : type == double.class ? (Object) 0.0 : null);
            }
        }
        MainApp.storageAccess = StorageAccess.getInstance();
    }

    /** Starts the launcher activity and follows what it opens; the screen it settles on. */
    public Activity launch() throws Exception {
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0);
        open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, launchers.get(0).activityInfo.name), null, -1);
        return settle();
    }

    /** From the launcher of a new install to the home screen, signed in as P-1001 with a new passcode. */
    public Activity signIn() throws Exception {
        launch();
        toSignIn();
        signInWith(PHONE, PIN);
        enterPasscode(PASSCODE); // the new passcode
        enterPasscode(PASSCODE); // and again, to confirm it
        return resume();
    }

    /** Picks a country and a language on the country and language screen, as a participant taps them. */
    public void chooseCountryAndLanguage(String country, String language) throws Exception {
        click(R.id.country_container);
        RecyclerView countries = dialogView(R.id.country_list);
        countries.measure(0, 0);
        countries.layout(0, 0, 1000, 1000);
        for (int i = 0; i < countries.getAdapter().getItemCount(); i++) {
            View row = countries.findViewHolderForAdapterPosition(i).itemView;
            if (text(row).contains(country)) {
                row.performClick();
                break;
            }
        }
        settle();
        click(R.id.language_container);
        ListView languages = dialogView(R.id.language_list);
        for (int i = 0; i < languages.getAdapter().getCount(); i++) {
            View row = languages.getAdapter().getView(i, null, languages);
            if (text(row).contains(language)) {
                row.performClick();
                break;
            }
        }
        settle();
    }

    /** The passcode screen on top: the digits typed. */
    public void enterPasscode(String passcode) throws Exception {
        ((EditText) top().findViewById(org.talberia.backbone.R.id.pincode)).setText(passcode);
        settle();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T dialogView(int id) {
        FragmentActivity activity = (FragmentActivity) top();
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getView() != null && fragment.getView().findViewById(id) != null) {
                return (T) fragment.getView().findViewById(id);
            }
        }
        throw new AssertionError("no view " + app.getResources().getResourceEntryName(id) + " on " + top());
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i))).append(' ');
            }
        }
        return text.toString();
    }

    public Activity top() {
        return screens.get(screens.size() - 1);
    }

    /** The view with this id on the top screen (its dialogs' views included). */
    public <T extends View> T view(int id) {
        T view = top().findViewById(id);
        if (view == null && top() instanceof FragmentActivity) {
            return dialogView(id);
        }
        if (view == null) {
            throw new AssertionError("no view " + app.getResources().getResourceEntryName(id) + " on " + top());
        }
        return view;
    }

    public void click(int id) throws Exception {
        view(id).performClick();
        settle();
    }

    public void type(int id, String text) {
        ((EditText) view(id)).setText(text);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (a reply that arrives on another thread). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /**
     * Follows the screens the app opens and closes until none moves: a started activity is
     * created and shown on top; a finished one is closed and its result handed to the one that
     * asked for it. Returns the screen on top.
     */
    public Activity settle() throws Exception {
        for (int moves = 0; moves < 50; moves++) {
            idle();
            ShadowActivity.IntentForResult started = screens.isEmpty() ? null
                    : shadowOf(screens.get(0)).getNextStartedActivityForResult();
            if (started != null) {
                Activity caller = null;
                for (Activity activity : screens) {
                    caller = activity.isFinishing() ? caller : activity;
                }
                open(started.intent, caller, started.requestCode);
                continue;
            }
            Activity finished = null;
            for (Activity activity : screens) {
                finished = activity.isFinishing() ? activity : finished;
            }
            if (finished == null) {
                break;
            }
            close(finished);
        }
        return top();
    }

    private void open(Intent intent, Activity caller, int requestCode) throws Exception {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Activity activity : new ArrayList<>(screens)) {
                screens.remove(activity);
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        screens.add(activity);
        if (caller != null && requestCode >= 0) {
            askedBy.put(activity, caller);
            requestCodes.put(activity, requestCode);
        }
    }

    private void close(Activity activity) {
        screens.remove(activity);
        Activity caller = askedBy.remove(activity);
        Integer requestCode = requestCodes.remove(activity);
        if (caller != null && screens.contains(caller)) {
            shadowOf(caller).callOnActivityResult(requestCode, shadowOf(activity).getResultCode(),
                    shadowOf(activity).getResultIntent());
        }
    }

    /** The rows of the activities tab, laid out as on a phone's screen. */
    private RecyclerView taskList() {
        RecyclerView list = view(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 6000);
        return list;
    }

    /** The titles of the tasks the activities tab lists, in order. */
    public List<String> taskTitles() {
        List<String> titles = new ArrayList<>();
        RecyclerView list = taskList();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.task_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** The row of the task with this title on the activities tab. */
    public View taskRow(String title) {
        int index = taskTitles().indexOf(title);
        if (index < 0) {
            throw new AssertionError("no row " + title + " in " + taskTitles());
        }
        return taskList().getChildAt(index);
    }

    /** Taps the row of the task with this title on the activities tab; the screen it opens. */
    public Activity openTask(String title) throws Exception {
        taskRow(title).performClick();
        return settle();
    }

    /** A photo as the camera would save it: a skin-coloured frame with a red lesion. */
    public File photo(String name) throws Exception {
        File file = new File(app.getFilesDir(), "camera/" + name + ".jpeg");
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(230, 190, 170));
        Paint red = new Paint();
        red.setColor(Color.rgb(200, 40, 40));
        canvas.drawCircle(32, 24, 10, red);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The bodies the app sent to the stand-in with this method, on paths ending so. */
    public List<JsonObject> sent(String method, String pathEnd) {
        List<JsonObject> bodies = new ArrayList<>();
        for (RecordedRequest request : server.requests()) {
            if (method.equals(request.getMethod()) && request.getPath().split("\\?")[0].endsWith(pathEnd)) {
                bodies.add(JsonParser.parseString(request.getBody().clone().readUtf8()).getAsJsonObject());
            }
        }
        return bodies;
    }

    /** The results of this task the stand-in keeps for P-1001, oldest first, once this many have reached it. */
    public List<JsonObject> activityResults(String taskId, int count) throws InterruptedException {
        List<JsonObject> results = new ArrayList<>();
        waitFor(() -> {
            results.clear();
            JsonElement kept = server.kept("P-1001", "activities");
            for (JsonElement result : kept == null ? new JsonArray() : kept.getAsJsonArray()) {
                if (taskId.equals(result.getAsJsonObject().get("taskId").getAsString())) {
                    results.add(result.getAsJsonObject().getAsJsonObject("results"));
                }
            }
            return results.size() >= count;
        });
        return results;
    }

    /** The system starts this screen (a tapped notification's intent, say) and what it opens is followed. */
    public Activity start(Intent intent) throws Exception {
        open(intent, null, -1);
        return settle();
    }

    /** The screen on top comes to the front again, as Android resumes the one a closed screen uncovers; follows what it opens. */
    public Activity resume() throws Exception {
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(top());
        return settle();
    }

    /** The participant leaves the app (the screen on top pauses) and comes back after this long. */
    public Activity comeBackAfter(Duration away) throws Exception {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(top());
        ShadowSystemClock.advanceBy(away);
        return resume();
    }

    /** From the country and language screen to the onboarding's sign-in step (United States, English). */
    public Activity toSignIn() throws Exception {
        chooseCountryAndLanguage("United States", "English (United States)");
        click(R.id.nextBtn);
        click(R.id.confirmBtn);
        click(R.id.onboarding_sign_in);
        return top();
    }

    /** On the sign-in step: the phone number (+1) and PIN typed and sent; the screen once the server answered. */
    public Activity signInWith(String phone, String pin) throws Exception {
        type(R.id.et_country_code, "+1");
        type(R.id.et_phone_number, phone);
        type(R.id.et_pin_code, pin);
        Dialog shown = ShadowDialog.getLatestDialog();
        click(R.id.btn_sign_in);
        waitFor(() -> ShadowDialog.getLatestDialog() != shown || !(top() instanceof ViewTaskActivity) || top().isFinishing());
        return settle();
    }

    /** The message of the dialog shown last. */
    public static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The participant taps this button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog shown last. */
    public Activity answer(int button) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        return settle();
    }
}
