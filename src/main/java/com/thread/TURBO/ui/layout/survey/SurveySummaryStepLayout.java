/*
 * Reads the SurveyBody of a SurveySummaryStep and fills the summary screen. With no body or no
 * results it shows only a no-answers message. Otherwise it shows a completion line, then for each
 * answer, in order, a question view followed by an answer view. Done saves the step with
 * ACTION_NEXT and no result, and back is not consumed.
 */
package com.thread.TURBO.ui.layout.survey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.thread.TURBO.R;
import com.thread.TURBO.bridge.body.SurveyAnswer;
import com.thread.TURBO.bridge.body.SurveyBody;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

/** Lists the answers of a past survey, each question with its answer; nothing can be changed. */
public class SurveySummaryStepLayout extends RelativeLayout implements StepLayout {
    private Step step;
    private StepCallbacks callbacks;

    public SurveySummaryStepLayout(Context context) {
        super(context);
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        LayoutInflater.from(getContext()).inflate(R.layout.layout_survey_summary, this, true);
        LinearLayout answers = findViewById(R.id.llAnswers);
        TextView completed = findViewById(R.id.tvCompleted);
        SurveyBody body = ((SurveySummaryStep) step).getBody();
        // A null body, null results and an empty list all take the same path, so none of them
        // reaches the loop.
        if (body == null || body.results == null || body.results.isEmpty()) {
            completed.setText(R.string.survey_no_answers);
        } else {
            completed.setText(getContext().getString(R.string.survey_completed_at,
                    body.completionTimeLocal != null ? body.completionTimeLocal : String.valueOf(body.completionTimeUtc)));
            for (SurveyAnswer answer : body.results) {
                TextView question = new TextView(getContext());
                // A missing question text falls back to the question id.
                question.setText(answer.questionText != null ? answer.questionText : answer.questionId);
                TextView value = new TextView(getContext());
                // A missing answer text shows the not-answered string instead of an empty line.
                value.setText(answer.answerText != null ? answer.answerText : getContext().getString(R.string.survey_not_answered));
                // The 24 bottom padding is in raw pixels, not dp, and separates one
                // question-and-answer pair from the next.
                value.setPadding(0, 0, 0, 24);
                answers.addView(question);
                answers.addView(value);
            }
        }
        Button done = findViewById(R.id.next_btn);
        // The lambda reads callbacks at tap time, so setCallbacks only has to run before the first
        // tap.
        done.setOnClickListener(v -> callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, this.step, null));
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public boolean isBackEventConsumed() {
        return false;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
