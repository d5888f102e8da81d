// Stand-in for the Applanga SDK's ApplangaCallback (com.applanga.android, not served here).
package com.applanga.android;

/** Told when a localization update has finished. */
public interface ApplangaCallback {
    void onLocalizeFinished(boolean success);
}
