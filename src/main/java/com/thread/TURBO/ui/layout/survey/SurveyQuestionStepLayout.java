/*
 * initialize builds the answer controls once, from the step and any earlier result, and onClick
 * reads them back through answer() before saving. answer() returns null when nothing is usable:
 * nothing checked, blank text, or a number that does not parse. A required question then stays on
 * screen behind an alert, while an optional one saves null with data-filled false. Back saves the
 * result object as last set, with ACTION_PREV, and is not consumed.
 */
package com.thread.TURBO.ui.layout.survey;

import android.content.Context;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.thread.TURBO.R;
import com.thread.TURBO.model.TaskModel;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a SurveyQuestionStep: its title and body, then a text or number field, or its choices
 * (radio buttons for one, check boxes for several). The answer is a String, or the chosen values
 * as an ArrayList&lt;Integer&gt;. A question that is not optional can't be left empty; an optional
 * one can be skipped (no answer stored).
 */
public class SurveyQuestionStepLayout extends RelativeLayout implements StepLayout, View.OnClickListener {
    private SurveyQuestionStep step;
    private StepResult<Object> result;
    private StepCallbacks callbacks;
    private EditText answerField;
    private final List<CompoundButton> choiceButtons = new ArrayList<>();

    public SurveyQuestionStepLayout(Context context) {
        super(context);
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = (SurveyQuestionStep) step;
        // With no earlier result a fresh StepResult is made, so result is never null in onClick or
        // on back.
        this.result = result != null ? result : new StepResult<>(step);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_survey_question, this, true);
        TextView title = findViewById(R.id.tvQuestionTitle);
        TextView body = findViewById(R.id.tvQuestionBody);
        // The formatted title and body are shown as HTML when present; otherwise the plain text
        // and an empty body are used.
        title.setText(this.step.formattedTitle != null ? Html.fromHtml(this.step.formattedTitle) : this.step.getText());
        body.setText(this.step.getFormattedBody() != null ? Html.fromHtml(this.step.getFormattedBody()) : "");
        answerField = findViewById(R.id.etAnswer);
        LinearLayout choiceContainer = findViewById(R.id.llChoices);
        // An earlier answer restores the controls. A List ticks each choice whose value it
        // contains, and any other value goes into the text field as its string.
        Object previous = this.result.getResult();
        if (this.step.isChoice()) {
            answerField.setVisibility(GONE);
            boolean single = SurveyQuestionStep.SINGLE_CHOICE.equalsIgnoreCase(this.step.getType());
            // The RadioGroup is added even for multiple choice, where it stays empty because check
            // boxes go straight into the container.
            RadioGroup group = new RadioGroup(getContext());
            choiceContainer.addView(group);
            for (TaskModel.Choice choice : this.step.getChoices()) {
                // Radio buttons inside one RadioGroup exclude each other, which gives single
                // choice. Each button needs its own id, hence generateViewId, so the group can
                // track the checked one.
                CompoundButton button = single ? new RadioButton(getContext()) : new CheckBox(getContext());
                button.setText(choice.text);
                button.setId(View.generateViewId());
                // The tag carries the choice value; answer() casts it back to Integer, so choice
                // values must be Integers.
                button.setTag(choice.value);
                button.setChecked(previous instanceof List && ((List<?>) previous).contains(choice.value));
                (single ? group : choiceContainer).addView(button);
                choiceButtons.add(button);
            }
        } else {
            if (this.step.isNumber()) {
                // Integer allows only digits and a sign; Decimal also allows a decimal point.
                answerField.setInputType(SurveyQuestionStep.INTEGER.equalsIgnoreCase(this.step.getType())
                        ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                        : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            }
            if (previous != null) {
                answerField.setText(String.valueOf(previous));
            }
        }
        Button next = findViewById(R.id.next_btn);
        next.setOnClickListener(this);
        TextView skip = findViewById(R.id.tv_skip_question);
        skip.setVisibility(this.step.isOptional() ? VISIBLE : GONE);
        // Skip stores no result and marks the data unfilled; it is visible only for optional
        // steps.
        skip.setOnClickListener(v -> {
            this.step.setDataFilled(false);
            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, this.step, null);
        });
    }

    /**
     * Returns the checked values in button order, or else the trimmed text; null stands for no
     * usable answer.
     */
    private Object answer() {
        if (step.isChoice()) {
            ArrayList<Integer> values = new ArrayList<>();
            for (CompoundButton button : choiceButtons) {
                if (button.isChecked()) {
                    values.add((Integer) button.getTag());
                }
            }
            // An empty list becomes null, so a question with nothing ticked counts as unanswered.
            return values.isEmpty() ? null : values;
        }
        String text = answerField.getText().toString().trim();
        if (text.isEmpty()) {
            return null;
        }
        if (step.isNumber()) {
            try {
                // The parse only checks the text and its value is thrown away: "1.5" passes and is
                // kept as the String "1.5", while "abc" gives null.
                Double.parseDouble(text);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return text;
    }

    @Override
    public void onClick(View view) {
        Object answer = answer();
        // A required question with no usable answer shows the alert and returns without saving, so
        // the screen stays.
        if (answer == null && !step.isOptional()) {
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.rsb_hard_not_empty_data_check)
                    .setPositiveButton(R.string.rsb_ok, null)
                    .create().show();
            return;
        }
        // An optional question left empty reaches here and saves null with data filled set to
        // false.
        step.setDataFilled(answer != null);
        result.setResult(answer);
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public boolean isBackEventConsumed() {
        // result changes only in onClick, so an answer typed but not yet confirmed with Next is
        // not in what back saves.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, result);
        return false;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
