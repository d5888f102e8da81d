/*
 * Shows and edits the signed-in participant's profile, and runs the account actions reached from
 * that screen. onCreateView wraps the layout in a FrameLayout with a progress overlay and
 * registers for EventBus events. onViewCreated binds the views, attaches a ProfilePresenter and
 * calls bindProfile, which reads the registration config and fills the shared requiredFields and
 * genderOptions used later by validation and the gender picker. Edits to names, gender, custom
 * fields, phone numbers and SMS opt-ins go to the presenter or to MainApp.dataProvider through
 * RxJava; each request shows a progress dialog that its success or error handler hides. Sign-out,
 * sign-in and account switching come from clicks or EventBus events and pass through verifyAccount
 * before the presenter is called.
 */
package com.thread.TURBO.ui.fragment.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.biometric.BiometricManager;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import prefs.PreferenceKeys;
import prefs.PreferenceStore;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.applanga.android.Applanga;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.login.PhoneNumberFormatter;
import com.thread.TURBO.model.CohortResponse;
import com.thread.TURBO.model.CountryCode;
import com.thread.TURBO.model.OptInSMSModel;
import com.thread.TURBO.model.Profile;
import com.thread.TURBO.model.RegistrationModel;
import com.thread.TURBO.model.StudyModel;
import com.thread.TURBO.model.VerificationOptInSMSModel;
import com.thread.TURBO.model.validic.ValidicLocalAppsList;
import com.thread.TURBO.onboarding.OnboardingActivity;
import com.thread.TURBO.task.ValidicTask;
import com.thread.TURBO.ui.BaseFragment;
import com.thread.TURBO.ui.ChangePasswordActivity;
import com.thread.TURBO.ui.CountryAndLanguageSelectionActivity;
import com.thread.TURBO.ui.DisplaySelectedLanguageActivity;
import com.thread.TURBO.ui.DocumentsActivity;
import com.thread.TURBO.ui.LanguageConfirmationActivity;
import com.thread.TURBO.ui.MainActivity;
import com.thread.TURBO.ui.SmsToggleChangeActivity;
import com.thread.TURBO.ui.ValidicTaskActivity;
import com.thread.TURBO.ui.cognito.NewEmailChangeActivity;
import com.thread.TURBO.ui.dialog.GenderPreferenceDialog;
import com.thread.TURBO.ui.fragment.profile.accounts.AccountListFragment;
import com.thread.TURBO.ui.layout.PassCodeCreationStep;
import com.thread.TURBO.ui.layout.SignUpPinCodeCreationStepLayout;
import com.thread.TURBO.utils.ConsentFormUtils;
import com.thread.TURBO.utils.RTLSupport;
import com.thread.TURBO.utils.Util;

import account.AccountSession;
import account.MessagingAccount;

import adapters.CountryCodeAdapter;
import adapters.TextWatcherAdapter;

import events.AccountSwitchEvent;
import events.AccountToggleRequest;

import app.logging.AppLogger;
import app.logging.LogTags;

import observers.ActivityStateObserver;

import callbacks.StatusCallback;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.talberia.backbone.DataResponse;
import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.task.OrderedTask;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.utils.ObservableUtils;
import org.talberia.backbone.utils.ResUtils;
import org.talberia.backbone.utils.TextUtils;

import io.reactivex.Observable;

import subscriptions.SubscriptionHelper;

/**
 * Implements the ProfileView contract used by ProfilePresenter. Fields marked BindView stay null
 * until ButterKnife.bind runs in onViewCreated, so no method that touches them may run earlier.
 * The lint suppression covers the switches over resource ids in onClick and onCheckedChanged.
 */
@SuppressLint("NonConstantResourceId")
public class ProfileFragment extends BaseFragment implements ProfileView {
    @BindView(R.id.participateIdLayout)
    LinearLayout mParticipateIdLayout;
    @BindView(R.id.touch_id)
    SwitchCompat mSwTouchId;
    /**
     * Created and attached in onViewCreated. Most flows re-read the profile through it, so calling
     * them before the view exists would dereference null.
     */
    private ProfileMvpPresenter presenter;
    /**
     * Inflated in onCreateView and stacked over the screen layout inside the FrameLayout.
     * showLoading fades it in and blocks touches on the window; hideLoading fades it out and hides
     * it at the end of the animation.
     */
    private View progressOverlay;
    @BindView(R.id.tv_pid)
    TextView mTvParticipantId;
    @BindView(R.id.tv_participateIdTxt)
    TextView mTvParticipateIdTxt;
    @BindView(R.id.first_name)
    EditText mEtFirstName;
    @BindView(R.id.last_name)
    EditText mEtLastName;
    @BindView(R.id.user_name)
    EditText mEtUserName;
    @BindView(R.id.country_text)
    EditText mEtCountry;
    @BindView(R.id.input_layout_email)
    TextInputLayout mTiEmail;

    @BindView(R.id.input_layout_user_name)
    TextInputLayout mTiUserName;
    @BindView(R.id.input_layout_country)
    TextInputLayout mTiSelectedCountry;
    @BindView(R.id.input_layout)
    TextInputLayout mTlPhNumber;
    @BindView(R.id.input_layout_first_name)
    TextInputLayout mTiFirstName;
    @BindView(R.id.input_layout_last_name)
    TextInputLayout mTiLastName;
    @BindView(R.id.input_layout_gender)
    TextInputLayout mTiGender;

    @BindView(R.id.email)
    EditText mEtEmail;

    @BindView(R.id.tv_sid)
    TextView mTvStudyId;
    @BindView(R.id.review_consent)
    TextView mTvReviewConsent;
    @BindView(R.id.tv_custom_option)
    TextView tvCustomOption;
    @BindView(R.id.tv_account_deletion)
    TextView tvAccountDeletion;

    @BindView(R.id.my_connected_devices)
    View mMyConnectedDevices;

    @BindView(R.id.license)
    TextView mlicense;
    @BindView(R.id.copyright)
    TextView mTvCopyRight;
    @BindView(R.id.tv_participate)
    TextView mTvParticipate;

    @BindView(R.id.change_passcode)
    TextView changePasscode;
    @BindView(R.id.sms_notifications)
    TextView smsNotifications;
    @BindView(R.id.documents)
    TextView documentsText;
    @BindView(R.id.et_input)
    EditText etPhNumber;
    @BindView(R.id.tv_update_devices)
    TextView tvUpdateDevices;
    @BindView(R.id.llMessageToggle)
    LinearLayout llMessageToggle;
    @BindView(R.id.llPhoneNumber)
    LinearLayout llPhoneNumber;
    @BindView(R.id.llVerificationPhoneNumber)
    LinearLayout llVerificationPhoneNumber;
    @BindView(R.id.switchMessageToggleButton)
    SwitchCompat switchMessageToggleButton;
    @BindView(R.id.switchVPMessageToggleButton)
    SwitchCompat switchVPMessageToggleButton;
    @BindView(R.id.et_verification_phone_input)
    EditText mEtVerificationPhoneInput;
    @BindView(R.id.et_verification_country_code_input)
    EditText mEtVerificationCountryCodeInput;
    @BindView(R.id.gender)
    EditText mEtGender;
    @BindView(R.id.ll_pii_view_container)
    LinearLayout llPiiViewContainer;
    @BindView(R.id.et_country_code_input)
    EditText countryCodeView;
    @BindView(R.id.flag_icon)
    AppCompatImageView flagIconView;
    @BindView(R.id.verification_flag_icon)
    AppCompatImageView verificationPgoneFlagIconView;

    /**
     * Filled by setupCountryFlag while bindProfile handles the phoneNumber field, and each entry
     * gets its flag drawable there. The country code picker adapter reads this same list, so the
     * picker relies on bindProfile having run that case first.
     */
    List<CountryCode> countryCodes;
    /**
     * Country code of the SMS phone number. setupCountryFlag, setupPhoneDisplay or the country
     * picker sets it, and updatePhone sends it with the dial code and digits.
     */
    private String selectedCountryCode;
    @BindView(R.id.info)
    ImageView ivInfo;

    @BindView(R.id.notifications)
    TextView notifications;
    @BindView(R.id.change_password)
    TextView changePassword;
    @BindView(R.id.change_password_divider)
    View changePasswordDivider;
    @BindView(R.id.account_info)
    ImageView ivAccountInfo;
    @BindView(R.id.view_language_divider)
    View viewLanguageDivider;
    @BindView(R.id.selected_language)
    TextView mTvLanguage;
    @BindView(R.id.scrollViewProfile)
    ScrollView scrollViewProfile;
    /**
     * Cached profile, refreshed from presenter.getProfile() at the start of most flows.
     * phoneWatcher and addCustomField read it directly, so it must be set before either one runs.
     */
    private Profile profile;
    /**
     * Set by phoneWatcher.afterTextChanged and consumed by the next onTextChanged call, which then
     * reformats the number for the SMS country.
     */
    private boolean formatPending = false;
    /**
     * Stays empty until onCohortLoaded receives a non-empty cohort id. While it is empty, choosing
     * "view consent" hides the review row instead of opening a form.
     */
    private String cohortId = "";
    /**
     * Holds both the display value and the server identifier of the gender. bindProfile seeds it
     * from the stored profile and the picker replaces it. saveNameAndGender sends only its
     * identifier.
     */
    private RegistrationModel.ExpectedValue selectedGender = null;

    /**
     * Built by the gender case of bindProfile. Both showGenderPicker and onGenderSelected index
     * into it, so its order must match the array shown in the dialog.
     */
    private ArrayList<RegistrationModel.ExpectedValue> genderOptions;
    /**
     * Written only by phoneWatcher. It gates saving the number on the keyboard done action and
     * decides whether a snackbar follows a successful phone update.
     */
    private boolean phoneValid = false;

    /**
     * Built lazily on the first offline check and reused afterwards, so repeated checks show one
     * dialog instance rather than stacking new ones.
     */
    private AlertDialog noInternetDialog;

    /**
     * Runs the delayed activity restart after an account switch. onDestroy removes its callbacks
     * so the restart cannot fire after the fragment is gone.
     */
    private final Handler restartHandler = new Handler();
    /**
     * Set only by the gender picker. The gender text watcher therefore saves after a user choice
     * and not when bindProfile fills the field from the stored profile.
     */
    private boolean genderChanged;
    /**
     * Maps a field key to whether the field is required, meaning any isOptional value other than
     * "optional", compared without case. It stays null until bindProfile runs. The validators
     * treat a null map or a missing key as not required.
     */
    Map<String, Boolean> requiredFields;


    public ProfileFragment() {
    }


    /**
     * Marks the participant as not participating. For a legacy user the account is registered
     * again, through the presenter when the "country" preference flag is set and through
     * MessagingAccount otherwise. For any other user the current account is stored in the session,
     * the data provider session is reset and the start screen opens, which finishes the host
     * activity.
     */
    @Override
    public void onStudyWithdrawn() {
        Applanga.setText(mTvParticipate, Applanga.getString(this, R.string.not_participating));
        AccountSession session = account.AccountRepository.getInstance(getContext());
        if(session.isLegacyUser()){
            if (PreferenceStore.getPreferences(true).getBoolean("country", false)) {
                presenter.applyAccount(getContext(),
                        session.getAccount().getEmail(),
                        session.getAccount().getUsername(), session.getAccount().getMobile(), false);
            } else {
                MessagingAccount messagingApplyAccount = new MessagingAccount(getActivity());
                messagingApplyAccount.register(session.getAccount().getEmail(),
                        MainApp.profileRepository.getProfile().getCognitoUsername(),
                        MainApp.profileRepository.getProfile().mobile);
            }
        }else {
            // The session entry is written before resetSession runs, while the profile and Cognito
            // username can still be read from the current provider.
            session.setAccount(getCurrentUserEmail(), MainApp.dataProvider.getCognitoUsername(),
                    MainApp.profileRepository.getProfile().mobile);
            MainApp.dataProvider.resetSession(getActivity());
            openStartScreen();
        }
    }

    /**
     * Hides the dialog opened by setupSmsToggle and reports a generic server problem. The switch
     * stays non-clickable here, because only onSmsOptInLoaded makes it clickable again.
     */
    private void onSmsOptInError(Throwable throwable) throws Exception {
        Util.hideProgressDialog();
        showSnack(Applanga.getString("label_server_problem", Applanga.getString(getResources(), R.string.label_server_problem)));
        AppLogger.error(LogTags.GENERAL, throwable.getMessage());
    }

    /**
     * genderChanged is set before the text changes so the watcher on mEtGender saves the result.
     * For example, with genders ["Male", "Female", "Other gender identity"], index 0 writes "Male"
     * into the field, while index 2 opens GenderPreferenceDialog on mEtGender instead.
     */
    private void onGenderSelected(String[] genders, DialogInterface dialogInterface, int index) {
        genderChanged = true;
        selectedGender = genderOptions.get(index);
        // The last entry counts as the "other" option even after translation has replaced the
        // English literal that the next check compares against.
        String otherGender = genders[genders.length - 1];

        if (genders[index].equalsIgnoreCase("Other gender identity") || genders[index].equalsIgnoreCase(otherGender)) {

            GenderPreferenceDialog genderPreferenceDialog = new GenderPreferenceDialog(getActivity(), mEtGender);
            genderPreferenceDialog.show();

        } else {
            Applanga.setText(mEtGender, genders[index]);
        }
    }

    private void onNotificationSettingsClicked(DialogInterface dialogInterface, int i) {
        openNotificationSettings();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Runs as the start action of the fade-in in showLoading. Alpha is reset to 0 so the animation
     * to 1 always starts from fully transparent.
     */
    private void showProgressOverlay() {
        progressOverlay.setVisibility(View.VISIBLE);
        progressOverlay.setAlpha(0f);
    }

    /**
     * Confirmation of account deletion. Only the participant data fetch starts here; the presenter
     * takes the deletion flow from there.
     */
    private void onDeleteAccountConfirmed(DialogInterface dialog, int which) {
        presenter.fetchParticipantData(getActivity());
    }

    /**
     * Fires only from the dialog that onSignOutResult shows after verifyAccount succeeds.
     */
    private void onSignOutConfirmed(DialogInterface dialog, int which) {
        presenter.signOut2(getContext());
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Withdrawal runs in the presenter, which reports back through the view callbacks such as
     * onStudyWithdrawn.
     */
    private void onLeaveStudyConfirmed(DialogInterface dialog, int which) {
        presenter.withdrawStudy(getActivity());
    }

    private static void dismissNoInternetDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }


    /**
     * Callback from verifyAccount. It hides the overlay first. Success then asks for a final
     * confirmation and failure shows the returned message in an alert.
     */
    private void onSignOutResult(boolean isSuccess, String message) {
        hideLoading();
        if (isSuccess) {
            showSignOutDialog();
        } else {
            showMessage(message);
        }
    }

    /**
     * Runs for account toggle action 1. Nothing happens offline apart from the no-internet dialog.
     * A successful sync prompt leads to onSignInResult, which wipes local study data.
     */
    private void requestAccountSignIn() {

        if (checkNetworkAvailable(requireActivity())) {
            showLoading();
            verifyAccount((isSuccess, message) -> onSignInResult(isSuccess, message));

        }
    }

    /**
     * Called on the main thread after updatePhone succeeds. A phone-verified account re-reads the
     * profile and redraws its phone labels. The entered number is then reformatted for the SMS
     * country, e.g. "(555) 123-4567" keeps only "5551234567" before PhoneNumberFormatter formats
     * it, and the cursor is moved to the end.
     */
    private void onPhoneUpdateSuccess(DataResponse dataResponse) throws Exception {
        Util.hideProgressDialog();

        // Only phone-verified accounts redraw the verification and SMS labels. For other accounts
        // the profile fetched by updatePhone is kept.
        if (MainApp.studyManager.isProfilePhoneVerified(MainApp.profileRepository.getProfile())) {
            //mobile account
            profile = presenter.getProfile();
            setupPhoneDisplay(profile);
        }

        //profile updated successfully
        String email = etPhNumber.getText().toString();
        // The regex keeps only digits and dots, so spaces, brackets, dashes and a leading plus are
        // dropped before formatting.
        String formatnum = PhoneNumberFormatter.Companion.format(email.replaceAll("[^\\d.]", ""), profile.getParticipantMeta().smsCountryIsoName);
        Applanga.setText(etPhNumber, formatnum);
        etPhNumber.setSelection(formatnum.length());
        // A country picker change with an invalid number still reaches here and reformats, but it
        // shows no snackbar and keeps focus on the field.
        if (phoneValid) {
            showSnack(dataResponse.getMessage());
            etPhNumber.clearFocus();
        }
        AppLogger.info(LogTags.GENERAL, "participant phone number update successfully.");
    }

    private void onPhoneUpdateError(Throwable throwable) throws Exception {
        Util.hideProgressDialog();
        showSnack(Applanga.getString("label_server_problem", Applanga.getString(getResources(), R.string.label_server_problem)));
        AppLogger.error(LogTags.GENERAL, throwable.getMessage());

    }

    /**
     * Records whether a custom field is required, then adds its input only when the field is
     * visible and the stored countryId is in its expected countries. For example, with
     * expectedCountries ["US", "CA"] and countryId "CA" the field is added, while countryId ""
     * adds nothing but still stores the required flag.
     */
    private void applyRequiredField(RegistrationModel.Data data, String countryId, String key) {
        boolean isRequired = !("optional").equalsIgnoreCase(data.isOptional);
        requiredFields.put(key, isRequired);

        if (data.isVisible && Arrays.asList(data.expectedCountries).contains(countryId)) {
            addCustomField(data.fieldTitle, data.key);
        }
    }

    /**
     * Tints the info icon with the secondary color. ResUtils returns 0 when no drawable by that
     * name exists, and then the image from the layout is kept.
     */
    private void setInfoIconTint() {
        int color = ContextCompat.getColor(getContext(), R.color.colorSecondary);
        int drawableId = ResUtils.getDrawableResourceId(getContext(), "ic_info_button");

        if (drawableId != 0) {
            // DrawableCompat.wrap makes setTint work on API levels that lack native drawable
            // tinting.
            Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), drawableId));
            DrawableCompat.setTint(drawable, color);

            ivInfo.setImageDrawable(drawable);
        }
    }

    /**
     * The order is fixed: every scheduled alert is cancelled, then the local database is wiped,
     * then the service data is cleared. It returns true only when none of these throws.
     */
    private static Boolean clearStudyData(Context context) throws Exception {
        // Cancel all scheduled alerts
        com.thread.TURBO.receiver.AlertReceiver.cancelAll(context);
        // The call chain reaches this method only through deleteStudyData, on the io scheduler, so
        // the blocking table wipe runs off the main thread.
        MainApp.getDatabase(context).clearAllTables();

        MainApp.dataProvider.clearUserData(context);

        return true;
    }

    /**
     * Opens a one-step task that changes an existing passcode, or shows a snack when no passcode
     * was ever set. The step identifier "passcode" and request code 1244 must match what
     * onActivityResult reads.
     */
    private void startPasscodeChange() {
        if (MainApp.storageAccess.hasPinCode(getActivity())) {
            int changePinStringRes = R.string.rsb_passcode_change_title;
            PassCodeCreationStep passcodeStep = new PassCodeCreationStep("passcode", changePinStringRes);
            passcodeStep.setChangingPasscode(true);
            // The step layout receives the CHANGE state as an ordinal, so it asks for the old
            // passcode before the new one.
            passcodeStep.setStateOrdinal(SignUpPinCodeCreationStepLayout.State.CHANGE.ordinal());
            OrderedTask task = new OrderedTask("task_settings_passcode", passcodeStep);
            Intent intent = ViewTaskActivity.newIntent(getContext(), task);
            startActivityForResult(intent, 1244);
        } else {
            showSnackMessage(R.string.passcode_was_not_set);
        }
    }

    /**
     * clearStudyData either returns true or throws, so study setup starts only after a complete
     * wipe. A failure goes to logWipeError instead.
     */
    private void onClearDataResult(Context context, Boolean result) throws Exception {
        if (result) {
            startStudySetup(context);
        }
    }

    /**
     * Returns false and shows the shared no-internet dialog when offline; callers then skip their
     * request. The context argument is used only for the network check, and the dialog is built
     * from requireContext.
     */
    private boolean checkNetworkAvailable(Context context) {
        if (!com.thread.TURBO.utils.Util.isNetworkAvailable(context)) {
            // The dialog is built once per fragment instance and shown again on later offline
            // checks.
            if (noInternetDialog == null) {

                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                Applanga.setMessage(builder, Applanga.getString(getResources(), R.string.no_internet));

                Applanga.setPositiveButton(builder, Applanga.getString(getResources(), R.string.label_ok), (dialog, which) -> dismissNoInternetDialog(dialog, which));
                noInternetDialog = builder.create();
            }
            noInternetDialog.show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Rx error handler
     *
     * @param throwable - error thrown
     */
    private static void logWipeError(Throwable throwable) throws Exception {
        AppLogger.exception(LogTags.MAINTENANCE, throwable, "Wipe database exception");
    }

    /**
     * Passes when no rules are loaded or firstName has no entry. It fails only when the field is
     * required and blank, and it clears any earlier error on success.
     */
    private boolean validateFirstName() {
        if (requiredFields != null && requiredFields.containsKey("firstName")) {
            boolean isRequired = requiredFields.get("firstName");
            if (isMissingRequired(isRequired, mEtFirstName.getText().toString())) {
                mTiFirstName.setErrorEnabled(true);
                mTiFirstName.setError(Applanga.getString(getContext(), R.string.error_mandatory_field));
                return false;
            } else {
                mTiFirstName.setErrorEnabled(false);
            }
        }
        return true;
    }

    /**
     * Same rule as validateFirstName, applied to the lastName entry and the last name layout.
     */
    private boolean validateLastName() {
        if (requiredFields != null && requiredFields.containsKey("lastName")) {
            boolean isLastNameRequired = requiredFields.get("lastName");

            if (isMissingRequired(isLastNameRequired, mEtLastName.getText().toString())) {
                mTiLastName.setErrorEnabled(true);
                mTiLastName.setError(Applanga.getString(getContext(), R.string.error_mandatory_field));
                return false;
            } else {
                mTiLastName.setErrorEnabled(false);
            }
        }
        return true;
    }

    /**
     * Attaches to the activity's content view, so the fragment must be attached; requireActivity
     * throws otherwise.
     */
    @Override
    public void showSnackMessage(int messageId) {
        Snackbar
                .make(requireActivity().findViewById(android.R.id.content), messageId, Snackbar.LENGTH_LONG)
                .show();
    }

    /**
     * For accounts that are not phone-verified, the email field is synced on every resume. When
     * the stored email differs from the displayed text, the field is replaced and an "updated"
     * message is shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Phone-verified accounts hide the email field in bindProfile, so the check is skipped for
        // them.
        if (!MainApp.studyManager.isProfilePhoneVerified(MainApp.profileRepository.getProfile())) {
            if (!mEtEmail.getText().toString().equals(getCurrentUserEmail())) {
                showMessage(Applanga.getString(getResources(), R.string.label_profile_updated));
                Applanga.setText(mEtEmail, getCurrentUserEmail());
            }
        }
    }

    /**
     * Order matters here: views are bound before any field is used, and the presenter is attached
     * before getProfile or bindProfile read from it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // A new presenter is created each time the view is created, and attachView gives it this
        // fragment as its view.
        presenter = new ProfilePresenter();
        presenter.attachView(this);
        StudyModel studyModel = MainApp.resourceManager.getStudy().create(getContext());
        String copyright = "© " + Calendar.getInstance().get(Calendar.YEAR) + " " +studyModel.getClientName();
        studyModel.isActivityAllowed();
        Applanga.setText(mTvCopyRight, copyright);
        etPhNumber.addTextChangedListener(phoneWatcher);
        etPhNumber.setOnEditorActionListener(phoneEditorListener);
        viewLanguageDivider.setVisibility(View.VISIBLE);
        mTvLanguage.setVisibility(View.VISIBLE);

        if (studyModel.isConsentEnabled()) {
            loadCohort();
        } else {
            mTvReviewConsent.setVisibility(View.GONE);
        }

        // The connected devices row is hidden when the locally configured apps list has no
        // entries.
        boolean hasLocalData = ((ValidicLocalAppsList) MainApp.resourceManager.getValidicApps().create(getContext())).size() != 0;

        if (!hasLocalData) {
            mMyConnectedDevices.setVisibility(View.GONE);
        }

        profile = presenter.getProfile();

        // With Cognito auth on and a username present, the email field turns into a tappable row.
        // It cannot take focus or a cursor, it shows a forward arrow, and a tap is handled by the
        // R.id.email case in onClick.
        if (MainApp.dataProvider.isCognitoAuthEnable()) {
            if (profile.getCognitoUsername() != null && !TextUtils.isEmpty(profile.getCognitoUsername())) {
                mEtEmail.setEnabled(true);
                mEtEmail.setClickable(true);
                mEtEmail.setBackgroundColor(Color.parseColor("#ffffff"));
                mEtEmail.setCursorVisible(false);
                mEtEmail.setFocusable(false);
                mEtEmail
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_forward_arrow, 0);
            }
        }

        Applanga.setText(mTvParticipantId, MainApp.dataProvider.getParticipantId());
        Applanga.setText(mTvStudyId, MainApp.dataProvider.getStudyId());
        mSwTouchId.setChecked(PreferenceStore.isEnabled(PreferenceKeys.TOUCH_ID).booleanValue());

        // The license row is shown only when the license file exists. The "file" URI needs an
        // absolute path, because java.net.URI rejects a relative path when a scheme is given. That
        // case throws URISyntaxException and leaves the layout's visibility unchanged.
        String activeLicenseFilePath = MainApp.resourceManager.getLicense().getAbsolutePath(getContext());
        try {
            URI devicesFile = new URI("file", null, activeLicenseFilePath, null);
            if (new File(devicesFile).exists()) {
                mlicense.setVisibility(View.VISIBLE);
            } else {
                mlicense.setVisibility(View.GONE);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        setInfoIconTint();

        bindProfile();

        updateParticipationStatus();

        // Study status is requested only when online; otherwise the no-internet dialog appears.
        if (checkNetworkAvailable(requireContext())) {
            presenter.loadStudyStatus();
        }

        RTLSupport.setUIChangesForRTLLanguages(getContext(), tvCustomOption, R.drawable.ic_backward_arrow, RTLSupport.ViewType.RIGHT_DRAWABLE);
        RTLSupport.setUIChangesForRTLLanguages(getContext(), documentsText, R.drawable.ic_backward_arrow, RTLSupport.ViewType.RIGHT_DRAWABLE);
        RTLSupport.setUIChangesForRTLLanguages(getContext(), tvUpdateDevices, R.drawable.ic_backward_arrow, RTLSupport.ViewType.RIGHT_DRAWABLE);
        RTLSupport.setUIChangesForRTLLanguages(getContext(), notifications, R.drawable.ic_backward_arrow, RTLSupport.ViewType.RIGHT_DRAWABLE);
        RTLSupport.setUIChangesForRTLLanguages(getContext(), changePassword, R.drawable.ic_backward_arrow, RTLSupport.ViewType.RIGHT_DRAWABLE);
        RTLSupport.setUIChangesForRTLLanguages(getContext(), mTvLanguage, R.drawable.ic_backward_arrow, RTLSupport.ViewType.RIGHT_DRAWABLE);
        RTLSupport.setUIChangesForRTLLanguages(getContext(), changePasscode, R.drawable.ic_backward_arrow, RTLSupport.ViewType.RIGHT_DRAWABLE);

        // The observer's callback goes to onPermissionResult, which saves names and gender when it
        // receives false.
        ActivityStateObserver.observe((Activity) Objects.requireNonNull(requireActivity()), isSuccess -> onPermissionResult(isSuccess));
    }

    @Override
    public void clearInputFocus() {
        clearFocusAll();
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity and removes the
     * activities above it. The extras tell that screen it was opened from the profile.
     */
    public void openCountryAndLanguage() {
        Intent intent = new Intent(getActivity(), CountryAndLanguageSelectionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("is_from_profile_with_global", true);
        intent.putExtra("isRefresh",false);
        startActivity(intent);
    }

    /**
     * Uses the same flag pair as openCountryAndLanguage, marked with is_from_profile so onboarding
     * knows its caller.
     */
    public void openOnboarding() {
        Intent intent = new Intent(getActivity(), OnboardingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("is_from_profile", true);
        startActivity(intent);
    }

    /**
     * The switch stays non-clickable until the server's opt-in value arrives in onSmsOptInLoaded.
     * When offline, no progress dialog is shown and the switch stays locked with the value
     * bindProfile set.
     */
    @SuppressLint("CheckResult")
    public void setupSmsToggle(Profile profile) {
        switchMessageToggleButton.setClickable(false);
        Applanga.setText(switchMessageToggleButton, Applanga.getString(getResources(), R.string.label_sms_notifications));
        if (checkNetworkAvailable(getContext())) {
            Util.showProgressDialog(getContext(), Applanga.getString(getResources(), R.string.progress_message), false);
            // applyDefault is applied before subscribing, and the handlers update views, so the
            // results are expected on the main thread.
            MainApp.dataProvider.fetchOptInSms(profile).compose(ObservableUtils.applyDefault()).subscribe(
                    this::onSmsOptInLoaded,
                    this::onSmsOptInError);
        }
    }

    /**
     * Only the withdrawn case sets the text; otherwise the layout's default participation text
     * stays.
     */
    public void updateParticipationStatus() {
        if (presenter.isStudyWithdrawn()) {
            Applanga.setText(mTvParticipate, Applanga.getString(getResources(), R.string.not_participating));
        }
    }


    /**
     * Fills the screen from the stored profile and from the registration config. requiredFields
     * and genderOptions are rebuilt here and are used later by validation and the gender picker.
     * When the profile or its participant meta is null, every step after the participant id row is
     * skipped, and both stay as they were.
     */
    @Override
    public void bindProfile() {
        // countryId decides which custom registration fields appear, through applyRequiredField.
        // An empty value matches no expected country.
        String countryId = PreferenceStore.getPreferences(true)
                .getString("countryId", "");

        profile = presenter.getProfile();
        if (profile != null) {
            if (!TextUtils.isEmpty(profile.getUserDefinedParticipantId())) {
                mParticipateIdLayout.setVisibility(View.VISIBLE);
                Applanga.setText(mTvParticipateIdTxt, profile.getUserDefinedParticipantId());
            } else {
                mParticipateIdLayout.setVisibility(View.GONE);
            }
            Applanga.setText(mEtEmail, profile.getEmail());

            if (profile.getParticipantMeta() != null) {

                Applanga.setText(mEtFirstName, profile.getParticipantMeta().firstName);
                Applanga.setText(mEtLastName, profile.getParticipantMeta().lastName);
                if (!TextUtils.isEmpty(profile.getCognitoUsername())) {
                    mTiUserName.setVisibility(View.VISIBLE);
                    Applanga.setText(mEtUserName, profile.getCognitoUsername());
                } else {
                    mTiUserName.setVisibility(View.GONE);
                }

                Applanga.setText(mEtGender, profile.getParticipantMeta().gender);

                RegistrationModel.ExpectedValue expectedGender = new RegistrationModel.ExpectedValue();
                expectedGender.value = profile.getParticipantMeta().gender;
                expectedGender.identifier = profile.getParticipantMeta().genderIdentifier;

                selectedGender = expectedGender;

                if (profile.getCountry() != null && !profile.getCountry().isEmpty()) {
                    mTiSelectedCountry.setVisibility(View.VISIBLE);

                    // With translation on, the country name becomes a lookup key with its original
                    // name as fallback, e.g. "United States" becomes "COUNTRY_UNITED_STATES".
                    if(LanguageConfirmationActivity.isTranslationEnabled()){
                        String country_key = "COUNTRY_" + profile.getCountry().replaceAll(" ","_").toUpperCase();
                        String country = Applanga.getString(country_key, profile.getCountry());
                        Applanga.setText(mEtCountry, country);
                    }
                    else {
                        Applanga.setText(mEtCountry, profile.getCountry());
                    }

                }


                // Saves after the text changes, but only when the text is non-empty and the change
                // came from the gender picker. The flag is cleared first so a single pick triggers
                // a single save.
                mEtGender.addTextChangedListener(new TextWatcherAdapter() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        super.afterTextChanged(s);
                        if (!TextUtils.isEmpty(s.toString()) && genderChanged) {
                            genderChanged = false;
                            saveNameAndGender();
                        }
                    }
                });

                // SMS opt-in counts as on when either the profile-level flag or the meta flag is
                // true; a null meta flag counts as false.
                boolean isOptInSMS = (profile.isOptInSMS() || (profile.getParticipantMeta().optInSMS != null
                        && profile.getParticipantMeta().optInSMS));

                switchMessageToggleButton.setChecked(isOptInSMS);

                RegistrationModel surveyData = MainApp.resourceManager.getRegistration().create(getContext());
                // A fresh map is used on each call, so rules from an earlier config do not carry
                // over.
                requiredFields = new HashMap<>();
                for (RegistrationModel.Data data : surveyData.totalFields
                ) {

                    // Keys not listed here are ignored, and their views keep their layout
                    // visibility.
                    switch (data.key) {
                        // Flag and dial code are set even when the phone field is hidden. When it
                        // is visible, the SMS opt-in is fetched from the server and the stored
                        // number is shown, formatted for the SMS country when one is known and raw
                        // otherwise.
                        case "phoneNumber":
                            setupCountryFlag(flagIconView, countryCodeView, profile.getParticipantMeta().countryCode, profile.getParticipantMeta().smsCountryIsoName);
                            if (!data.isVisible) {
                                llPhoneNumber.setVisibility(View.GONE);
                                switchMessageToggleButton.setVisibility(View.GONE);
                            } else {
                                switchMessageToggleButton.setVisibility(View.VISIBLE);
                                setupSmsToggle(profile);
                                llPhoneNumber.setVisibility(View.VISIBLE);
                                // A null or empty stored number leaves the phone field as it is.
                                if (profile.getParticipantMeta().phoneNumber != null && !profile.getParticipantMeta().phoneNumber.equalsIgnoreCase("")) {

                                    if(profile.getParticipantMeta().smsCountryIsoName != null && !profile.getParticipantMeta().smsCountryIsoName.equalsIgnoreCase("")) {
                                        String textToSet = PhoneNumberUtils.formatNumber(profile.getParticipantMeta().phoneNumber,profile.getParticipantMeta().smsCountryIsoName);
                                        Applanga.setText(etPhNumber,textToSet);
                                    } else {
                                        Applanga.setText(etPhNumber,profile.getParticipantMeta().phoneNumber);
                                    }

                                }
                            }
                            break;

                        // With Cognito auth the username row is shown only when a username exists.
                        // Without Cognito auth it is always hidden, overriding the earlier setting
                        // from the participant meta block.
                        case "userName":
                            if (MainApp.dataProvider.isCognitoAuthEnable()) {
                                if (!TextUtils.isEmpty(profile.getCognitoUsername())) {
                                    mTiUserName.setVisibility(View.VISIBLE);
                                }
                            } else {
                                mTiUserName.setVisibility(View.GONE);
                            }
                            break;

                        // The config title becomes the hint, and with translation on a localized
                        // string replaces it. A hidden field is still recorded in requiredFields,
                        // so validation rules apply to it too.
                        case "firstName":
                            if (!TextUtils.isEmpty(data.fieldTitle)) {
                                mTiFirstName.setHint(data.fieldTitle);
                                if (LanguageConfirmationActivity.isTranslationEnabled()){
                                    mTiFirstName.setHint(Applanga.getString("participant_first_name", Applanga.getString(getResources(), R.string.participant_first_name)));
                                }
                            }
                            if (!data.isVisible) {
                                mTiFirstName.setVisibility(View.GONE);
                                mEtFirstName.setVisibility(View.GONE);
                            }

                            // Anything other than "optional", in any case, makes the field
                            // required, including a null isOptional.
                            boolean isFirstNameRequired = !("optional").equalsIgnoreCase(data.isOptional);
                            requiredFields.put("firstName", isFirstNameRequired);

                            break;
                        case "lastName":
                            if (!TextUtils.isEmpty(data.fieldTitle)) {
                                mTiLastName.setHint(data.fieldTitle);
                                if (LanguageConfirmationActivity.isTranslationEnabled()){
                                    mTiLastName.setHint(Applanga.getString("participant_last_name", Applanga.getString(getResources(), R.string.participant_last_name)));
                                }
                            }
                            if (!data.isVisible) {
                                mTiLastName.setVisibility(View.GONE);
                                mEtLastName.setVisibility(View.GONE);
                            }
                            boolean isLastNameRequired = !("optional").equalsIgnoreCase(data.isOptional);
                            requiredFields.put("lastName", isLastNameRequired);

                            break;

                        // Gender choices come from lookupExpectedValue, which carries server
                        // identifiers. When that list is absent or empty, they are built from the
                        // plain expectedValues with null identifiers.
                        case "gender":
                            ArrayList<RegistrationModel.ExpectedValue> expectedValues = data.lookupExpectedValue;
                            // Choices built from the plain list have no identifier, so
                            // saveNameAndGender sends a null identifier for them.
                            if (expectedValues == null || expectedValues.isEmpty()) {
                                expectedValues = new ArrayList<>();

                                for (String value : data.expectedValues) {
                                    RegistrationModel.ExpectedValue expectedValue = new RegistrationModel.ExpectedValue();
                                    expectedValue.value = value;
                                    expectedValue.identifier = null;

                                    expectedValues.add(expectedValue);
                                }
                            }
                            // Translation replaces only the display value in place. The identifier
                            // is untouched, so saving still sends the server identifier. Values
                            // not listed in the switch keep their original text.
                            if (LanguageConfirmationActivity.isTranslationEnabled()){
                                for (int i=0; i<expectedValues.size();i++) {
                                    RegistrationModel.ExpectedValue expectedValue = expectedValues.get(i);
                                    switch (expectedValue.value) {
                                        case "Transgender Man":
                                            expectedValue.value = Applanga.getString("Transgender Man", Applanga.getString(getResources(), R.string.TRANSGENDER_MAN));
                                            break;
                                        case "Transgender Woman":
                                            expectedValue.value = Applanga.getString("Transgender Woman", Applanga.getString(getResources(),R.string.TRANSGENDER_WOMAN));
                                            break;
                                        case "Genderqueer":
                                            expectedValue.value = Applanga.getString("Genderqueer", Applanga.getString(getResources(),R.string.GENDERQUEER));
                                            break;
                                        case "Other gender identity":
                                            expectedValue.value = Applanga.getString("other", Applanga.getString(getResources(),R.string.other) );
                                            break;
                                        case "Male":
                                            expectedValue.value = Applanga.getString("male", Applanga.getString(getResources(),R.string.male));
                                            break;
                                        case "Female":
                                            expectedValue.value = Applanga.getString("female", Applanga.getString(getResources(),R.string.female));
                                            break;
                                        case "Man":
                                            expectedValue.value = Applanga.getString("Man", Applanga.getString(getResources(),R.string.MAN));
                                            break;
                                        case "Woman":
                                            expectedValue.value = Applanga.getString("Woman", Applanga.getString(getResources(),R.string.WOMAN));
                                            break;
                                    }
                                }
                            }
                            // The picker and onGenderSelected both index this list, so its order
                            // is the config order.
                            genderOptions = expectedValues;
                            if (!data.isVisible) {
                                mTiGender.setVisibility(View.GONE);
                                mEtGender.setVisibility(View.GONE);
                            }
                            break;
                        // All three custom fields share one handler; the key itself becomes the
                        // tag of the added input view.
                        case "regCustomField1":
                        case "regCustomField2":
                        case "regCustomField3":
                            applyRequiredField(data, countryId, data.key);
                            break;
                        // When shown for a phone-verified account, the email and password change
                        // rows are hidden and the verification phone row is filled from the
                        // profile's mobile fields. When the field is configured but the account is
                        // not phone-verified, nothing changes.
                        case "verificationPhone":
                            if (!data.isVisible) {
                                llVerificationPhoneNumber.setVisibility(View.GONE);
                                mEtVerificationPhoneInput.setVisibility(View.GONE);
                                mEtVerificationCountryCodeInput.setVisibility(View.GONE);
                                switchVPMessageToggleButton.setVisibility(View.GONE);
                            } else {

                                // Only phone-verified accounts show the verification phone inputs;
                                // other accounts keep their layout visibility.
                                if (MainApp.studyManager.isProfilePhoneVerified(MainApp.profileRepository.getProfile())) {

                                    mTiEmail.setVisibility(View.GONE);
                                    changePasswordDivider.setVisibility(View.GONE);
                                    changePassword.setVisibility(View.GONE);


                                    llVerificationPhoneNumber.setVisibility(View.VISIBLE);
                                    mEtVerificationPhoneInput.setVisibility(View.VISIBLE);
                                    mEtVerificationCountryCodeInput.setVisibility(View.VISIBLE);
                                    switchVPMessageToggleButton.setVisibility(View.VISIBLE);
                                    setupPhoneDisplay(profile);

                                    setCountryFlag(verificationPgoneFlagIconView,profile.mobileCountryCode,profile.mobileIso3);
                                    Applanga.setText(mEtVerificationCountryCodeInput, profile.mobileCountryCode);
                                    if(profile.mobileIso3!= null) {

                                        String textToSet = PhoneNumberUtils.formatNumber(profile.mobile,profile.mobileIso3);
                                        Applanga.setText(mEtVerificationPhoneInput, textToSet);
                                    } else {
                                        Applanga.setText(mEtVerificationPhoneInput, profile.mobile);
                                    }
                                }
                            }
                            break;
                    }

                }
            }
        }
    }

    /**
     * Compares the digits of the SMS number with those of the verification mobile. For example,
     * "(555) 123-4567" against "+15551234567" gives "5551234567" and "15551234567", which differ,
     * so both numbers appear as labels and the SMS row becomes a single link to the SMS settings
     * screen. It ends by fetching the verification opt-in, whose handlers hide the progress dialog
     * opened at the start.
     */
    @SuppressLint("CheckResult")
    public void setupPhoneDisplay(Profile profile) {
        Util.showProgressDialog(getContext(), Applanga.getString(getResources(), R.string.progress_message), false);
        //check if the phone number is already verification phone.....
        if(profile.getParticipantMeta().phoneNumber != null) {
            // When the digits differ, only phone-verified accounts change anything in this branch.
            if (!profile.getParticipantMeta().phoneNumber.replaceAll("[^\\d.]", "").equals(profile.mobile.replaceAll("[^\\d.]", ""))) {
                if (MainApp.studyManager.isProfilePhoneVerified(MainApp.profileRepository.getProfile())) {
                    // MOBILE ACCOUNT
                    if(profile.getParticipantMeta().smsCountryIsoName != null && !profile.getParticipantMeta().smsCountryIsoName.equalsIgnoreCase("")) {
                        selectedCountryCode = profile.getParticipantMeta().smsCountryIsoName;
                        String textToSet = PhoneNumberUtils.formatNumber(profile.getParticipantMeta().phoneNumber,profile.getParticipantMeta().smsCountryIsoName);
                        Applanga.setText(etPhNumber,textToSet);
                    } else {
                        if (profile.mobileIso3 != null) {
                            String textToSet = PhoneNumberUtils.formatNumber(profile.mobile, profile.mobileIso3);
                            Applanga.setText(etPhNumber, textToSet);
                        }
                    }
                    // Label for the verification phone number
                    if (profile.mobileCountryCode != null && profile.mobileCountryCode.equalsIgnoreCase("+1")) {
                        String textToSet = PhoneNumberUtils.formatNumber(profile.mobile, "US");
                        Applanga.setText(switchVPMessageToggleButton, Html.fromHtml(Applanga.getString(getResources(), R.string.label_verification_phone) + "<br /><small>" + textToSet + "</small>"));
                    } else {
                        if (profile.mobileIso3 != null) {

                            String textToSet = PhoneNumberUtils.formatNumber(profile.mobile, profile.mobileIso3);
                            Applanga.setText(switchVPMessageToggleButton, Html.fromHtml(Applanga.getString(getResources(), R.string.label_verification_phone) + "<br /><small>" + textToSet + "</small>"));
                        } else {
                            Applanga.setText(switchVPMessageToggleButton, Html.fromHtml(Applanga.getString(getResources(), R.string.label_verification_phone) + "<br /><small>" + profile.mobile + "</small>"));
                        }
                    }

                    // Label for the SMS phone number
                    if (profile.getParticipantMeta().countryCode != null && profile.getParticipantMeta().countryCode.equalsIgnoreCase("+1")) {
                        String textToSet = PhoneNumberUtils.formatNumber(profile.getParticipantMeta().phoneNumber, "US");
                        Applanga.setText(switchMessageToggleButton, Html.fromHtml(Applanga.getString(getResources(), R.string.label_phone) + "<br /><small>" + textToSet + "</small>"));
                    } else {
                        if (profile.getParticipantMeta().smsCountryIsoName != null) {

                            String textToSet = PhoneNumberUtils.formatNumber(profile.getParticipantMeta().phoneNumber, profile.getParticipantMeta().smsCountryIsoName);
                            Applanga.setText(switchMessageToggleButton, Html.fromHtml(Applanga.getString(getResources(), R.string.label_phone) + "<br /><small>" + textToSet + "</small>"));
                        } else {
                            Applanga.setText(switchMessageToggleButton, Html.fromHtml(Applanga.getString(getResources(), R.string.label_phone) + "<br /><small>" + profile.getParticipantMeta().phoneNumber + "</small>"));
                        }
                    }
                    // With two different numbers both toggles are hidden, and opt-in changes go
                    // through the sms_notifications row.
                    llMessageToggle.setVisibility(View.GONE);
                    switchMessageToggleButton.setVisibility(View.GONE);
                    switchVPMessageToggleButton.setVisibility(View.GONE);
                    smsNotifications.setVisibility(View.VISIBLE);
                }


            }
            else if (profile.getParticipantMeta().phoneNumber.replaceAll("[^\\d.]", "").equals(profile.mobile) && MainApp.studyManager.isProfilePhoneVerified(MainApp.profileRepository.getProfile())) {
                //phone number is same as verification phone...
                llMessageToggle.setVisibility(View.VISIBLE);
                // Reached when the stripped SMS number equals the raw mobile value, e.g.
                // "555-123-4567" against "5551234567", for a phone-verified account. One SMS
                // toggle then serves both numbers, and the verification label is hidden.
                switchMessageToggleButton.setVisibility(View.VISIBLE);
                switchVPMessageToggleButton.setVisibility(View.GONE);
                smsNotifications.setVisibility(View.GONE);

                Applanga.setText(switchMessageToggleButton, Applanga.getString(getResources(), R.string.label_sms_notifications));

                if(profile.getParticipantMeta().smsCountryIsoName != null && !profile.getParticipantMeta().smsCountryIsoName.equalsIgnoreCase(""))
                {
                    String textToSet = PhoneNumberUtils.formatNumber(profile.getParticipantMeta().phoneNumber,profile.getParticipantMeta().smsCountryIsoName);
                    Applanga.setText(etPhNumber,textToSet);

                } else {
                    if (profile.mobileIso3 != null) {

                        String textToSet = PhoneNumberUtils.formatNumber(profile.mobile, profile.mobileIso3);
                        Applanga.setText(etPhNumber, textToSet);
                    }
                }


                // turn off the verification phone opt-in when it is on
                if (switchVPMessageToggleButton.isChecked()) {
                    updateVerificationOptIn(getContext(),false);
                }

            }
        }
        // Locked until onVerificationOptInLoaded applies the server value, so taps cannot race the
        // fetch.
        switchVPMessageToggleButton.setClickable(false);
        // When offline, the progress dialog shown at the top is closed here, because no handler
        // will run.
        if (checkNetworkAvailable(getContext())) {
            MainApp.dataProvider.fetchVerificationOptIn(profile).compose(ObservableUtils.applyDefault()).subscribe(
                    this::onVerificationOptInLoaded,
                    this::onVerificationOptInLoadError);
        } else {
            Util.hideProgressDialog();
        }
    }

    /**
     * Reports a generic server problem and closes the progress dialog. The verification switch
     * stays non-clickable.
     */
    private void onVerificationOptInLoadError(Throwable throwable) throws Exception {
        Util.hideProgressDialog();
        showSnack(Applanga.getString("label_server_problem", Applanga.getString(getResources(), R.string.label_server_problem)));
        AppLogger.error(LogTags.GENERAL, throwable.getMessage());

    }

    /**
     * Applies the server's verification opt-in and unlocks the switch before closing the progress
     * dialog.
     */
    private void onVerificationOptInLoaded(VerificationOptInSMSModel verificationOptInSMSModel) throws Exception {
        switchVPMessageToggleButton.setClickable(true);
        switchVPMessageToggleButton.setChecked(verificationOptInSMSModel.verificationOptInSMS);
        AppLogger.info(LogTags.GENERAL, "Getting messaging preference.");
        Util.hideProgressDialog();

    }

    /**
     * Runs completeStudySetup on the io scheduler and handles its result on the main thread.
     * SubscriptionHelper keeps the subscription.
     */
    public void startStudySetup(Context context) {
                SubscriptionHelper.add(Observable.fromCallable(() -> completeStudySetup(context))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aBoolean -> onStudySetupDone(aBoolean), throwable -> logSetupError(throwable)));
    }

    /**
     * Steps run in a fixed order. The study version is saved and the compile-time version is set
     * through the current data provider before it is replaced. The provider is then rebuilt and
     * its API client initialised. Between the null assignment and initDataProvider, any other
     * reader of MainApp.dataProvider would see null.
     */
    private static Boolean completeStudySetup(Context context) throws Exception {
        MainApp.studyVersionChanged = true;

        // The provider's current study version is saved under COMPILED_STUDY_VERSION before that
        // provider is dropped.
        PreferenceStore.put(PreferenceKeys.COMPILED_STUDY_VERSION, MainApp.dataProvider.getStudyVersion());
        MainApp.dataProvider.setCompliedTimeStudyVersion(context);

        // Cleared so initDataProvider builds a new provider instead of keeping the old one.
        MainApp.dataProvider = null;

        ((MainApp) context.getApplicationContext()).initDataProvider();

        // Called after initDataProvider, so the API client belongs to the new provider.
        MainApp.dataProvider.initApiClient();

        // commit writes synchronously, which is allowed here because this method runs on the io
        // scheduler.
        PreferenceStore.getPreferences(true).edit()
                .putBoolean("restoreCompileStudyVersion", true).commit();


        return true;
    }

    /**
     * Saves the current account count, then opens country and language selection when the
     * "country" preference flag is set, or onboarding otherwise.
     */
    private void onStudySetupDone(Boolean result) throws Exception {
        if (result) {
            // The count is read after the wipe and before either setup screen opens.
            PreferenceStore.put(PreferenceKeys.ACCOUNT_COUNT, account.AccountRepository.getInstance(getContext()).getAccounts().size());
            if (PreferenceStore.getPreferences(true).getBoolean("country", false)) {
                openCountryAndLanguage();
            }
            else {
                openOnboarding();
            }
        }
    }

    /**
     * Rx error handler
     *
     * @param throwable - error thrown
     */
    private static void logSetupError(Throwable throwable) throws Exception {
        AppLogger.exception(LogTags.MAINTENANCE, throwable, "Set compile time study version");
    }



    /**
     * Locks the SMS switch while the request runs. Success shows the server's message in a dialog,
     * and failure flips the switch back. When offline, the switch is unlocked but keeps the state
     * the user set.
     */
    @SuppressLint("CheckResult")
    public void updateSmsOptIn(Context context, boolean isOptIn) {
        Util.showProgressDialog(getContext(), Applanga.getString(getResources(), R.string.progress_message), false);
        // Locked so a second tap cannot send a conflicting request before this one finishes.
        switchMessageToggleButton.setClickable(false);
        profile = presenter.getProfile();
        if (checkNetworkAvailable(context)) {
            MainApp.dataProvider.updateMessagingPreference(isOptIn, profile).compose(ObservableUtils.applyDefault()).subscribe(dataResponse -> onSmsOptInUpdated(context, dataResponse), throwable -> onSmsOptInUpdateError(throwable));
        } else {
            Util.hideProgressDialog();
            switchMessageToggleButton.setClickable(true);
        }
    }

    /**
     * Reverts the switch by flipping its current state. For example, a failed request to turn it
     * on sets it back to off.
     */
    private void onSmsOptInUpdateError(Throwable throwable) throws Exception {
        Util.hideProgressDialog();
        // Uses the switch's state at the time of the error rather than the requested value.
        switchMessageToggleButton.setChecked(!switchMessageToggleButton.isChecked());
        switchMessageToggleButton.setClickable(true);
        showSnack(Applanga.getString("label_server_problem", Applanga.getString(getResources(), R.string.label_server_problem)));
        AppLogger.error(LogTags.GENERAL, throwable.getMessage());

    }

    private static void dismissMessageDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }


    /**
     * Closes the progress dialog, unlocks the switch and shows the server's message with an OK
     * button.
     */
    private void onSmsOptInUpdated(Context context, DataResponse dataResponse) throws Exception {
        //user opt in phone
        Util.hideProgressDialog();
        switchMessageToggleButton.setClickable(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Applanga.setMessage(builder, dataResponse.getMessage());
        Applanga.setPositiveButton(builder, Applanga.getString(getResources(), R.string.label_ok), (dialog, which) -> dismissMessageDialog(dialog, which));
        builder.create().show();
        AppLogger.info(LogTags.GENERAL, "Messaging service updated...");

    }


    /**
     * Same pattern as updateSmsOptIn for the verification phone switch. The error handler gets the
     * requested value so it can restore the opposite state.
     */
    @SuppressLint("CheckResult")
    public void updateVerificationOptIn(Context context, boolean isOptIn) {
        Util.showProgressDialog(getContext(), Applanga.getString(getResources(), R.string.progress_message), false);
        switchVPMessageToggleButton.setClickable(false);
        profile = presenter.getProfile();
        if (checkNetworkAvailable(context)) {
            MainApp.dataProvider.updateVerificationOptIn(isOptIn, profile).compose(ObservableUtils.applyDefault()).subscribe(dataResponse -> onVerificationOptInUpdated(context, dataResponse), throwable -> onVerificationOptInUpdateError(isOptIn, throwable));
        } else {
            Util.hideProgressDialog();
            switchVPMessageToggleButton.setClickable(true);
        }
    }

    /**
     * Sets the switch to the opposite of the request, e.g. a failed opt-out of false leaves it
     * checked.
     */
    private void onVerificationOptInUpdateError(boolean isOptIn, Throwable throwable) throws Exception {
        Util.hideProgressDialog();
        // Unlike the SMS error handler, this uses the requested value, so the result does not
        // depend on later taps.
        switchVPMessageToggleButton.setChecked(!isOptIn);
        switchVPMessageToggleButton.setClickable(true);
        showSnack(Applanga.getString("label_server_problem", Applanga.getString(getResources(), R.string.label_server_problem)));
        AppLogger.error(LogTags.GENERAL, throwable.getMessage());

    }

    private static void dismissVerificationDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Unlocks the switch and shows the server's message. The switch keeps the state set by the
     * user or by setupPhoneDisplay.
     */
    private void onVerificationOptInUpdated(Context context, VerificationOptInSMSModel verificationOptInSMSModel) throws Exception {
        Util.hideProgressDialog();
        switchVPMessageToggleButton.setClickable(true);
        switchVPMessageToggleButton.setClickable(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Applanga.setMessage(builder, verificationOptInSMSModel.getMessage());
        Applanga.setPositiveButton(builder, Applanga.getString(getResources(), R.string.label_ok), (dialog, which) -> dismissVerificationDialog(dialog, which));
        builder.create().show();
        AppLogger.info(LogTags.GENERAL, "Messaging service updated for verification phone...");
    }

    /**
     * Fades the overlay out, hides it when the fade ends, and lifts the NOT_TOUCHABLE flag that
     * showLoading set.
     */
    @Override
    public void hideLoading() {
        // The fade starts at the overlay's current alpha, and the end action hides it so it no
        // longer covers the layout.
        progressOverlay.animate().alpha(0f).withEndAction(this::hideProgressOverlay);
        if (requireActivity() != null)
            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * On success, sign-in continues by wiping local study data. deleteStudyData leads to
     * startStudySetup and then to the country or onboarding screen.
     */
    private void onSignInResult(boolean isSuccess, String message) {
        hideLoading();
        if (isSuccess) {
            deleteStudyData(getActivity());
        } else {
            showMessage(message);
        }
    }

    /**
     * Listener for the custom field inputs. Enter or done saves the field, whose key is the view
     * tag set in addCustomField. Returning false leaves the event unconsumed, so the keyboard's
     * default handling still runs.
     */
    private boolean onNameEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || id == EditorInfo.IME_ACTION_DONE) {
            saveCustomField(String.valueOf(textView.getText()), String.valueOf(textView.getTag()));
        }
        return false;
    }

    /**
     * Shown instead of the account list while the ACCOUNT_ON_CALL preference is set. It returns
     * early when the fragment is detached.
     */
    private void showAccountOnCallDialog() {
        if (getActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Applanga.setTitle(builder, R.string.toggle_account_on_call_title);

        Applanga.setPositiveButton(builder, R.string.label_ok, (dialog, which) -> cancelDialog(dialog, which)).create().show();
    }

    /**
     * Saves the number on enter or done only when its digits pass Util.isValidPhoneNumber and
     * phoneValid is true. The raw text is passed on, and updatePhone strips it.
     */
    private boolean onPhoneEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || id == EditorInfo.IME_ACTION_DONE) {
            String number = etPhNumber.getText().toString();
            // phoneValid may have been set by the country check in phoneWatcher, so both checks
            // must hold.
            if(Util.isValidPhoneNumber(number.replaceAll("[^\\d.]", "")) && phoneValid) {
                updatePhone(getContext(),selectedCountryCode,countryCodeView.getText().toString(), number);
            }

        }
        return false;
    }

    /**
     * Uses a padded TextView as the title so the long withdrawal text wraps. Yes calls
     * onLeaveStudyConfirmed; cancel has no listener and only closes the dialog.
     */
    private void showLeaveStudyDialog() {
        if (getActivity() == null) {
            return;
        }
        TextView view = new TextView(getActivity());
        Applanga.setText(view, Applanga.getString(getResources(), R.string.study_withdrawn_request));
        view.setPadding(50, 50, 50, 50);
        view.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Medium);
        view.setTextColor(getResources().getColor(R.color.black));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setCustomTitle(view);

        // The positive button starts the withdrawal, and the result comes back through
        // onStudyWithdrawn.
        Applanga.setPositiveButton(builder, Applanga.getString(getResources(), R.string.yes), (dialog, which) -> onLeaveStudyConfirmed(dialog, which));

        Applanga.setNegativeButton(builder, Applanga.getString(getResources(), R.string.label_cancel), null).create().show();
    }

    /**
     * Runs ten seconds after a successful account switch, through restartHandler. The host must be
     * a MainActivity, or the cast throws.
     */
    private void restartMainActivity() {
        hideLoading();
        ((MainActivity) requireActivity()).restartActivity();
    }

    /**
     * Looks for the focused view in this fragment's view tree, then for its focused direct child,
     * and falls back to the activity's focus when the view is gone.
     */
    private View getCurrentFocusedView() {
        View currentFocus = null;
        if (getView() != null) {
            currentFocus =  getView().findFocus();
            if (currentFocus == null && getView() instanceof ViewGroup) {
                currentFocus = ((ViewGroup) getView()).getFocusedChild();
            }
        } else if (getActivity() != null) {
            currentFocus = getActivity().getCurrentFocus();
        }

        return currentFocus;
    }

    /**
     * Repeats until nothing in the fragment holds focus, because clearing focus on one view can
     * pass it to another. The two-second cap ends the loop if focus keeps returning.
     */
    private void clearFocusAll() {
        long timestamp = System.currentTimeMillis();
        View currentFocus = getCurrentFocusedView();

        // Elapsed time is measured from the start of the call, so the loop cannot run more than
        // about 2000 ms.
        while (currentFocus != null && (System.currentTimeMillis() - timestamp < 2000)) {
            currentFocus.clearFocus();
            currentFocus = getCurrentFocusedView();
        }
    }

    /**
     * Finds a custom field by its tag and shows or clears the validation error on its input
     * layout. The field must have been added by addCustomField.
     */
    private void showFieldError(String code, boolean isFailed) {
        // findViewWithTag returns the first match in the tree, here the inflated root that
        // addCustomField tagged.
        View view = getView().findViewWithTag(code);
        TextInputLayout inputLayout = view.findViewById(R.id.input_layout);

        if (isFailed) {
            inputLayout.setError(getValidationMessage(code));
            inputLayout.setErrorEnabled(true);
        } else {
            inputLayout.setErrorEnabled(false);
        }
    }

    /**
     * Runs inside fromCallable, so an exception from the storage layer reaches
     * onPasscodeChangeError instead of the caller.
     */
    private Boolean changePinCode(String oldPin, String newPin) throws Exception {
        MainApp.storageAccess.changePinCode(getActivity(), oldPin, newPin);
        return Boolean.TRUE;
    }

    /**
     * Saves the new passcode in preferences and shows a confirmation only while attached. The
     * overlay is hidden in every case.
     */
    private void onPasscodeChanged(String newPasscode, Boolean result) throws Exception {
        PreferenceStore.put(PreferenceKeys.PASSCODE, newPasscode);
        if (isAdded()) {
            Util.showAlertDialog(getContext(), Applanga.getString(getContext().getResources(), R.string.passcode_updated));
        }
        progressOverlay.setVisibility(View.GONE);
    }

    /**
     * Shows the overlay and the sync prompt, then hands off to onSignOutResult. Callers check the
     * network before calling.
     */
    private void requestSignOut() {
        showLoading();
        verifyAccount((isSuccess, message) -> onSignOutResult(isSuccess, message));

    }

    /**
     * Shows an alert only while attached, and hides the overlay that onActivityResult made
     * visible.
     */
    private void onPasscodeChangeError(Throwable throwable) throws Exception {
        if (isAdded()) {
            Util.showAlertDialog(getContext(), Applanga.getString(getContext().getResources(), R.string.error_passcode_failed));
        }
        progressOverlay.setVisibility(View.GONE);
    }

    /**
     * Validation message based on code.
     *
     * @param code Input of code.
     * @return Validation message.
     */
    private String getValidationMessage(String code) {
        String description = null;
        RegistrationModel surveyData = MainApp.resourceManager.getRegistration().create(getContext());
        for (RegistrationModel.Data data : surveyData.totalFields
        ) {
            if (data.key.equals(code)) {
                description = data.fieldTitle;
                break;
            }
        }

        // With translation on, the key is "<studyId>_<code>_validation" with the code itself as
        // fallback, e.g. "S1_regCustomField2_validation". Otherwise the field title is joined to
        // the generic message.
        if (LanguageConfirmationActivity.isTranslationEnabled()){
            return Applanga.getString(MainApp.dataProvider.getStudyId()+"_"+code+"_validation", code);
        }
        return description + " " + Applanga.getString(getActivity(), R.string.custom_field_validation_message);
    }

    /**
     * Optional fields are never missing. Required ones are missing when the text is null or blank,
     * so "   " counts as missing.
     */
    private boolean isMissingRequired(boolean isRequired, String text) {
        return isRequired && TextUtils.isNullOrBlank(text);
    }

    /**
     * Shows the progress dialog before the network check and hides it again when offline. Success
     * and error both end in handlers that close it.
     */
    @SuppressLint("CheckResult")
    private void updatePhone(Context context, String selectedCountryCode, String dial_code, String mobile) {
        Util.showProgressDialog(getContext(), Applanga.getString(getResources(), R.string.progress_message), false);
        profile = presenter.getProfile();
        if (checkNetworkAvailable(context)) {
            // Only digits and dots from the number are sent, together with the country code and
            // the dial code text.
            MainApp.dataProvider.updatePhoneNumber(profile,selectedCountryCode,dial_code, mobile.replaceAll("[^\\d.]", "")).compose(ObservableUtils.applyDefault()).subscribe(dataResponse -> onPhoneUpdateSuccess(dataResponse), throwable -> onPhoneUpdateError(throwable));
        } else {
            Util.hideProgressDialog();
        }
    }

    /**
     * Sends names and gender only when both names pass validation and at least one of the three
     * values differs from the stored meta, ignoring case. For example, "ann" against a stored
     * "Ann" with the same last name and gender sends nothing.
     */
    private void saveNameAndGender() {
        profile = presenter.getProfile();
        if (validateFirstName() && validateLastName()) {
            // Because && short-circuits, a failed first name check skips the last name check, so
            // its error display is not refreshed.
            if (!mEtFirstName.getText().toString().equalsIgnoreCase(profile.getParticipantMeta().firstName)
                    || !mEtLastName.getText().toString().equalsIgnoreCase(profile.getParticipantMeta().lastName)
                    || !mEtGender.getText().toString().equalsIgnoreCase(profile.getParticipantMeta().gender)) {

                presenter.updateProfile(getContext(), mEtFirstName.getText().toString(), mEtLastName.getText().toString(),
                        mEtGender.getText().toString(), selectedGender == null ? null : selectedGender.identifier);

            }
        }
    }

    /**
     * Inflates one custom field and tags both its root and its EditText with the field key, which
     * saveCustomField and showFieldError use to find it. The stored value from the participant
     * meta is shown in it, and the title can be localized per study.
     */
    private void addCustomField(String hint, String tag) {
        String value = "";

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View addView = layoutInflater.inflate(R.layout.layout_text_input, null);
        addView.setTag(tag);
        TextInputLayout inputLayout = addView.findViewById(R.id.input_layout);
        EditText editText = addView.findViewById(R.id.et_input);
        editText.setSingleLine();
        editText.setTag(tag);
        // Input is capped at 60 characters, on a single line, with a done action that
        // onNameEditorAction handles.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        if(profile.getParticipantMeta() != null){
            switch (tag) {
                case "regCustomField1":
                    value = profile.getParticipantMeta().regCustomField1;
                    break;
                case "regCustomField2":
                    value = profile.getParticipantMeta().regCustomField2;
                    break;
                case "regCustomField3":
                    value = profile.getParticipantMeta().regCustomField3;
                    break;
            }
        }

        editText.setOnEditorActionListener(nameEditorListener);

        Applanga.setText(editText, value);
        String title;
        // With the localization flag on, the title is looked up as "<studyId>_<tag>" with the
        // config hint as fallback.
        if (MainApp.dataProvider.isApplangaEnable()){
            title = Applanga.getString(MainApp.dataProvider.getStudyId()+"_"+tag, hint);
        } else
            title = hint;

        inputLayout.setHint(title);

        // Adds the field only into a container that already has children, and skips it when a
        // child with the same tag exists, so repeated bindProfile calls do not duplicate a field.
        if (llPiiViewContainer.getChildCount() > 0) {
            boolean isViewAdded = false;
            for (int i = 0; i < llPiiViewContainer.getChildCount(); i++) {
                if (llPiiViewContainer.getChildAt(i).getTag() != null) {
                    if (llPiiViewContainer.getChildAt(i).getTag().equals(tag))
                        isViewAdded = true;
                }
            }

            if (!isViewAdded)
                llPiiViewContainer.addView(addView);
        }
    }

    /**
     * Writes the value into the profile meta only when the field has a rule and passes it, and
     * sets the field's error display either way. For example, an optional regCustomField2 with ""
     * is stored as empty and its error cleared. The profile is saved through the presenter even
     * when validation failed.
     */
    private void saveCustomField(String value, String key) {
        Profile profile = presenter.getProfile();

        if (profile != null && profile.getParticipantMeta() != null) {
            switch (key) {
                case "regCustomField1":
                    if (requiredFields != null && requiredFields.containsKey(key)) {
                        boolean isRequired = requiredFields.get(key);
                        if (!isMissingRequired(isRequired, value)) {
                            profile.getParticipantMeta().regCustomField1 = value;
                            showFieldError(key, false);
                        } else {
                            showFieldError(key, true);
                        }
                    }
                    break;
                case "regCustomField2":
                    if (requiredFields != null && requiredFields.containsKey(key)) {
                        boolean isRequired = requiredFields.get(key);

                        if (!isMissingRequired(isRequired, value)) {
                            profile.getParticipantMeta().regCustomField2 = value;
                            showFieldError(key, false);
                        } else {
                            showFieldError(key, true);
                        }
                    }
                    break;
                case "regCustomField3":
                    if (requiredFields != null && requiredFields.containsKey(key)) {
                        boolean isRequired = requiredFields.get(key);
                        if (!isMissingRequired(isRequired, value)) {
                            profile.getParticipantMeta().regCustomField3 = value;
                            showFieldError(key, false);
                        } else {
                            showFieldError(key, true);
                        }
                    }
                    break;
            }
        }

        // Runs for every key, including unknown ones, and passes whatever profile the presenter
        // returned, which may be null.
        presenter.saveProfile(getContext(), profile);
    }

    /**
     * Offers view or email consent. Index 0 views and index 1 emails, and the translated list is
     * rebuilt in the same order so the indexes still match.
     */
    private void showConsentOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        String[] options = Applanga.getStringArray(getResources(),R.array.consent_view);
        if(LanguageConfirmationActivity.isTranslationEnabled()) {
            // The translated list replaces the resource array but keeps two entries in the same
            // order.
            options = new String[]{(Applanga.getString(getResources(), R.string.view_consent)), (Applanga.getString(getResources(), R.string.email_consent))};
        }
        builder.setItems(options,
                (dialogInterface, i) -> onConsentOptionSelected(dialogInterface, i));
        Applanga.setNegativeButton(builder, Applanga.getString(getResources(), R.string.label_cancel), null)
                .create().show();
    }

    /**
     * Maps the dialog index back to the action. Any other index does nothing.
     */
    private void onConsentOptionSelected(DialogInterface dialogInterface, int i) {
        switch (i) {
            case 0:
                // Without a cohort id there is no form to open, so the review row is hidden
                // instead.
                if (!TextUtils.isEmpty(cohortId)) {
                    ConsentFormUtils.viewConsentForm(getContext(), cohortId);
                } else {
                    mTvReviewConsent.setVisibility(View.GONE);
                }
                break;
            case 1:
                ConsentFormUtils.emailConsent(getContext());
                break;
        }
    }

    /**
     * Loads the country list, attaches a flag drawable to each entry for the picker, and shows the
     * flag and dial code of the entry matching the profile. For example, countryCode "+44" with
     * ISO "gb" matches the entry with code "GB" and dial "+44", which sets the flag, the "+44"
     * text and selectedCountryCode "GB".
     */
    private void setupCountryFlag(AppCompatImageView flagIcon, EditText countryCodeEditText, String countryCode, String countryIsoCode) {
        countryCodes = MainApp.studyManager.getCountryCodes(getContext());

        PreferenceStore.getPreferences(true)
                .getString("countryIsoCode2", "");
        // With no country list, nothing is shown and countryCodes keeps the empty or null value.
        if (countryCodes == null || countryCodes.isEmpty()) return;
        for (int index = 0; index < countryCodes.size(); index++) {

            String code = countryCodes.get(index).code;
            String dial_code = countryCodes.get(index).dial_code;
            // The asset lookup uses the lowercase country code; a missing asset leaves imageFile
            // unchanged for that entry.
            Drawable drawable = ResUtils.getDrawableFromAssets(getContext(), code.toLowerCase());


            if (drawable != null) {
                countryCodes.get(index).imageFile = drawable;
            }
            if (countryCode != null) {
                // ISO codes match without case and dial codes must match exactly, so "+44" and
                // "44" differ.
                if (countryIsoCode != null && code.equalsIgnoreCase(countryIsoCode) && countryCode.equals(dial_code)) {
                    //now get the properly formatted number
                    flagIcon.setImageDrawable(drawable);
                    Applanga.setText(countryCodeEditText, countryCodes.get(index).dial_code);
                    countryCode = countryCodes.get(index).dial_code;
                    countryIsoCode = countryCodes.get(index).code;
                    selectedCountryCode = countryIsoCode;
                } else if (countryIsoCode != null && !countryIsoCode.isEmpty() || !countryCode.equals(dial_code)) {
                    if (code.equalsIgnoreCase(countryIsoCode)) {
                        if (countryCode.equals(dial_code)) {
                            flagIcon.setImageDrawable(drawable);
                            Applanga.setText(countryCodeEditText, countryCodes.get(index).dial_code);
                            selectedCountryCode = countryCodes.get(index).code;
                        }
                    }
                } else {
                    // Reached only when no ISO code is known and the dial codes match. The first
                    // such entry wins, and because its code then becomes the ISO value, later
                    // entries with the same dial code no longer match. selectedCountryCode is left
                    // as it was here.
                    flagIcon.setImageDrawable(drawable);
                    Applanga.setText(countryCodeEditText, countryCodes.get(index).dial_code);
                    countryCode = countryCodes.get(index).dial_code;
                    countryIsoCode = countryCodes.get(index).code;
                }

            }
        }
    }

    /**
     * Static variant used for the verification phone flag. It sets the image only for an exact ISO
     * and dial code match, and otherwise leaves the previous image.
     */
    public static void setCountryFlag(AppCompatImageView flagIcon, String countryCode, String countryIsoCode) {
        List<CountryCode> codes = MainApp.studyManager.getCountryCodes(MainApp.appContext);
        if (codes == null || codes.isEmpty()) return;
        for (int index = 0; index < codes.size(); index++) {

            String code = codes.get(index).code;
            String dial_code = codes.get(index).dial_code;
            Drawable drawable = ResUtils.getDrawableFromAssets(MainApp.appContext, code.toLowerCase());

            // When the ISO matches, countryCode must be non-null, because equals is called on it.
            if (countryIsoCode != null && code.equalsIgnoreCase(countryIsoCode) && countryCode.equals(dial_code)) {
                flagIcon.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Fetches the participant's cohort to decide whether the consent review row stays. Errors are
     * only logged, so the row keeps its layout state.
     */
    private void loadCohort() {
        SubscriptionHelper.add(MainApp.dataProvider.getCohorts(MainApp.dataProvider.getParticipantId())
                .compose(ObservableUtils.applyDefault())
                .subscribe(
                        this::onCohortLoaded,
                        throwable -> logCohortError(throwable)
                ));
    }


    /**
     * Rx error handler
     *
     * @param throwable - error thrown
     */
    private static void logCohortError(Throwable throwable) throws Exception {
        AppLogger.errorFormat(LogTags.COHORT, "Exception in cohortID %s", throwable);
    }

    /**
     * A non-empty cohort id is stored for the consent view option and passed to
     * showAgreementStatus; an empty id hides the review row.
     */
    private void onCohortLoaded(CohortResponse cohortResponse) throws Exception {
        if (!TextUtils.isEmpty(cohortResponse.cohortId)) {
            cohortId = cohortResponse.cohortId;
            ConsentFormUtils.showAgreementStatus(getContext(), mTvReviewConsent, cohortResponse.cohortId);
        } else {
            mTvReviewConsent.setVisibility(View.GONE);

        }
    }

    /**
     * Opens the account list as a dialog fragment, keyed by the mobile number for phone-verified
     * accounts and by email otherwise. A null profile passes null.
     */
    private void openAccounts() {
        profile = presenter.getProfile();
        boolean isMobileAccount = MainApp.studyManager.isProfilePhoneVerified(MainApp.profileRepository.getProfile());

        AccountListFragment accountListFragment;
        // Phone verification is checked on the repository's profile, while the key comes from the
        // presenter's profile.
        if (isMobileAccount) {
            accountListFragment = AccountListFragment.newInstance(profile != null ? profile.mobile : null);

        } else {
            accountListFragment = AccountListFragment.newInstance(profile != null ? profile.getEmail() : null);
        }
        // The dialog is shown through the parent fragment manager.
        if (getParentFragmentManager() != null) {
            accountListFragment.show(getParentFragmentManager(), accountListFragment.getTag());
        }

    }


    /**
     * Saves names and gender when the observer reports false. Any exception is logged so the
     * callback cannot crash the screen.
     */
    private void onPermissionResult(boolean isSuccess) {
        if (!isSuccess) {
            try {
                saveNameAndGender();

            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.error(LogTags.PROFILE, e.toString());
            }

        }
    }

    /**
     * Moves focus to the phone field and scrolls to it after telling the user a number is needed,
     * then closes the dialog.
     */
    private void onPhoneMissingOk(DialogInterface dialogInterface, int i) {
        etPhNumber.requestFocus();
        scrollViewProfile.smoothScrollTo(etPhNumber.getLeft(), etPhNumber.getTop());
        dialogInterface.dismiss();
    }

    private void onPhoneMissingOkFromSms(DialogInterface dialogInterface, int i) {
        etPhNumber.requestFocus();
        scrollViewProfile.smoothScrollTo(etPhNumber.getLeft(), etPhNumber.getTop());
        dialogInterface.dismiss();
    }

    /**
     * Dispatches every bound click by view id. Ids not listed are ignored.
     */
    @OnClick
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_accounts:
                // While ACCOUNT_ON_CALL is set, an explanation dialog replaces the account list.
                if (PreferenceStore.getBoolean(PreferenceKeys.ACCOUNT_ON_CALL, false)) {
                    showAccountOnCallDialog();
                } else {
                    openAccounts();
                }
                break;
            case R.id.sign_out:
                if (checkNetworkAvailable(getContext())) {
                    requestSignOut();
                }
                break;
            case R.id.documents:
                startActivity(DocumentsActivity.newIntent(getContext(), com.thread.TURBO.task_schedule.TaskProvider
                        .get("TaskProvider.TASK_ID_DOCUMENTS")));
                break;
            case R.id.review_consent:
                showConsentOptions();
                break;
            case R.id.license:
                ConsentFormUtils.viewLicenseInfo(getContext());
                break;
            case R.id.privacy_policy:
                ConsentFormUtils.viewPrivacyPolicy(getContext());
                break;
            case R.id.leave_study:
                showLeaveStudyDialog();
                break;
            case R.id.tv_account_deletion:
                showDeleteAccountDialog();
                break;
            case R.id.tv_update_devices:
                ValidicTask validicTask = (ValidicTask) com.thread.TURBO.task_schedule.TaskProvider.get("TaskProvider.TASK_ID_VALIDIC");
                validicTask.setOnboarding(false);
                Intent validicIntent = ValidicTaskActivity.newIntent(getActivity(), validicTask);
                startActivityForResult(validicIntent, 1003);
                break;
            // Handled only when Cognito auth is on and a username exists, matching the setup in
            // onViewCreated that turned the field into a tappable row. The current email goes
            // along as the change_email extra.
            case R.id.email:
                if (MainApp.dataProvider.isCognitoAuthEnable()) {
                    if (profile.getCognitoUsername() != null
                            && !TextUtils.isEmpty(profile.getCognitoUsername())) {
                        Intent emailChangeIntent = NewEmailChangeActivity
                                .newIntent(getContext(), com.thread.TURBO.task_schedule.TaskProvider.get("TaskProvider.TASK_ID_EMAIL"));
                        emailChangeIntent.putExtra("change_email", mEtEmail.getText().toString());
                        mEtEmail.getText().toString();
                        startActivity(emailChangeIntent);

                    }
                }
                break;


            case R.id.et_country_code_input:
                showCountryCodePicker(Applanga.getString(getContext().getResources(), R.string.countrycode_placeholder_text), countryCodeView, flagIconView);
                break;
            case R.id.gender:
                showGenderPicker();
                break;
            // A click on a SwitchCompat toggles it before the click listener runs, so isChecked is
            // already the new state here.
            case R.id.switchMessageToggleButton:
                if (switchMessageToggleButton.isChecked()) {
                    // With an empty phone field, turning SMS on is reverted and the user is sent
                    // to the phone field. Turning it off needs no number.
                    if (etPhNumber.getText().toString().matches("")) {
                        //not allow to move to next screen when dont have phone number
                        switchMessageToggleButton.setChecked(false);
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        Applanga.setMessage(builder, Applanga.getString(getResources(), R.string.label_enter_phone_number));
                        Applanga.setPositiveButton(builder, Applanga.getString(getResources(), R.string.label_ok), (dialog, which) -> onPhoneMissingOk(dialog, which));
                        builder.create().show();


                    } else {
                        //just turn on the value
                        switchMessageToggleButton.setChecked(true);
                        updateSmsOptIn(getContext(), true);
                    }

                } else {
                    switchMessageToggleButton.setChecked(false);
                    updateSmsOptIn(getContext(), false);
                }

                break;
            case R.id.sms_notifications:

                // The settings screen is opened only when a phone number exists; otherwise the
                // switch is unchecked and the user is asked for a number.
                if (etPhNumber.getText().toString().matches("")) {
                    //not allow to move to next screen when dont have phone number
                    switchMessageToggleButton.setChecked(false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    Applanga.setMessage(builder, Applanga.getString(getResources(), R.string.label_enter_phone_number));
                    Applanga.setPositiveButton(builder, Applanga.getString(getResources(), R.string.label_ok), (dialog, which) -> onPhoneMissingOkFromSms(dialog, which));
                    builder.create().show();


                } else {
                    Intent actIntent = new Intent(view.getContext(), SmsToggleChangeActivity.class);
                    view.getContext().startActivity(actIntent);
                }
                break;
            case R.id.switchVPMessageToggleButton:

                // The click has already toggled the switch, so its state is the requested opt-in
                // sent to the server.
                if (switchVPMessageToggleButton.isChecked()) {
                    // now turning on the verification phone button ...
                    switchVPMessageToggleButton.setChecked(true);
                    updateVerificationOptIn(getContext(),true);

                } else {
                    switchVPMessageToggleButton.setChecked(false);
                    updateVerificationOptIn(getContext(),false);
                }
                break;
            case R.id.selected_language:
                Intent actIntent = new Intent(view.getContext(), DisplaySelectedLanguageActivity.class);
                view.getContext().startActivity(actIntent);
                break;
            case R.id.notifications:
                showNotificationNotice();
                break;
            case R.id.change_password:
                Intent intent = new Intent(view.getContext(), ChangePasswordActivity.class);
                view.getContext().startActivity(intent);
                break;
            case R.id.change_passcode:
                startPasscodeChange();
                break;
            case R.id.account_info:
                Util.showAlertDialog(getContext(), Applanga.getString(getResources(), R.string.account_info));
                break;
            case R.id.info:
                Util.showAlertDialog(getContext(), Applanga.getString(getResources(), R.string.info));
                break;
        }


    }

    /**
     * Copies display values into an array in genderOptions order, so the dialog index maps
     * straight back in onGenderSelected. It returns early when the fragment is detached.
     */
    private void showGenderPicker() {
        if (getActivity() == null) {
            return;
        }

        // Sized from genderOptions, which bindProfile fills from the gender config.
        String[] genders = new String[genderOptions.size()];
        for (int index = 0; index < genderOptions.size(); index++) {
            genders[index] = genderOptions.get(index).value;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Applanga.setTitle(builder, Applanga.getString(getResources(), R.string.select_gender));
        builder.setItems(genders, (dialogInterface, i) -> onGenderSelected(genders, dialogInterface, i));
        Applanga.setNegativeButton(builder, Applanga.getString(getResources(), R.string.label_cancel), null).create().show();
    }

    /**
     * Lists countryCodes in a RecyclerView inside a dialog. A selection updates the flag, the dial
     * code text and selectedCountryCode, then saves the phone number with the new country and
     * closes the dialog.
     */
    private void showCountryCodePicker(String title, EditText countryCodeEditText, AppCompatImageView flagIcon) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        Applanga.setTitle(builder, title);
        builder.setCancelable(true);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View addView = layoutInflater.inflate(R.layout.alert_country_code_layout, null);
        builder.setView(addView);
        AlertDialog dialog = builder.create();

        RecyclerView recyclerView = addView.findViewById(R.id.country_code_list);
        // The adapter gets the same list that setupCountryFlag filled, and the selection index
        // refers to it.
        recyclerView.setAdapter(new CountryCodeAdapter(getContext(), countryCodes, new CountryCodeAdapter.CountrySelectListener() {
            @Override
            public void onCountrySelected(int index) {
                flagIcon.setImageDrawable(countryCodes.get(index).imageFile);
                Applanga.setText(countryCodeEditText, countryCodes.get(index).dial_code);
                selectedCountryCode = countryCodes.get(index).code;

                // The dial code is read back from countryCodeView after it was set, so the request
                // always carries the selected entry's dial code.
                updatePhone(getContext(),selectedCountryCode,countryCodeView.getText().toString(), etPhNumber.getText().toString().replaceAll("[^\\d.]",""));
                dialog.dismiss();
            }
        }));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        dialog.show();
    }

    /**
     * Same custom-title layout as the withdrawal dialog. Yes calls onDeleteAccountConfirmed;
     * cancel only closes the dialog.
     */
    private void showDeleteAccountDialog() {
        if (getActivity() == null) {
            return;
        }
        TextView view = new TextView(getActivity());
        Applanga.setText(view, Applanga.getString(getResources(), R.string.label_message_account_deletion));
        view.setPadding(50, 50, 50, 50);
        view.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Medium);
        view.setTextColor(getResources().getColor(R.color.black));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCustomTitle(view);

        Applanga.setPositiveButton(builder, Applanga.getString(getResources(), R.string.yes), (dialog, which) -> onDeleteAccountConfirmed(dialog, which));

        Applanga.setNegativeButton(builder, Applanga.getString(getResources(), R.string.label_cancel), null).create().show();
    }

    /**
     * Applies the server's SMS opt-in, replacing the value bindProfile took from the profile,
     * unlocks the switch and closes the dialog.
     */
    private void onSmsOptInLoaded(OptInSMSModel optInSMSModel) throws Exception {
        switchMessageToggleButton.setClickable(true);
        switchMessageToggleButton.setChecked(optInSMSModel.optInSMS);
        AppLogger.info(LogTags.GENERAL, "Getting messaging preference.");
        Util.hideProgressDialog();
    }

    private void showNotificationNotice() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        Applanga.setTitle(builder, Applanga.getString(getResources(), R.string.notification_notice_title));
        Applanga.setMessage(builder, Applanga.getString(getResources(), R.string.notification_notice_body));

        Applanga.setPositiveButton(builder, Applanga.getString(getResources(), R.string.notification_edit), (dialogInterface, i) -> onNotificationSettingsClicked(dialogInterface, i));

        Applanga.setNegativeButton(builder, Applanga.getString(getResources(), R.string.label_cancel), null).create().show();
    }

    /**
     * Opens the system notification settings for this app.
     */
    private void openNotificationSettings() {
        Intent intent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {   // Only use on API26+
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());

        } else {
            // Older API levels open the app details page, addressed by a package URI built from
            // the app's package name.
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getContext().getPackageName(), null));

        }
        startActivity(intent);
    }

    /**
     * Turning biometric unlock on stores true only when BiometricManager reports success or an
     * unlisted result. On a known failure the switch is set back to off, which fires this listener
     * again and stores false through the unchecked branch.
     */
    @OnCheckedChanged
    public void onCheckedChanged(SwitchCompat switchCompat) {
        switch (switchCompat.getId()) {
            case R.id.touch_id:
                if (switchCompat.isChecked()) {
                    boolean newValue = false;
                    // Each case only picks the value to store and the message to show; the
                    // preference is written after the switch.
                    switch (BiometricManager.from(requireContext()).canAuthenticate()) {
                        case BiometricManager.BIOMETRIC_SUCCESS:
                            newValue = true;
                            // The user can authenticate with biometrics.
                            break;
                        case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                            // The user can't authenticate because no biometric sensor is available.
                            showSnackMessage(R.string.no_touch_id);
                            break;
                        case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                            // The user can't authenticate because the biometric sensor is unavailable.
                            showSnackMessage(R.string.no_touch_id);
                            break;
                        case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                            // No biometrics are enrolled on the device.
                            showSnack(Applanga.getString(getResources(), R.string.error_msg_biometric_not_setup));
                            break;
                        default:
                            // Any other result leaves the setting enabled.
                            newValue = true;
                            break;
                    }
                    // Written before the switch is reset, so the unchecked callback that follows
                    // stores the same false value.
                    PreferenceStore.put(PreferenceKeys.TOUCH_ID, newValue);
                    // Setting true when already checked fires no callback; setting false from
                    // checked re-enters this method.
                    switchCompat.setChecked(newValue);
                } else {
                    PreferenceStore.put(PreferenceKeys.TOUCH_ID, switchCompat.isChecked());
                }
                break;
        }

    }

    /**
     * Shows the data provider's sync prompt. The callback receives success and a message, and the
     * sign-in and sign-out handlers act on them.
     */
    @Override
    public void verifyAccount(StatusCallback callback) {
        MainApp.dataProvider.showSyncPrompt(getContext(), callback);
    }

    /**
     * Handles the passcode change started with request code 1244. The old passcode is read from
     * the step result under "PassCodeCreationStep.oldPin" and the new one is the step result
     * itself. Every other request or result, including a cancelled change, goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1244 && resultCode == Activity.RESULT_OK) {
            // The task result is stored under the extra key used by ViewTaskActivity.
            TaskResult taskResult = (TaskResult) data.getSerializableExtra("ViewTaskActivity.ExtraTaskResult");
            String oldPin = (String) taskResult.getStepResult("passcode")
                    .getResultForIdentifier("PassCodeCreationStep.oldPin");
            String newPin = (String) taskResult.getStepResult("passcode").getResult();
            // The overlay is made visible directly rather than through showLoading, so touches are
            // not blocked, and both handlers hide it.
            progressOverlay.setVisibility(View.VISIBLE);
            Observable.fromCallable(() -> changePinCode(oldPin, newPin)).compose(ObservableUtils.applyDefault())
                    .subscribe(result -> onPasscodeChanged(newPin, result), throwable -> onPasscodeChangeError(throwable));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Also refreshes the cached profile. It returns null when there is no profile.
     */
    @Override
    public String getCurrentUserEmail() {
        profile = presenter.getProfile();
        String currentEmail = null;
        if (profile != null) {
            currentEmail = profile.getEmail();
        }
        return currentEmail;
    }

    /**
     * Fades the overlay in and blocks every touch on the window until hideLoading clears the flag.
     */
    @Override
    public void showLoading() {
        progressOverlay.animate().alpha(1f).withStartAction(this::showProgressOverlay);
        requireActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

    }

    /**
     * Wraps the profile layout in a FrameLayout so the progress overlay, added second, sits on top
     * of it. It also registers with EventBus for account events.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // The container supplies the context, so this fragment must be inflated with a parent.
        FrameLayout frameLayout = new FrameLayout(container.getContext());
        frameLayout.addView((ViewGroup) inflater.inflate(R.layout.fragment_profile, container, false));

        progressOverlay = inflater.inflate(R.layout.progress, container, false);
        progressOverlay.setVisibility(View.GONE);
        frameLayout.addView(progressOverlay);

        ((MainActivity) requireActivity()).hideSlideView();
        // EventBus rejects a second registration of the same subscriber, and the view can be
        // created again while the fragment lives. onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault()
                    .register(this);
        }

        // Align the touch id switch and app icon for RTL layouts
        int layoutDirection = getResources().getConfiguration().getLayoutDirection();
        if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            // Looked up on the new layout because ButterKnife has not bound fields yet; this local
            // shadows the bound field.
            SwitchCompat mSwTouchId = frameLayout.findViewById(R.id.touch_id);
            mSwTouchId.setGravity(Gravity.END);
            ImageView ivAppIcon = frameLayout.findViewById(R.id.iv_app_icon);
            ivAppIcon.setScaleType(ImageView.ScaleType.FIT_END);
        }

        return frameLayout;
    }

    /**
     * Attaches to the activity's content view, so it can only be called while attached.
     */
    public void showSnack(String message) {
        Snackbar.make
                (requireActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
                .show();
    }


    /**
     * Declares that this fragment contributes to the options menu.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Removes pending restarts and unregisters from EventBus, balancing the registration in
     * onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every callback and message queued on this handler.
        restartHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }


    /**
     * Picks the start screen. When MainActivity.touchListenerEnabled is set it opens onboarding
     * and clears the flag; otherwise the "country" preference flag picks country selection or
     * onboarding. The host activity is then finished.
     */
    @Override
    public void openStartScreen() {

        Intent intent = null;
        // The static flag is cleared here, so the next call uses the preference-based choice.
        if (MainActivity.touchListenerEnabled) {
            intent = new Intent(getActivity(), OnboardingActivity.class);
            MainActivity.touchListenerEnabled = false;

        } else {
            if (PreferenceStore.getPreferences(true).getBoolean("country", false)) {
                intent = new Intent(getActivity(), CountryAndLanguageSelectionActivity.class);
                intent.putExtra("isRefresh", false);

            } else {
                intent = new Intent(getActivity(), OnboardingActivity.class);
            }
        }

        // CLEAR_TOP with SINGLE_TOP reuses an existing instance; finishing the host keeps the back
        // button from returning to the profile.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        requireActivity().finish();
    }

    private void hideProgressOverlay() {
        progressOverlay.setVisibility(View.GONE);
    }

    /**
     * Shows a message with an OK button that closes it; does nothing while detached.
     */
    @Override
    public void showMessage(String message) {
        if (getActivity() == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Applanga.setMessage(builder, message);

        Applanga.setPositiveButton(builder, Applanga.getString(getResources(), R.string.label_ok), (dialog, which) -> dismissDialog(dialog, which)).create().show();
    }

    /**
     * Last confirmation before sign-out, shown after verifyAccount succeeds. The positive button
     * calls presenter.signOut2.
     */
    public void showSignOutDialog() {
        if (getActivity() == null) {
            return;
        }
        TextView view = new TextView(getActivity());
        Applanga.setText(view, Applanga.getString(getResources(), R.string.sign_out_info));
        view.setPadding(50, 50, 50, 50);
        view.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Medium);
        view.setTextColor(getResources().getColor(R.color.black));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCustomTitle(view);

        // Cancel has no listener and only closes the dialog, so nothing is signed out.
        Applanga.setPositiveButton(builder, Applanga.getString(getResources(), R.string.sign_out), (dialog, which) -> onSignOutConfirmed(dialog, which));

        Applanga.setNegativeButton(builder, Applanga.getString(getResources(), R.string.label_cancel), null).create().show();
    }

    /**
     * Runs clearStudyData on the io scheduler and passes a true result to onClearDataResult on the
     * main thread. A failure is only logged.
     */
    public void deleteStudyData(Context context) {
        ProfileFragment profileFragment = this;
        SubscriptionHelper.add(Observable.fromCallable(() -> clearStudyData(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> profileFragment.onClearDataResult(context, aBoolean), throwable -> logWipeError(throwable)));
    }

    /**
     * On success the activity restarts after a 10-second delay. On failure the overlay is hidden
     * and the event's message is shown.
     */
    @Subscribe
    public void onAccountSwitch(AccountSwitchEvent accountSwitchEvent) {
        if (accountSwitchEvent.isSuccess()) {
            // postDelayed takes milliseconds, and onDestroy cancels the restart if the fragment
            // goes away first.
            restartHandler.postDelayed(this::restartMainActivity, 10000);
        } else {
            hideLoading();
            showMessage(accountSwitchEvent.getMessage());
        }
    }

    /**
     * Action 0 signs in directly when an email or a mobile number is given. Action 1 syncs and
     * then wipes data for a fresh setup, and action 2 signs out when online. Other actions are
     * ignored.
     */
    @Subscribe
    public void onAccountToggle(AccountToggleRequest accountToggleRequest) {
        switch (accountToggleRequest.getAction()) {
            // Both identifiers empty means there is no account to sign in to, so the request is
            // dropped.
            case 0:
                if (!TextUtils.isEmpty(accountToggleRequest.getEmail()) || !TextUtils.isEmpty(accountToggleRequest.getMobile())) {
                    presenter.signIn(getActivity(), accountToggleRequest.getEmail(), accountToggleRequest.getUsername(), accountToggleRequest.getMobile());
                }
                break;
            case 1:
                requestAccountSignIn();
                break;
            case 2:
                if (checkNetworkAvailable(getContext())) {
                    requestSignOut();
                }
                break;
        }
    }

    /**
     * Shared by every custom field input added by addCustomField.
     */
    private final EditText.OnEditorActionListener nameEditorListener = (textView, id, keyEvent) -> onNameEditorAction(textView, id, keyEvent);

    /**
     * Attached to the SMS phone field in onViewCreated.
     */
    private final TextView.OnEditorActionListener phoneEditorListener = (textView, id, keyEvent) ->
            onPhoneEditorAction(textView, id, keyEvent);

    /**
     * Checks the SMS phone number on each change. With a known SMS country, the digits must pass
     * Util.isValidPhoneNumber and PhoneNumberFormatter.isValid for that country; without one only
     * the first check applies. A valid number clears the error and checks and unlocks the SMS
     * switch. An invalid one sets the error and locks the switch, but only when the field can take
     * focus.
     */
    private final TextWatcherAdapter phoneWatcher = new TextWatcherAdapter() {
        String text = "";
        String lastText = "";

        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            if (text == lastText)
                formatPending = true;
            else
                formatPending = false;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
            text = s.toString();
            lastText = text;
            // The country check runs only when a non-empty SMS country code is stored.
            if (profile.getParticipantMeta().smsCountryIsoName != null && !profile.getParticipantMeta().smsCountryIsoName.equalsIgnoreCase("")){
                if (Util.isValidPhoneNumber(s.toString().replaceAll("[^\\d.]", ""))) {
                    if (PhoneNumberFormatter.Companion.isValid(text,profile.getParticipantMeta().smsCountryIsoName)) {
                        phoneValid = true;
                        mTlPhNumber.setErrorEnabled(false);
                        switchMessageToggleButton.setChecked(true);
                        switchMessageToggleButton.setClickable(true);
                    }
                    else if (etPhNumber.requestFocus()) {
                        phoneValid = false;
                        mTlPhNumber.setErrorEnabled(true);
                        mTlPhNumber.setError(Applanga.getString(getContext(), R.string.error_phNo));
                        switchMessageToggleButton.setChecked(false);
                        switchMessageToggleButton.setClickable(false);
                    }
                }
                else if (etPhNumber.requestFocus()) {
                    phoneValid = false;
                    mTlPhNumber.setErrorEnabled(true);
                    mTlPhNumber.setError(Applanga.getString(getContext(), R.string.error_phNo));
                    switchMessageToggleButton.setChecked(false);
                    switchMessageToggleButton.setClickable(false);
                }
            } else {
                if (Util.isValidPhoneNumber(s.toString().replaceAll("[^\\d.]", ""))) {
                    phoneValid = true;
                    mTlPhNumber.setErrorEnabled(false);
                    switchMessageToggleButton.setChecked(true);
                    switchMessageToggleButton.setClickable(true);
                }
                else if(etPhNumber.requestFocus()){
                    phoneValid = false;
                    mTlPhNumber.setErrorEnabled(true);
                    mTlPhNumber.setError(Applanga.getString(getContext(), R.string.error_phNo));
                    switchMessageToggleButton.setChecked(false);
                    switchMessageToggleButton.setClickable(false);
                }
            }
            // When a format is pending and a country is known, the digits are reformatted and the
            // cursor is moved to the end. lastText then holds the formatted text.
            if (formatPending)
                if (profile.getParticipantMeta().smsCountryIsoName != null && !profile.getParticipantMeta().smsCountryIsoName.equalsIgnoreCase("")) {
                    // The flag is cleared before setText because setText calls this watcher again;
                    // with the flag already false, that nested call does not format a second time.
                    formatPending = !formatPending;

                    String textToSet = lastText = PhoneNumberFormatter.Companion.format(text.replaceAll("[^\\d.]", ""), profile.getParticipantMeta().smsCountryIsoName);
                    Applanga.setText(etPhNumber, textToSet);
                    etPhNumber.setSelection(lastText.length());
                }
        }
    };

}
