/*
 * Shows a captured psoriasis photo for confirmation and passes the user's choice to the step
 * callbacks. The initialize method reads the image path from the step, stores it under IMAGE_PATH
 * in a new result and loads it with Glide. The retake button and back both save with ACTION_PREV
 * and no result. The submit button saves with ACTION_NEXT and the result. Clicks do nothing until
 * setCallbacks supplies a callback.
 */
package com.thread.TURBO.ui.layout.skintracker

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.thread.TURBO.R

import org.talberia.backbone.result.StepResult
import org.talberia.backbone.step.Step
import org.talberia.backbone.ui.callbacks.StepCallbacks
import org.talberia.backbone.ui.step.layout.StepLayout

class PsoriasisPhotoPreviewStepLayout(context: Context) : RelativeLayout(context), StepLayout, View.OnClickListener {
    var callback: StepCallbacks? = null
    var step: Step? = null
    var stepResult: StepResult<String>? = null

    override fun initialize(step: Step?, result: StepResult<*>?) {
        this.step = step
        // The result passed in is not used here, so each initialize starts from a new result for
        // this step.
        stepResult = StepResult(step)
        val view = LayoutInflater.from(context).inflate(R.layout.layout_psoriasis_photo_preview, this, true)
        val iv = view.findViewById<ImageView>(R.id.iv_preview)

        val btnTakeAnotherPhoto = view.findViewById<Button>(R.id.btn_take_another_photo)
        val btnSubmit = view.findViewById<Button>(R.id.next_btn)
        // If the step is another type or has no path, the empty string is both stored and loaded.
        val path = (step as? PsoriasisPhotoPreviewStep)?.imagePath ?: ""

        stepResult?.setResultForIdentifier("IMAGE_PATH", path)
        Glide.with(context)
                .load(path)
                .into(iv)
        btnTakeAnotherPhoto.setOnClickListener(this)
        btnSubmit.setOnClickListener(this)
    }

    override fun getLayout(): PsoriasisPhotoPreviewStepLayout {
        return this
    }

    /**
     * Returns false, so the host still handles the back press after the step is saved as a
     * backward move.
     */
    override fun isBackEventConsumed(): Boolean {
        callback?.onSaveStep(StepCallbacks.ACTION_PREV, step, null)
        return false
    }

    override fun onClick(v: View?) {
        if (v != null && v.id == R.id.btn_take_another_photo) callback?.onSaveStep(StepCallbacks.ACTION_PREV, step, null)
        else if (v != null && v.id == R.id.next_btn) callback?.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult)
    }

    override fun setCallbacks(callbacks: StepCallbacks?) {
        callback = callbacks
    }
}
