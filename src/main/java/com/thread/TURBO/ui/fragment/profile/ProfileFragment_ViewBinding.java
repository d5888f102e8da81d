/*
 * Wires the profile screen's layout to a ProfileFragment. Each id is found in the source view,
 * checked against the field's type and stored on the target. Most tappable views also get a
 * listener that forwards to the fragment's single onClick(View). ButterKnife's Utils throws
 * IllegalStateException naming the field when an id is missing or mistyped, so the layout must
 * hold every id listed. Click listeners are DebouncingOnClickListener instances, which ignore
 * further clicks until the main thread has handled the current one. unbind does nothing.
 */
package com.thread.TURBO.ui.fragment.profile;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.thread.TURBO.R;

public class ProfileFragment_ViewBinding implements Unbinder {
  /**
   * Lookups run in order, and the first missing id throws, so the fields bound after it stay unset
   * on the target.
   */
  public ProfileFragment_ViewBinding(ProfileFragment target, View source) {
    // Each lookup searches source on its own. The order of the TextInputLayout wrappers and their
    // EditText children therefore does not matter.
    target.mTiEmail = Utils.findRequiredViewAsType(source, R.id.input_layout_email, "field 'mTiEmail'", TextInputLayout.class);
    target.mTiFirstName = Utils.findRequiredViewAsType(source, R.id.input_layout_first_name, "field 'mTiFirstName'", TextInputLayout.class);
    target.mTiUserName = Utils.findRequiredViewAsType(source, R.id.input_layout_user_name, "field 'mTiUserName'", TextInputLayout.class);
    target.mTiLastName = Utils.findRequiredViewAsType(source, R.id.input_layout_last_name, "field 'mTiLastName'", TextInputLayout.class);
    target.mTiGender = Utils.findRequiredViewAsType(source, R.id.input_layout_gender, "field 'mTiGender'", TextInputLayout.class);
    // First and last name fields are bound without a click handler, unlike email and gender.
    target.mEtFirstName = Utils.findRequiredViewAsType(source, R.id.first_name, "field 'mEtFirstName'", EditText.class);
    target.mEtLastName = Utils.findRequiredViewAsType(source, R.id.last_name, "field 'mEtLastName'", EditText.class);
    // The description names both the field and the method, so a failed lookup reports every
    // binding that needs this id.
    View view = Utils.findRequiredView(source, R.id.email, "field 'mEtEmail' and method 'onClick'");
    // castView reuses the view already found instead of searching again, and only checks that it
    // is an EditText.
    target.mEtEmail = Utils.castView(view, R.id.email, "field 'mEtEmail'", EditText.class);
    // Every handler passes the tapped view itself, which is what lets one onClick serve all of
    // these sources.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Both verification inputs are plain field bindings with no handler attached.
    target.mEtVerificationPhoneInput = Utils.findRequiredViewAsType(source, R.id.et_verification_phone_input, "field 'mEtVerificationPhoneInput'", EditText.class);
    target.mEtVerificationCountryCodeInput = Utils.findRequiredViewAsType(source, R.id.et_verification_country_code_input, "field 'mEtVerificationCountryCodeInput'", EditText.class);
    // The view local is reused for each id that needs both a field and a listener.
    view = Utils.findRequiredView(source, R.id.gender, "field 'mEtGender' and method 'onClick'");
    target.mEtGender = Utils.castView(view, R.id.gender, "field 'mEtGender'", EditText.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mEtUserName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'mEtUserName'", EditText.class);
    target.mTvCopyRight = Utils.findRequiredViewAsType(source, R.id.copyright, "field 'mTvCopyRight'", TextView.class);
    // The info and account info images take clicks as well, so tapping either one also reaches
    // onClick.
    view = Utils.findRequiredView(source, R.id.info, "field 'ivInfo' and method 'onClick'");
    target.ivInfo = Utils.castView(view, R.id.info, "field 'ivInfo'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.account_info, "field 'ivAccountInfo' and method 'onClick'");
    target.ivAccountInfo = Utils.castView(view, R.id.account_info, "field 'ivAccountInfo'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // mMyConnectedDevices and viewLanguageDivider are bound as plain View, so only View methods
    // apply to them without a cast.
    target.mTvParticipate = Utils.findRequiredViewAsType(source, R.id.tv_participate, "field 'mTvParticipate'", TextView.class);
    target.mMyConnectedDevices = Utils.findRequiredView(source, R.id.my_connected_devices, "field 'mMyConnectedDevices'");
    // The participant and study id labels are display-only here and get no listeners.
    target.mTvParticipantId = Utils.findRequiredViewAsType(source, R.id.tv_pid, "field 'mTvParticipantId'", TextView.class);
    target.mTvStudyId = Utils.findRequiredViewAsType(source, R.id.tv_sid, "field 'mTvStudyId'", TextView.class);
    target.viewLanguageDivider = Utils.findRequiredView(source, R.id.view_language_divider, "field 'viewLanguageDivider'");
    // The language label is both stored and tappable, so it goes through findRequiredView and then
    // castView.
    view = Utils.findRequiredView(source, R.id.selected_language, "field 'mTvLanguage' and method 'onClick'");
    target.mTvLanguage = Utils.castView(view, R.id.selected_language, "field 'mTvLanguage'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The country text and its wrapper are bound without a handler. Country code taps are wired
    // further down.
    target.mEtCountry = Utils.findRequiredViewAsType(source, R.id.country_text, "field 'mEtCountry'", EditText.class);
    target.mTiSelectedCountry = Utils.findRequiredViewAsType(source, R.id.input_layout_country, "field 'mTiSelectedCountry'", TextInputLayout.class);
    // This switch reports through an OnCheckedChangeListener, so it fires on programmatic
    // setChecked calls as well as taps, without debouncing.
    view = Utils.findRequiredView(source, R.id.touch_id, "field 'mSwTouchId' and method 'onCheckedChanged'");
    target.mSwTouchId = Utils.castView(view, R.id.touch_id, "field 'mSwTouchId'", SwitchCompat.class);
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // castParam checks that the button is a SwitchCompat before passing it on. isChecked is
        // not forwarded, so the fragment reads the state from the switch.
        target.onCheckedChanged(Utils.castParam(buttonView, "onCheckedChanged", 0, "onCheckedChanged", 0, SwitchCompat.class));
      }
    });
    // Review consent, documents and the device update label all share the same debounced onClick
    // path.
    view = Utils.findRequiredView(source, R.id.review_consent, "field 'mTvReviewConsent' and method 'onClick'");
    target.mTvReviewConsent = Utils.castView(view, R.id.review_consent, "field 'mTvReviewConsent'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The custom option label gets no listener.
    target.tvCustomOption = Utils.findRequiredViewAsType(source, R.id.tv_custom_option, "field 'tvCustomOption'", TextView.class);
    view = Utils.findRequiredView(source, R.id.documents, "field 'documentsText' and method 'onClick'");
    target.documentsText = Utils.castView(view, R.id.documents, "field 'documentsText'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_update_devices, "field 'tvUpdateDevices' and method 'onClick'");
    target.tvUpdateDevices = Utils.castView(view, R.id.tv_update_devices, "field 'tvUpdateDevices'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Email and SMS notification labels both route to onClick. The fragment tells them apart only
    // by the view it receives.
    view = Utils.findRequiredView(source, R.id.notifications, "field 'notifications' and method 'onClick'");
    target.notifications = Utils.castView(view, R.id.notifications, "field 'notifications'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.sms_notifications, "field 'smsNotifications' and method 'onClick'");
    target.smsNotifications = Utils.castView(view, R.id.sms_notifications, "field 'smsNotifications'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The password and passcode rows are tappable. The divider between their bindings is a plain
    // View field.
    view = Utils.findRequiredView(source, R.id.change_password, "field 'changePassword' and method 'onClick'");
    target.changePassword = Utils.castView(view, R.id.change_password, "field 'changePassword'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.changePasswordDivider = Utils.findRequiredView(source, R.id.change_password_divider, "field 'changePasswordDivider'");
    view = Utils.findRequiredView(source, R.id.change_passcode, "field 'changePasscode' and method 'onClick'");
    target.changePasscode = Utils.castView(view, R.id.change_passcode, "field 'changePasscode'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The license label follows the same pattern of a field plus a debounced click.
    view = Utils.findRequiredView(source, R.id.license, "field 'mlicense' and method 'onClick'");
    target.mlicense = Utils.castView(view, R.id.license, "field 'mlicense'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The message toggle container is stored without a handler; only the switches inside the
    // bindings below receive taps.
    target.llMessageToggle = Utils.findRequiredViewAsType(source, R.id.llMessageToggle, "field 'llMessageToggle'", LinearLayout.class);
    // Both message switches use click listeners rather than check-change listeners. Only user taps
    // reach onClick; programmatic setChecked calls do not.
    view = Utils.findRequiredView(source, R.id.switchMessageToggleButton, "field 'switchMessageToggleButton' and method 'onClick'");
    target.switchMessageToggleButton = Utils.castView(view, R.id.switchMessageToggleButton, "field 'switchMessageToggleButton'", SwitchCompat.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.switchVPMessageToggleButton, "field 'switchVPMessageToggleButton' and method 'onClick'");
    target.switchVPMessageToggleButton = Utils.castView(view, R.id.switchVPMessageToggleButton, "field 'switchVPMessageToggleButton'", SwitchCompat.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The country code field takes clicks as well as text, so its tap handling runs through
    // onClick.
    view = Utils.findRequiredView(source, R.id.et_country_code_input, "field 'countryCodeView' and method 'onClick'");
    target.countryCodeView = Utils.castView(view, R.id.et_country_code_input, "field 'countryCodeView'", EditText.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Both flag icons are bound as AppCompatImageView with no handlers.
    target.flagIconView = Utils.findRequiredViewAsType(source, R.id.flag_icon, "field 'flagIconView'", AppCompatImageView.class);
    target.verificationPgoneFlagIconView = Utils.findRequiredViewAsType(source, R.id.verification_flag_icon, "field 'verificationPgoneFlagIconView'", AppCompatImageView.class);
    // The phone number wrapper, its container rows and the phone EditText are plain bindings.
    target.mTlPhNumber = Utils.findRequiredViewAsType(source, R.id.input_layout, "field 'mTlPhNumber'", TextInputLayout.class);
    target.llPhoneNumber = Utils.findRequiredViewAsType(source, R.id.llPhoneNumber, "field 'llPhoneNumber'", LinearLayout.class);
    target.llVerificationPhoneNumber = Utils.findRequiredViewAsType(source, R.id.llVerificationPhoneNumber, "field 'llVerificationPhoneNumber'", LinearLayout.class);
    target.etPhNumber = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'etPhNumber'", EditText.class);
    // The scroll view is stored, so the fragment can scroll the profile content itself.
    target.scrollViewProfile = Utils.findRequiredViewAsType(source, R.id.scrollViewProfile, "field 'scrollViewProfile'", ScrollView.class);
    // The container and participant id layout are stored for the fragment to change, with no
    // listeners attached.
    target.llPiiViewContainer = Utils.findRequiredViewAsType(source, R.id.ll_pii_view_container, "field 'llPiiViewContainer'", LinearLayout.class);
    target.mTvParticipateIdTxt = Utils.findRequiredViewAsType(source, R.id.tv_participateIdTxt, "field 'mTvParticipateIdTxt'", TextView.class);
    target.mParticipateIdLayout = Utils.findRequiredViewAsType(source, R.id.participateIdLayout, "field 'mParticipateIdLayout'", LinearLayout.class);
    // The account deletion label is the last binding that is both a field and a click source.
    view = Utils.findRequiredView(source, R.id.tv_account_deletion, "field 'tvAccountDeletion' and method 'onClick'");
    target.tvAccountDeletion = Utils.castView(view, R.id.tv_account_deletion, "field 'tvAccountDeletion'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The last five ids have handlers but no fields, so the fragment reaches these views only
    // through the view passed to onClick.
    view = Utils.findRequiredView(source, R.id.leave_study, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pause_study, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy_policy, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_accounts, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.sign_out, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Nothing is released here. Fields still point at the old views and listeners stay attached
   * until the fragment replaces them.
   */
  @Override
  public void unbind() {
  }
}
