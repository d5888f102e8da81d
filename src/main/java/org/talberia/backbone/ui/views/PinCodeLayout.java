/*
 * Builds the PIN entry screen. Every constructor calls init, which reads the shared PinCodeConfig,
 * inflates the layout into this view and then looks up its children, so the lookups only work
 * after inflation. The config sets the field's input type, the hint shown before typing and the
 * filters that cap length and restrict characters. Other code shows or hides the progress view
 * with showProgress and reaches the forgot-passcode button through its getter.
 */
package org.talberia.backbone.ui.views;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applanga.android.Applanga;

import java.util.Arrays;

import org.talberia.backbone.R;
import org.talberia.backbone.StorageAccess;
import org.talberia.backbone.storage.file.PinCodeConfig;
import org.talberia.backbone.utils.ViewUtils;

public class PinCodeLayout extends RelativeLayout {

    protected InputMethodManager imm;
    protected TextView summary;
    protected TextView title;
    protected TextView forgotPasscodeButton;
    protected TextView accountlocked;
    protected EditText editText;
    protected ImageView imgvew;
    protected View progress;
    /**
     * Read once in init; its pin length and type shape the field, so a later config change is not
     * seen until the view is built again.
     */
    protected PinCodeConfig config;


    public TextView getForgotPasscodeButton() {
        return forgotPasscodeButton;
    }

    protected void init() {
        config = StorageAccess.getInstance().getPinCodeConfig();
        imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        LayoutInflater.from(getContext())
                .inflate(R.layout.rsb_step_layout_pincode, this, true);

        title = findViewById(R.id.title);
        imgvew = findViewById(R.id.imgvew);
        accountlocked = findViewById(R.id.account_locked);
        Applanga.setText(title,R.string.passcode_prompt_message);
        Applanga.setText(accountlocked,R.string.rsb_account_locked);
        resetSummaryText();
        editText = findViewById(R.id.pincode);
        editText.requestFocus();
        PinCodeConfig.Type pinType = config.getPinType();
        // Combines the type's base input type with the variation the type returns for false, so
        // the field starts in its non-visible form.
        editText.setInputType(pinType.getInputType() | pinType.getVisibleVariationType(false));

        // Set dot text
        char[] displayDots = new char[config.getPinLength()];
        // For a pin length of 4 the hint is four of this character, matching the number of
        // characters the field will accept.
        Arrays.fill(displayDots, '\u25e6');
        Applanga.setHint(editText,new String(displayDots));

        // filter is a combination of number of filters + pin code config input filter
        InputFilter lengthFilter = new InputFilter.LengthFilter(config.getPinLength());
        // Appends to the filters already on the field instead of replacing them; with a pin length
        // of 4 the length filter rejects a fifth character.
        InputFilter[] filters = ViewUtils.addFilter(editText.getFilters(), lengthFilter);
        filters = ViewUtils.addFilter(filters, config.getPinType().getInputFilter());

        editText.setFilters(filters);
        progress = findViewById(R.id.progress);
        forgotPasscodeButton = findViewById(R.id.rsb_forgot_passcode_button);
        // Drops touches while another window covers this view.
        setFilterTouchesWhenObscured(true);
    }

    public PinCodeLayout(Context context) {
        super(context);
        init();
    }

    public PinCodeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinCodeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Only looks up the summary view again; it sets no text.
     */
    public void resetSummaryText() {
        summary = findViewById(R.id.text);
    }

    public void showProgress(boolean show) {
        // GONE rather than INVISIBLE, so the hidden progress view takes no space.
        progress.setVisibility(show ? VISIBLE : GONE);
    }

}
