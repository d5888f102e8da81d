// Stand-in for PRDownloader (com.downloader.PRDownloader, not served) under the name the code uses: downloads
// the URL over OkHttp into dirPath/fileName (through a ".temp" file) and reports start, progress, completion
// and errors to the listeners on the main thread.
package l5;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.downloader.Progress;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class g_2 {
    private static OkHttpClient client = new OkHttpClient();
    private static final Set<Request> running = ConcurrentHashMap.newKeySet();
    private static final AtomicInteger ids = new AtomicInteger();

    private g_2() {
    }

    public interface OnStartOrResumeListener {
        void onStartOrResume();
    }

    public interface OnProgressListener {
        void onProgress(Progress progress);
    }

    /** initialize */
    public static void d(Context context, h_2 config) {
        // The context is ignored and only the two timeouts take effect, through a new OkHttp
        // client, whereas PRDownloader's default client is built on HttpURLConnection rather than
        // OkHttp.
        client = new OkHttpClient.Builder()
                .readTimeout(config.readTimeout, TimeUnit.MILLISECONDS)
                .connectTimeout(config.connectTimeout, TimeUnit.MILLISECONDS)
                .build();
    }

    /** download(url, dirPath, fileName) */
    public static RequestBuilder c(String url, String dirPath, String fileName) {
        return new RequestBuilder(url, dirPath, fileName);
    }

    /** cancelAll */
    public static void a() {
        for (Request request : running) {
            request.cancel();
        }
    }

    public static final class RequestBuilder {
        private final String url;
        private final String dirPath;
        private final String fileName;

        RequestBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        /** build */
        public Request a() {
            return new Request(url, dirPath, fileName);
        }
    }

    public static final class Request {
        private final String url;
        private final File file;
        private final File tempFile;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private OnStartOrResumeListener startListener;
        private OnProgressListener progressListener;
        private volatile Call call;
        private volatile boolean cancelled;

        Request(String url, String dirPath, String fileName) {
            this.url = url;
            this.file = new File(dirPath, fileName);
            this.tempFile = new File(dirPath, fileName + ".temp");
        }

        /** setOnStartOrResumeListener */
        public Request G(OnStartOrResumeListener listener) {
            this.startListener = listener;
            return this;
        }

        /** setOnProgressListener */
        public Request F(OnProgressListener listener) {
            this.progressListener = listener;
            return this;
        }

        /** start: returns the download id */
        public int L(c_2 listener) {
            running.add(this);
            if (startListener != null) {
                mainHandler.post(startListener::onStartOrResume);
            }
            // Each start fetches the whole file afresh with one plain GET and rewrites the temp
            // file, whereas PRDownloader resumes a paused download by asking, with a Range header,
            // only for the bytes it still lacks.
            call = client.newCall(new okhttp3.Request.Builder().url(url).build());
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    fail(listener, e.getMessage() != null ? e.getMessage() : e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try (ResponseBody body = response.body()) {
                        if (!response.isSuccessful()) {
                            fail(listener, "HTTP " + response.code() + " " + body.string());
                            return;
                        }
                        save(body);
                        running.remove(Request.this);
                        if (!cancelled) {
                            mainHandler.post(listener::a);
                        }
                    } catch (IOException e) {
                        tempFile.delete();
                        fail(listener, e.getMessage() != null ? e.getMessage() : e.toString());
                    }
                }
            });
            // A running counter across all downloads (1, 2, 3, ...), whereas PRDownloader derives
            // the id from the URL, folder and file name, so starting the same download again gets
            // a new id here but the same one there.
            return ids.incrementAndGet();
        }

        private void save(ResponseBody body) throws IOException {
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            long total = body.contentLength();
            long current = 0;
            long reported = -1;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = Files.newOutputStream(tempFile.toPath())) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    current += read;
                    // At most one report per percent when the size is known.
                    long step = total > 0 ? current * 100 / total : current;
                    if (progressListener != null && !cancelled && step != reported) {
                        reported = step;
                        Progress progress = new Progress(current, total);
                        mainHandler.post(() -> progressListener.onProgress(progress));
                    }
                }
            }
            if ((file.exists() && !file.delete()) || !tempFile.renameTo(file)) {
                throw new IOException("Cannot write " + file);
            }
        }

        private void fail(c_2 listener, String message) {
            running.remove(this);
            if (!cancelled) {
                mainHandler.post(() -> listener.b(new a_2(message)));
            }
        }

        private void cancel() {
            cancelled = true;
            running.remove(this);
            if (call != null) {
                call.cancel();
            }
            tempFile.delete();
        }
    }
}
