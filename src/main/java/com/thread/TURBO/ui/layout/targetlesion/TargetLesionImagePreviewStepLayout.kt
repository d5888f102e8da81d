/*
 * Shows a target lesion photo and lets the user go on or retake it, with a cap on retakes. Each
 * retake tap raises a counter held in the companion object, so the count is shared by every
 * instance of this layout. The tap then saves the step as a backward move. When the counter
 * reaches maxRetakes, the next initialize hides the retake button. Outside code can set the
 * counter through setTakeAnotherCount.
 */
package com.thread.TURBO.ui.layout.targetlesion

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide
import com.thread.TURBO.R

import org.talberia.backbone.result.StepResult
import org.talberia.backbone.step.Step
import org.talberia.backbone.ui.callbacks.StepCallbacks
import org.talberia.backbone.ui.step.layout.StepLayout

class TargetLesionImagePreviewStepLayout(context: Context) : RelativeLayout(context), StepLayout, View.OnClickListener {
    private var previewImage: AppCompatImageView? = null
    private var callback: StepCallbacks? = null
    private var step: TargetLesionImagePreviewStep? = null
    private var stepResult: StepResult<*>? = null
    private val maxRetakes = 3

    override fun initialize(step: Step?, result: StepResult<*>?) {
        this.step = step as? TargetLesionImagePreviewStep
        // Reuses the result passed in, so data from an earlier visit is kept; only a null result
        // leads to a new one.
        stepResult = result ?: StepResult<Any?>(step)
        val view = LayoutInflater.from(getContext()).inflate(R.layout.layout_target_lesion_photo_preview, this, true)
        previewImage = view.findViewById(R.id.imageViewPreview)
        val nextButton = view.findViewById<Button>(R.id.button_next)
        nextButton.setOnClickListener(this)
        val takeAnotherButton = view.findViewById<Button>(R.id.button_take_another)
        takeAnotherButton.setOnClickListener(this)
        // With maxRetakes at 3, counts 0 to 2 keep the button and 3 or more hide it; a null count
        // is read as 0.
        if ((takeAnotherCount ?: 0) >= maxRetakes) takeAnotherButton.visibility = GONE
        val url = this.step?.imagePath
        val imageView = previewImage
        // Glide is called only when the image view was found; url is null when the step is not a
        // TargetLesionImagePreviewStep.
        if (imageView != null) {
            Glide.with(getContext())
                    .load(url)
                    .into(imageView)
        }
    }

    override fun getLayout(): TargetLesionImagePreviewStepLayout {
        return this
    }

    /**
     * Unlike the psoriasis layout, this passes the current result along with the backward save,
     * then returns false so back handling goes on.
     */
    override fun isBackEventConsumed(): Boolean {
        callback?.onSaveStep(StepCallbacks.ACTION_PREV, step, stepResult)
        return false
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.button_next -> callback?.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult)
            R.id.button_take_another -> {
                // Because of the safe call, a null count stays null, while 2 becomes 3 and hides
                // the button next time.
                takeAnotherCount = takeAnotherCount?.plus(1)
                // Reuses the back path, so a retake saves the step as a backward move with its
                // result.
                isBackEventConsumed()
            }
        }
    }

    override fun setCallbacks(callbacks: StepCallbacks?) {
        callback = callbacks
    }

    companion object {
        // Number of retakes, shared across layout instances
        private var takeAnotherCount: Int? = 0

        /**
         * Sets the count for all instances; a null value keeps the button visible, and later
         * retakes leave it null.
         */
        fun setTakeAnotherCount(takeAnotherCount: Int?) {
            Companion.takeAnotherCount = takeAnotherCount
        }
    }
}
