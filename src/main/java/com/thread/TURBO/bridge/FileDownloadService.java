/*
 * Takes a response body that was already fetched, copies it to the request's path on an io thread,
 * and can then unpack it as a zip archive into a folder. FileDownloader ties a DownloadRequest, a
 * listener and that body together. start reports onDownloadStarted on the calling thread, then
 * progress, completion or failure on the Android main thread. Extraction runs inside the same
 * background task, so completion is reported only after unpacking ends. When an activity is
 * attached, reports stop once it is finishing.
 */
package com.thread.TURBO.bridge;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;

/**
 * Writes an already opened response body to a file off the main thread, unzips it when asked, and
 * reports start, progress, completion or failure to a listener on the main thread.
 */
public final class FileDownloadService {

    /**
     * This class is not instantiable; only its nested types are used.
     */
    private FileDownloadService() {
    }

    /**
     * Every callback except onDownloadStarted arrives on the main thread; onDownloadStarted runs
     * on whatever thread starts the download.
     */
    public interface DownloadListener {
        void onDownloadCompleted();

        void onDownloadFailed();

        void onDownloadProgress(int progress);

        void onDownloadStarted();
    }

    /** Where the body goes (path) and, for an archive, where it is unpacked. */
    public static class DownloadRequest {
        final String url;
        final String path;
        /**
         * When true, an existing file at path is deleted before writing.
         */
        boolean overwrite;
        /**
         * This is passed as FileOutputStream's append flag: true appends to what is there, and
         * false truncates.
         */
        boolean resumable;
        boolean requiresUnzip;
        boolean deleteZipAfterExtract;
        String extractPath;

        public DownloadRequest(String url, String path) {
            this.url = url;
            this.path = path;
        }

        public void setOverwrite(boolean overwrite) {
            this.overwrite = overwrite;
        }

        /** A resumable download appends to a partial file; a body handed over complete is written whole. */
        public void setResumable(boolean resumable) {
            this.resumable = resumable;
        }

        /** The folder the archive is unpacked into. */
        public void setDestination(String destination) {
            // Setting a destination also turns unzipping on. setRequiresUnzip(true) alone unpacks
            // nothing unless extractPath is set as well.
            this.requiresUnzip = true;
            this.extractPath = destination;
        }

        public void setRequiresUnzip(boolean requiresUnzip) {
            this.requiresUnzip = requiresUnzip;
        }

        public void setDeleteZipAfterExtract(boolean deleteZipAfterExtract) {
            this.deleteZipAfterExtract = deleteZipAfterExtract;
        }

        public void setExtractPath(String extractPath) {
            this.extractPath = extractPath;
        }
    }

    public static final class FileDownloader {
        private final DownloadRequest request;
        private final DownloadListener listener;
        private final ResponseBody body;

        private FileDownloader(DownloadRequest request, DownloadListener listener, ResponseBody body) {
            this.request = request;
            this.listener = listener;
            this.body = body;
        }

        public static FileDownloader create(DownloadRequest request, DownloadListener listener, ResponseBody body) {
            return new FileDownloader(request, listener, body);
        }

        public static FileDownloader download(DownloadRequest request, DownloadListener listener, ResponseBody body) {
            return new FileDownloader(request, listener, body);
        }

        /** Runs for the activity; a finished activity gets no further reports. */
        public FileDownloader attach(Activity activity) {
            start(activity);
            return this;
        }

        public FileDownloader download(Context context) {
            start(null);
            return this;
        }

        private void start(Activity activity) {
            // This runs synchronously, before the background work is subscribed.
            listener.onDownloadStarted();
            // write emits the percentages. An IOException from writing or unzipping ends the
            // stream with onError, which becomes onDownloadFailed.
            Observable.<Integer>create(emitter -> {
                write(emitter::onNext);
                emitter.onComplete();
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(progress -> {
                // With no activity, every report is delivered.
                if (activity == null || !activity.isFinishing()) {
                    listener.onDownloadProgress(progress);
                }
            }, error -> {
                if (activity == null || !activity.isFinishing()) {
                    listener.onDownloadFailed();
                }
            }, () -> {
                if (activity == null || !activity.isFinishing()) {
                    listener.onDownloadCompleted();
                }
            });
        }

        private interface Progress {
            void report(int percent);
        }

        private void write(Progress progress) throws IOException {
            File file = new File(request.path);
            // Without overwrite, a non-resumable write still truncates the existing file when it
            // opens it.
            if (file.exists() && request.overwrite) {
                file.delete();
            }
            File parent = file.getParentFile();
            // getParentFile is null for a bare file name, and then there is no folder to create.
            if (parent != null) {
                parent.mkdirs();
            }
            // contentLength is -1 when the length is unknown, and then no progress is reported.
            // For example, with total 20000 and 16384 bytes read, the report is 16384*100/20000 =
            // 81, worked out in long so the product cannot overflow int.
            long total = body.contentLength();
            long done = 0;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, request.resumable)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (total > 0) {
                        progress.report((int) (done * 100 / total));
                    }
                }
            }
            // Extraction needs both the flag and a folder.
            if (request.requiresUnzip && request.extractPath != null) {
                unzip(file, new File(request.extractPath));
                if (request.deleteZipAfterExtract) {
                    // The archive is removed only after a full extraction; a failed unzip throws
                    // before this line and leaves the archive in place.
                    file.delete();
                }
            }
        }

        private static void unzip(File archive, File target) throws IOException {
            target.mkdirs();
            // The trailing separator makes the prefix check exact: with the root /data/study/, a
            // sibling path /data/study2/x does not match.
            String root = target.getCanonicalPath() + File.separator;
            try (ZipInputStream zip = new ZipInputStream(new FileInputStream(archive))) {
                ZipEntry entry;
                byte[] buffer = new byte[8192];
                while ((entry = zip.getNextEntry()) != null) {
                    File out = new File(target, entry.getName());
                    // An entry whose resolved path leaves the target, such as ../x, fails the
                    // whole extraction with an IOException.
                    if (!out.getCanonicalPath().startsWith(root)) {
                        throw new IOException("Entry outside the target folder: " + entry.getName());
                    }
                    if (entry.isDirectory()) {
                        out.mkdirs();
                        continue;
                    }
                    // Parent folders are created because an archive may list a file before its
                    // directory entry, or without one.
                    out.getParentFile().mkdirs();
                    try (OutputStream os = new FileOutputStream(out)) {
                        int read;
                        // zip.read returns -1 at the end of the current entry, not at the end of
                        // the archive, so each file gets only its own bytes.
                        while ((read = zip.read(buffer)) != -1) {
                            os.write(buffer, 0, read);
                        }
                    }
                }
            }
        }
    }
}
