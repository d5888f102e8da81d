/*
 * IOException signalling that there is no network; its message is read from the app's no_internet
 * string resource each time getMessage is called.
 */
package com.thread.TURBO.bridge.exception;

import app.resources.ResourceColors;

import com.thread.TURBO.R;

import java.io.IOException;

public class NoConnectivityException extends IOException {

    @Override
    public String getMessage() {
        return ResourceColors.getString(R.string.no_internet);
    }

}
