package events;

/** EventBus event: the outcome of switching to another account. */
public class AccountSwitchEvent {
    private final boolean success;
    private final String message;

    public AccountSwitchEvent(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
