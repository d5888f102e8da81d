/*
 * Loads the learn model through the resource manager on first request and caches it. When
 * translation is on, each request rewrites the section titles in place with localized strings.
 * openSection chooses a screen from the item's section type: a web document viewer, the feedback
 * screen or the sharing screen. The last two start only when the model has the matching feedback
 * or social sharing block.
 */
package com.thread.TURBO.ui.fragment.learn;

import android.content.Context;
import android.content.Intent;

import com.applanga.android.Applanga;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.model.LearnModel;
import com.thread.TURBO.ui.FeedbackActivity;
import com.thread.TURBO.ui.LanguageConfirmationActivity;
import com.thread.TURBO.ui.SpreadWordActivity;
import com.thread.TURBO.ui.ViewWebDocumentActivity;

public class LearnPresenterImpl implements LearnPresenter {

    private LearnModel model;
    private LearnView view;

    @Override
    public void openSection(LearnModel.SectionItem item, Context context) {

        // Section types other than these three do nothing. The switch on a String throws
        // NullPointerException if the type is null.
        switch (item.getSectionType()) {
            case "overview":
                // The section's HTML reference is resolved to an absolute path before it reaches
                // the viewer, together with the section title.
                String html =  MainApp.resourceManager
                        .generateAbsolutePath(context,0, item.getSectionHtmlDetails() );

                context.startActivity(ViewWebDocumentActivity.newIntent(context,item.getSectionTitle(), html));
                break;
            case "feedback":
                // This goes through getLearnModel again, so titles are relocalized and a null
                // cache is retried before feedback is checked.
                if (getLearnModel(context).getFeedback() != null)
                    context.startActivity(FeedbackActivity.newIntent(context,item.getSectionTitle()));
                break;

            case "sharing":
                if (getLearnModel(context).getSocialSharing() != null)
                    context.startActivity(new Intent(context, SpreadWordActivity.class));
                break;
        }
    }

    @Override
    public LearnModel getLearnModel(Context context) {
        // Created once per presenter instance. If creation yields null, the next call tries again.
        if (model == null)
            model =  (LearnModel) MainApp.resourceManager.getLearnSections().create(context);

        // Because titles are overwritten on the cached model, each later pass uses the current,
        // already localized title as its fallback.
        if (LanguageConfirmationActivity.isTranslationEnabled()) {

            // Replace the section titles with their localized versions
            if (model != null && model.getSections() != null) {
                for (int i = 0; i < model.getSections().size(); i++) {
                    // Feedback rows use study-wide keys. The study id plus _FEEDBACK_sectionTitle
                    // is used when a feedback block exists without a title; otherwise the study id
                    // plus _LEARN_FEEDBACK_title. Other rows use their own id, so id intro looks
                    // up intro_sectionTitle.
                    String str = model.getSections().get(i).getSectionType().equals("feedback") ?
                            (model.getFeedback() != null ?
                                    model.getFeedback().getTitle() == null ?
                                            Applanga.getString(MainApp.dataProvider.getStudyId() + "_FEEDBACK_sectionTitle", model.getSections().get(i).getSectionTitle()) :
                                            Applanga.getString(MainApp.dataProvider.getStudyId() + "_LEARN_FEEDBACK_title", model.getSections().get(i).getSectionTitle()) :
                                    Applanga.getString(MainApp.dataProvider.getStudyId() + "_LEARN_FEEDBACK_title", model.getSections().get(i).getSectionTitle())) :
                            Applanga.getString(model.getSections().get(i).getId() + "_sectionTitle", model.getSections().get(i).getSectionTitle());
                    model.getSections().get(i).setSectionTitle(str);
                }

            }
        }
        return model;
    }

    @Override
    public void attachView(LearnView view) {
        this.view = view;
    }
}
