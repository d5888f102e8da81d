package events;

/**
 * EventBus event: a request about one account; action 0 signs in with it, 1 verifies and wipes
 * local data, 2 signs out.
 */
public class AccountToggleRequest {
    private final int action;
    private final String email;
    private final String username;
    private final String mobile;

    public AccountToggleRequest(int action, String email, String username, String mobile) {
        this.action = action;
        this.email = email;
        this.username = username;
        this.mobile = mobile;
    }

    public int getAction() {
        return action;
    }

    public String getEmail() {
        return email;
    }

    public String getUsername() {
        return username;
    }

    public String getMobile() {
        return mobile;
    }
}
