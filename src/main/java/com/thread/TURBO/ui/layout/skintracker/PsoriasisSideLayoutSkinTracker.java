/*
 * Asks on which side of the body (front, back or side) a psoriasis lesion lies, quotes the area
 * recorded by an earlier step in the prompt, and writes the answer into the step result.
 * initialize inflates the layout and re-checks a radio button whose id was stored earlier. onClick
 * records the side, builds a PsoriasisModel for the current body part and keeps it in the static
 * savedModels list. proceedIfAnswered then either advances or shows an error dialog.
 */
package com.thread.TURBO.ui.layout.skintracker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.applanga.android.Applanga;
import com.thread.TURBO.R;
import com.thread.TURBO.model.PsoriasisModel;
import com.thread.TURBO.utils.Util;

import java.util.ArrayList;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

@SuppressWarnings("Deprecated.")
public class PsoriasisSideLayoutSkinTracker extends RelativeLayout implements StepLayout, View.OnClickListener{

    private StepCallbacks callbacks;
    private Step step;
    private StepResult<Object> stepResult;
    private TextView situatedText;
    /**
     * Key for the checked button's view id, which lets initialize re-check it when the step is
     * shown again.
     */
    private String radioIdKey = "radioId";

    private RadioButton frontRadio;
    private RadioButton backRadio;
    private RadioButton sideRadio;

    /**
     * Used to build the dialog in showSelectAnswerError.
     */
    private final Context context;

    public PsoriasisSideLayoutSkinTracker(Context context) {
        super(context);
        this.context = context;
    }

    public PsoriasisSideLayoutSkinTracker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PsoriasisSideLayoutSkinTracker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Static, so every instance shares this list and it keeps its entries between steps; onClick
     * removes an entry with the same body part before adding the new one.
     */
    public static ArrayList<PsoriasisModel> savedModels = new ArrayList<>();

    @Override
    public void initialize(Step step, StepResult result) {

        this.step = step;
        this.stepResult = result != null ? result : new StepResult<>(step);

        LayoutInflater.from(getContext())
                .inflate(R.layout.layout_skintracker_psoriasis_side, this, true);

        situatedText = findViewById(R.id.tv_psoriasis_situated);
        // Reads the "area" value of the PhotographPsoriasisSkinTracker step from the task result
        // and shows it in quotes in the prompt.
        String bpText = String.valueOf(((ViewTaskActivity)getContext()).getTaskResult().getStepResult("PhotographPsoriasisSkinTracker").getResultForIdentifier("area"));
        Applanga.setText(situatedText,Applanga.getString(getResources(), R.string.android_lesion_of_psoriasis_situated, "\""+bpText+"\""));

        RadioGroup radioGroup = findViewById(R.id.radiogroup);
        frontRadio = findViewById(R.id.radiobuttonfront);
        backRadio = findViewById(R.id.radiobuttonback);
        sideRadio = findViewById(R.id.radiobuttonside);
        Button nextButton = findViewById(R.id.next_btn);
        nextButton.setOnClickListener(this);

        // The stored id is compared with each button's id, and the button that matches is checked.
        if(stepResult.getResultForIdentifier(radioIdKey) != null){
            int resultId = (int)stepResult.getResultForIdentifier(radioIdKey);
            if(resultId == frontRadio.getId())
            {
                radioGroup.check(frontRadio.getId());
            }
            if(resultId == backRadio.getId())
            {
                radioGroup.check(backRadio.getId());
            }
            if(resultId == sideRadio.getId())
            {
                radioGroup.check(sideRadio.getId());
            }
        }
    }

    @Override
    public boolean isBackEventConsumed() {
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, stepResult);
        return false;
    }



    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Advances with ACTION_NEXT only when one of the three buttons is checked.
     */
    private void proceedIfAnswered() {
        if (!frontRadio.isChecked() &&
                !backRadio.isChecked() &&
                !sideRadio.isChecked()) {
            showSelectAnswerError();
        } else {
            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult);
        }
    }

    /**
     * The dialog has a single okay button with no listener, which just closes it.
     */
    private boolean showSelectAnswerError() {
        String error_message = Applanga.getString(getResources(), R.string.error_select_answer);
        String okay = Applanga.getString(getResources(), R.string.okay);
        Applanga.setNegativeButton(Applanga.setTitle(new AlertDialog.Builder(context, R.style.my_dialog), error_message), okay, null).create().show();
        return false;
    }

    @Override
    public void onClick(View view) {
        // The first preference entry serves as the current body part name; it picks which earlier
        // step's percentage and which image name are used.
        ArrayList<String> prefs = Util.getPrefs();
        String privacy = prefs.get(0);

        String currentBodyPart = privacy;
        String degreeString;
        String bodyPartImg = "";

        String selectedRadio = "";
        // Stores the checked side's view id under radioIdKey and its text under lesionSide; with
        // nothing checked, lesionSide is set to an empty string.
        if(frontRadio.isChecked())
        {
            selectedRadio = "Front";
            int resultId = frontRadio.getId();
            stepResult.setResultForIdentifier(radioIdKey, resultId);
        }

        else if(backRadio.isChecked())
        {
            selectedRadio = "Back";
            int resultId = backRadio.getId();
            stepResult.setResultForIdentifier(radioIdKey, resultId);
        }

        else if(sideRadio.isChecked())
        {
            selectedRadio = "Side";
            int resultId = sideRadio.getId();
            stepResult.setResultForIdentifier(radioIdKey, resultId);
        }

        stepResult.setResultForIdentifier("lesionSide", selectedRadio);

        String lowerArea;
        lowerArea = "";
        // Each body part name reads estimatePercentage from a different earlier step, and a name
        // that matches none of them leaves an empty string; for example, "Shoulders, arms and
        // hands" reads MiddleBodyLayoutSkinTracker.
        if(currentBodyPart.equalsIgnoreCase("Upper body and neck")){
           lowerArea = ((ViewTaskActivity)getContext()).getTaskResult().getStepResult("AreaEstimateStepSkinTracker").getResultForIdentifier("estimatePercentage").toString();
        }
        String middleArea;
        middleArea = lowerArea;
        if(currentBodyPart.equalsIgnoreCase("Shoulders, arms and hands")){
            middleArea = ((ViewTaskActivity)getContext()).getTaskResult().getStepResult("MiddleBodyLayoutSkinTracker").getResultForIdentifier("estimatePercentage").toString();
        }
        String upperArea;
        upperArea = middleArea;
        if (currentBodyPart.equalsIgnoreCase("Lower body, legs and feet")){
            upperArea = ((ViewTaskActivity)getContext()).getTaskResult().getStepResult("LowerBodyLayoutSkinTracker").getResultForIdentifier("estimatePercentage").toString();
        }
        degreeString = upperArea;

        // The image name is chosen from the same three body part names, and the empty checks keep
        // the first match.
        if(currentBodyPart.equalsIgnoreCase("Upper body and neck")){
            bodyPartImg = "psoriasis_upper_body";
        }
        if (bodyPartImg.equalsIgnoreCase("")){
            if(currentBodyPart.equalsIgnoreCase("Shoulders, arms and hands")){
                bodyPartImg = "psoriasis_shoulders_arms";
            }
        }
        if(bodyPartImg.equalsIgnoreCase("")){
            if (currentBodyPart.equalsIgnoreCase("Lower body, legs and feet")){
                bodyPartImg = "psoriasis_lower_body";
            }
        }

        PsoriasisModel currModel = new PsoriasisModel(currentBodyPart, degreeString, selectedRadio, bodyPartImg);
        // An existing model for the same body part, compared ignoring case, is removed so that the
        // new model replaces it.
        for(int i = 0; i < savedModels.size(); i++){
            if(savedModels.get(i).getBodyPart().equalsIgnoreCase(currModel.getBodyPart())){
                savedModels.remove(i);
            }
        }
        savedModels.add(currModel);
        // The whole shared list is stored under "set", not only the current model.
        stepResult.setResultForIdentifier("set", savedModels);
        // The check runs after the results and the model are written, so they are stored even when
        // the error dialog appears.
        proceedIfAnswered();
    }
}
