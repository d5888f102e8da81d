package com.thread.TURBO.model;

/**
 * The stored DisableItems; syncRequired is false when the server already holds what the app has.
 */
public class GetDisableItems {

    private DisableItems disableItems;
    private boolean syncRequired;

    public DisableItems getDisableItems() {
        return disableItems;
    }

    public boolean getSyncRequired() {
        return syncRequired;
    }
}
