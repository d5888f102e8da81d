package com.thread.TURBO.bridge;

/**
 * The screen that holds the study licence (PEM) file and fetches it from the server.
 */
public interface LicenceHolder {

    void fetchPemFromServer();
}
