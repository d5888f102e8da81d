// Stand-in for PRDownloader's PRDownloaderConfig (not served) under the name the code uses: the two timeouts.
package l5;

public final class h_2 {
    final int readTimeout;
    final int connectTimeout;

    private h_2(int readTimeout, int connectTimeout) {
        this.readTimeout = readTimeout;
        this.connectTimeout = connectTimeout;
    }

    /** newBuilder */
    public static Builder f() {
        return new Builder();
    }

    public static final class Builder {
        private int readTimeout = 20000;
        private int connectTimeout = 20000;

        /** setReadTimeout (milliseconds) */
        public Builder c(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        /** setConnectTimeout (milliseconds) */
        public Builder b(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        /** build */
        public h_2 a() {
            return new h_2(readTimeout, connectTimeout);
        }
    }
}
