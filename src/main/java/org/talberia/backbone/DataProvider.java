/*
 * Abstract gateway that concrete providers implement. Account calls return RxJava Observables of
 * DataResponse and signOut returns a Single. Sign-in state, notification state and the study,
 * site, client and device identifiers are read synchronously. The adherence methods repeat the
 * Adherence interface's signatures without the class implementing it.
 */
package org.talberia.backbone;

import android.content.Context;

import org.talberia.backbone.result.TaskResult;

import io.reactivex.Observable;
import io.reactivex.Single;

/** The app's gateway to the study server and the participant's session. */
public abstract class DataProvider {

    public abstract Observable<DataResponse> initialize(Context context);

    public abstract Observable<DataResponse> changePassword(String oldPassword, String newPassword);

    public abstract Observable<DataResponse> forgotPassword(Context context, String phoneNumber, String email, boolean isEmail);

    public abstract Observable<DataResponse> verifyParticipantInvitationCode(Context context, String version, String pid, String invitationCode);

    /**
     * Gives a Single with one outcome, unlike the Observable account calls above.
     */
    public abstract Single<DataResponse> signOut(Context context);

    public abstract boolean isSignedIn(Context context);

    public abstract boolean isSignedUp(Context context);

    public abstract boolean isNotificationEnabled(Context context);

    public abstract int getRePromptPushPopupCount(Context context);

    /**
     * Returns nothing, so the outcome of the renewal is not handed back to the caller.
     */
    public abstract void renewAccessToken(Context context);

    public abstract void getAdherence(Context context);

    public abstract void postAdherence(Context context);

    public abstract void uploadTaskAdherence(Context context, TaskResult taskResult);

    public abstract String getClientId();

    public abstract String getDeviceId();

    public abstract String getSiteId();

    public abstract String getSiteName();

    public abstract String getStudyId();

    public abstract String getStudyName();

    public abstract String getStudyVersion();
}
