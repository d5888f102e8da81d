// Stands for the OpenTok Android SDK's Publisher (see Session).
package com.opentok.android;

import android.content.Context;

public class Publisher extends PublisherKit {

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Publisher build() {
            return new Publisher(context);
        }
    }

    private Publisher(Context context) {
        super(context);
    }
}
