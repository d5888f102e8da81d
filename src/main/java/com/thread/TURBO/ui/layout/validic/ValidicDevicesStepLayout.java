/*
 * Lists the health apps and devices a participant can connect or disconnect, and tracks whether
 * anything changed. initialize calls setupViews, which resets the change tracking and loads the
 * participant's info from a session. That info supplies a marketplace URL; the JSON fetched from
 * it is parsed, filtered against the locally bundled app list and shown through an adapter.
 * Connecting opens the provider's page in an embedded WebView. Leaving that page by the sync URL
 * or by back removes the WebView and fetches the list again. Disconnecting asks for confirmation,
 * sends the request and refreshes the list on success. The deviceChanged flag and the
 * connectionEvents log decide the Done action and the shared connected flag.
 */
package com.thread.TURBO.ui.layout.validic;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import prefs.PreferenceKeys;
import prefs.PreferenceStore;

import com.applanga.android.Applanga;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.bridge.SessionInfo;
import com.thread.TURBO.model.validic.ValidicInfo;
import com.thread.TURBO.model.validic.ValidicLocalApp;
import com.thread.TURBO.model.validic.ValidicLocalAppsList;
import com.thread.TURBO.model.validic.ValidicMarketplaceApp;
import com.thread.TURBO.utils.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.logging.AppLogger;
import app.logging.LogTags;

import org.talberia.backbone.DataResponse;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.ui.views.SubmitBar;
import org.talberia.backbone.utils.TextUtils;

import adapters.ValidicAppAdapter;

import subscriptions.SubscriptionHelper;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class ValidicDevicesStepLayout extends RelativeLayout implements StepLayout, ValidicAppAdapter.AppActionListener {

    private ValidicDevicesStep step;
    private StepResult result;
    private StepCallbacks callbacks;
    private ListView listView;
    /**
     * Stays null until the info response parses; its marketplace URL is reused for every later
     * refresh of the list.
     */
    private ValidicInfo validicInfo;
    /**
     * Holds a fresh instance for each connect; it is only visible while a provider page is open,
     * and it stays non-null after it is destroyed.
     */
    private WebView webView;
    private AlertDialog dialog;
    private View progressView;
    /**
     * Set on any connect, and on a disconnect once it is confirmed, so Done moves forward without
     * a result; setupViews resets it to false.
     */
    private boolean deviceChanged;
    /**
     * Ordered log of "connected" and "disconnected" entries; each successful marketplace parse
     * reads it to set the shared connected flag.
     */
    private ArrayList<String> connectionEvents;

    public ValidicDevicesStepLayout(Context context) {
        super(context);
    }

    public ValidicDevicesStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ValidicDevicesStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = (ValidicDevicesStep) step;

        if (result == null) {
            result = new StepResult(step);
        }

        this.result = result;
        setupViews();
    }

    @Override
    public boolean isBackEventConsumed() {
        // While a provider page is showing, back only closes that page and counts as consumed; it
        // does not leave the step.
        if (webView != null && webView.getVisibility() == VISIBLE) {
            return exitWebView();
        }

        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onConnect(String url) {
        // The change is recorded as soon as the page is opened, before anything loads, so a later
        // Done moves forward even if the user only backs out.
        deviceChanged = true;
        MainApp.dataProvider.setValidicChanged(true);
        connectionEvents.add("connected");
        openWebView(url);
    }

    @Override
    public void onDisconnect(String connectionId, String name) {
        showDisconnectDialog(
                Applanga.getString(getResources(), R.string.disconnet_device, name),
                connectionId,
                name);
    }

    private void setupViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_validic_step, this, true);

        listView = findViewById(R.id.list);
        SubmitBar bar = findViewById(R.id.submit_bar);
        bar.setPositiveTitle(R.string.done);
        bar.getNegativeActionView().setVisibility(View.GONE);
        // Only the positive action is used here; the negative view is hidden above.
        bar.setPositiveAction(v -> onSubmitClicked(v));

        progressView = findViewById(R.id.progress);
        // Both the local and the shared change flags start false on every initialize.
        // connectionEvents must exist before onConnect or parseMarketplaceApps touch it.
        deviceChanged = false;
        MainApp.dataProvider.setValidicChanged(false);
        connectionEvents = new ArrayList<>();

        // Runs after progressView is looked up, because the fetch shows the spinner straight away.
        getValidicInfo();
        setFilterTouchesWhenObscured(true);
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void openWebView(String url) {
        webView = new WebView(getContext());
        // Removal is asynchronous and its callback only logs, so the page may start loading before
        // the cookies are gone.
        clearCookies();
        setUserAgent(webView);

        FrameLayout container = findViewById(R.id.container);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);

        container.addView(webView);

        // Routes every link through ValidicWebViewClient, so navigation stays inside this view and
        // the sync URL can be caught.
        webView.setWebViewClient(new ValidicWebViewClient());
        webView.setVisibility(VISIBLE);
        WebSettings settings = webView.getSettings();
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(url);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    private void clearCookies() {
        CookieManager.getInstance().removeAllCookies(value -> onCookiesCleared(value));
    }

    private void setUserAgent(WebView webView) {
        // The platform's http.agent property is used when it is set; otherwise a fixed mobile
        // browser string is applied, so the page always gets a non-empty user agent.
        String userAgentString = System.getProperty("http.agent");
        if (TextUtils.isEmpty(userAgentString)) {
            userAgentString = "Mozilla/5.0 (Linux; Android 4.4.4; One Build/KTU84L.H4) "
                    + "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/36.0.1985.135 Mobile Safari/537.36";
        }
        webView.getSettings().setUserAgentString(userAgentString);
    }

    private static void onCookiesCleared(Boolean aBoolean) {
        AppLogger.info(LogTags.DEFAULT, "All cookies cleared");
    }

    private class ValidicWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A prefix match against the localized sync URL marks the end of the connect flow and
            // closes the page instead of loading it.
            if (url.startsWith(Applanga.getString(getResources(), R.string.url_sync_my_device))) {
                return exitWebView();
            }
            // Any other URL is loaded in this same view, and returning true stops the system from
            // opening it elsewhere.
            view.loadUrl(url);
            return true;
        }
    }

    private boolean exitWebView() {
        // The WebView is hidden, removed and destroyed, then the marketplace list is fetched again so
        // connection changes show up. webView must not be null here.
        webView.setVisibility(GONE);
        ((FrameLayout) findViewById(R.id.container)).removeView(webView);
        webView.destroy();
        if (validicInfo != null && !TextUtils.isEmpty(validicInfo.getMarketPlaceUrl())) {
            fetchMarketplaceInfo(validicInfo.getMarketPlaceUrl());
        }
        // True tells isBackEventConsumed and shouldOverrideUrlLoading that the event has been
        // handled.
        return true;
    }

    private void disconnectDevice(String connectionId, String providerId) {
        // The local and shared flags change before the request result is known, so the shared
        // connected flag reads false here even if the request later fails.
        deviceChanged = true;
        connectionEvents.add("disconnected");
        MainApp.dataProvider.setValidicConnected(false);
        MainApp.dataProvider.setValidicChanged(true);
        progressView.setVisibility(VISIBLE);
        // The request runs on the IO scheduler and its result comes back on the main thread. On
        // error the spinner is hidden before the exception is logged; on success
        // onDisconnectResponse hides it.
        SubscriptionHelper.add(
                MainApp.dataProvider.disconnectValidic(connectionId).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(response -> onDisconnectResponse(response), e -> { progressView.setVisibility(GONE); logDisconnectError(e); })
        );
    }

    private void onSubmitClicked(Object view) {
        saveStepResult();
    }

    /**
     * There are three outcomes. If any device changed, the step moves forward with no result. If
     * nothing changed in the profile flow, it moves forward with the result set to TRUE. If
     * nothing changed outside the profile flow, it moves backward with no result.
     */
    protected void saveStepResult() {
        if (deviceChanged) {
            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, null);
        } else if (step.isProfileFlow()) {
            result.setResult(Boolean.TRUE);
            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
        } else {
            callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        }
    }

    private void showDisconnectDialog(String message, String connectionId, String providerId) {
        // Any earlier dialog is closed first, so the dialog field only ever refers to the one
        // being shown.
        dismissDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        Applanga.setMessage(builder,message);

        // Not cancelable, so only OK or Cancel can close the dialog and back presses do not
        // dismiss it.
        builder.setCancelable(false);
        Applanga.setPositiveButton(builder,Applanga.getString(getContext(), R.string.label_ok),
                (dialog,which)->{onDisconnectConfirmed(connectionId,providerId,dialog,which);});
        Applanga.setNegativeButton(builder,Applanga.getString(getContext(), R.string.label_cancel),
                (dialog,which)->{onDisconnectCancelled(dialog,which);});
        dialog = builder.create();
        dialog.show();
    }

    private void onDisconnectConfirmed(String connectionId, String providerId, DialogInterface dialog, int which) {
        disconnectDevice(connectionId, providerId);
    }
    private void onDisconnectCancelled(DialogInterface dialog, int which) {
        dismissDialog();
    }

    private void parseMarketplaceApps(String marketplaceJson) {
        if (!TextUtils.isEmpty(marketplaceJson)) {
            // The TypeToken captures the generic List type, so Gson builds ValidicMarketplaceApp
            // elements instead of untyped maps.
            Type requesterType = new TypeToken<List<ValidicMarketplaceApp>>() {
            }.getType();

            Gson gson = new Gson();
            List<ValidicMarketplaceApp> devices = gson.fromJson(marketplaceJson, requesterType);
            devices = filterInstalledApps(devices);
            ValidicAppAdapter validicAppAdapter = new ValidicAppAdapter(getContext(), devices);
            // With this class as listener, the adapter's actions come back through onConnect and
            // onDisconnect.
            validicAppAdapter.setListener(this);
            listView.setAdapter(validicAppAdapter);
            // The shared flag ends up true if any event is "connected"; every event before the
            // first "connected" sets it to false. For ["disconnected","connected"] the first pass
            // sets false and the second sets true and breaks. For ["disconnected"] the flag stays
            // false, and with no events it is left unchanged.
            if ((connectionEvents != null) && (connectionEvents.size() > 0)) {                int i=0;
                while (i < connectionEvents.size()) {
                    if (connectionEvents.get(i).equalsIgnoreCase("connected")) {
                        MainApp.dataProvider.setValidicConnected(true);
                        break;
                    } else {
                        MainApp.dataProvider.setValidicConnected(false);
                    }
                    i++;
                }
            }
        } else {
            AppLogger.info(LogTags.DEFAULT, "Validic JSON is null or empty");
        }
    }

    private List<ValidicMarketplaceApp> filterInstalledApps(List<ValidicMarketplaceApp> validicMarketplaceAppList) {
        List<ValidicMarketplaceApp> installedApps = new ArrayList<>();
        // The bundled list of supported apps is rebuilt from the resource manager on each filter
        // call.
        ValidicLocalAppsList validicLocalApps = (ValidicLocalAppsList) MainApp.resourceManager.getValidicApps().create(getContext());

        for (int valMarketPlaceApps = 0; valMarketPlaceApps < validicMarketplaceAppList.size(); valMarketPlaceApps++) {
            for (int valLocalApps = 0; valLocalApps < validicLocalApps.size(); valLocalApps++) {
                // A marketplace app is kept when its type equals some local app's appName, and the
                // break adds it at most once. For marketplace types [A, B, C] and local names [C,
                // A], the result is [A, C], keeping marketplace order. An empty local list gives
                // an empty result.
                if (validicMarketplaceAppList.get(valMarketPlaceApps).type.equals(((ValidicLocalApp) validicLocalApps.get(valLocalApps)).appName)) {
                    installedApps.add(validicMarketplaceAppList.get(valMarketPlaceApps));
                    break;
                }
            }
        }
        return installedApps;
    }

    private void getValidicInfo() {
        SessionInfo sessionInfo;
        // The profile flow reads the saved user session from preferences; otherwise the study
        // manager's current session is used.
        if (step.isProfileFlow()) {
            sessionInfo = PreferenceStore.getObject(PreferenceKeys.USER_SESSION, null);
        } else {
            sessionInfo = MainApp.studyManager.getSession();
        }

        // With no session nothing is fetched and the spinner is never shown, so the list stays
        // empty.
        if (sessionInfo == null) {
            AppLogger.warn(LogTags.DEFAULT, "Session not available while launching the Validic devices screen");
            return;
        }

        progressView.setVisibility(VISIBLE);
        SubscriptionHelper.add(
                MainApp.dataProvider.getValidicInfo(sessionInfo).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(response -> onValidicInfoResponse(response), e -> { progressView.setVisibility(GONE); logValidicInfoError(e); })
        );
    }

    private void fetchMarketplaceInfo(String url) {
        progressView.setVisibility(VISIBLE);
        SubscriptionHelper.add(
                MainApp.dataProvider.getMarketplaceApps(url).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(response -> onMarketplaceResponse(response), e -> { progressView.setVisibility(GONE); logMarketplaceError(e); })
        );
    }

    private void onDisconnectResponse(DataResponse response) throws Exception {
        progressView.setVisibility(GONE);
        if (response.isSuccess()) {
            // On success the list is fetched again, so the disconnected device's state shows up.
            if (validicInfo != null && !TextUtils.isEmpty(validicInfo.getMarketPlaceUrl())) {
                fetchMarketplaceInfo(validicInfo.getMarketPlaceUrl());
            }
            AppLogger.info(LogTags.VALIDIC, "Successfully disconnected from Validic apps");
        } else {
            AppLogger.error(LogTags.VALIDIC, "Status code : %s, %s", response.getStatusCode(), response.getMessage());
        }
    }

    private static void logDisconnectError(Throwable e) throws Exception {
        AppLogger.exception(LogTags.VALIDIC, e, "Validic disconnect exception");
    }

    private void onMarketplaceResponse(DataResponse response) throws Exception {
        progressView.setVisibility(GONE);
        if (response.isSuccess()) {
            parseMarketplaceApps(response.getMessage());
            AppLogger.info(LogTags.VALIDIC, "Received validic information of participant successfully.");
        } else {
            AppLogger.error(LogTags.VALIDIC, "Status code : %s, %s", response.getStatusCode(), response.getMessage());
        }
    }

    private static void logMarketplaceError(Throwable e) throws Exception {
        AppLogger.exception(LogTags.VALIDIC, e, "Get Validic info exception");
    }

    private void onValidicInfoResponse(DataResponse response) throws Exception {
        progressView.setVisibility(GONE);
        if (response.isSuccess()) {
            // If the body parses to null or has no marketplace URL, nothing more is loaded and the
            // list stays empty without an error message.
            validicInfo = new Gson().fromJson(response.getMessage(), ValidicInfo.class);
            if (validicInfo != null && !TextUtils.isEmpty(validicInfo.getMarketPlaceUrl())) {
                fetchMarketplaceInfo(validicInfo.getMarketPlaceUrl());
                AppLogger.info(LogTags.VALIDIC, "Received validic information of participant successfully.");
            }
        } else {
            // A non-success response shows the participant an alert as well as logging; the
            // marketplace and disconnect failures are only logged.
            Util.showAlertDialog(getContext(), Applanga.getString(getResources(), R.string.incorrect_validic_config));
            AppLogger.error(LogTags.VALIDIC, "Status code : %s, %s", response.getStatusCode(), response.getMessage());
        }
    }

    private static void logValidicInfoError(Throwable e) throws Exception {
        AppLogger.exception(LogTags.VALIDIC, e, "Get Validic info exception");
    }
}
