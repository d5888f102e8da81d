// Stand-in for PRDownloader's OnDownloadListener (not served) under the name the code uses.
package l5;

public interface c_2 {
    /** onDownloadComplete */
    void a();

    /** onError */
    void b(a_2 error);
}
