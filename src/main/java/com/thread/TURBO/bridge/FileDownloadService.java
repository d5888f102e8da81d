package com.thread.TURBO.bridge;

/**
 * Downloads the study's asset files. Its listener reports a download's start, progress (percent),
 * completion and failure to the screen that asked for it.
 */
public class FileDownloadService {

    public interface DownloadListener {
        void onDownloadStarted();

        void onDownloadProgress(int percent);

        void onDownloadCompleted();

        void onDownloadFailed();
    }
}
