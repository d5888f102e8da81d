package com.thread.TURBO.bridge;

import android.net.Uri;

import com.thread.TURBO.model.PsoriasisSkinTrackerUploadModel;

import java.io.File;
import java.util.Map;

import api.ApiClient;
import app.session.ValueHolder;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Response;
import io.reactivex.Observable;

/**
 * Uploads a photo of the photo tasks. The destination is either a presigned URL to PUT the file
 * to, or the participant's token: then the study server is first asked for a presigned URL for
 * the file (for the activity that runs). On success the file's remote path is left in
 * ValueHolder, where the upload layouts read it, and true is emitted.
 */
public class ImageUploadService {
    /** The activity whose photos are uploaded; the photo task's activity sets it. */
    public static String activityId;

    private final ParticipantDataProvider provider;

    public ImageUploadService(ParticipantDataProvider provider) {
        this.provider = provider;
    }

    public Observable<Boolean> uploadImage(String imagePath, String destination) {
        return Observable.fromCallable(() -> upload(new File(imagePath), destination));
    }

    private boolean upload(File file, String destination) throws Exception {
        String url;
        String remotePath;
        if (destination != null && (destination.startsWith("http://") || destination.startsWith("https://"))) {
            url = destination;
            Uri uri = Uri.parse(destination);
            remotePath = uri.getPath() != null && uri.getPath().startsWith("/") ? uri.getPath().substring(1) : uri.getPath();
        } else {
            Map<String, String> headers = provider.getCommonHeaders();
            if (destination != null && !destination.isEmpty()) {
                headers.put("Authorization", destination);
            }
            Response<PsoriasisSkinTrackerUploadModel> presigned = ApiClient.getService()
                    .getPresignedUploadUrl(headers, provider.getStudyId(), activityId, file.getName(), provider.getParticipantId())
                    .execute();
            if (!presigned.isSuccessful() || presigned.body() == null || presigned.body().url == null) {
                return false;
            }
            url = presigned.body().url;
            remotePath = presigned.body().path != null ? presigned.body().path : url;
        }
        RequestBody body = RequestBody.create(file, MediaType.parse("image/jpeg"));
        if (!ApiClient.getService().putToPresignedUrl(url, body).execute().isSuccessful()) {
            return false;
        }
        ValueHolder.INSTANCE.setValue(remotePath);
        return true;
    }
}
