// Stand-in for PRDownloader's com.downloader.Error (not served) under the name the code uses.
package l5;

public final class a_2 {
    private final String message;

    a_2(String message) {
        this.message = message;
    }

    /** The server's answer or the connection failure, as text. */
    public String a() {
        return message;
    }
}
