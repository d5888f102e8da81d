package cognito;

import android.content.Context;

/**
 * Stand-in for the AWS Cognito user pool the app signs Cognito users out of
 * (com.amazonaws:aws-android-sdk-cognitoidentityprovider, CognitoUserPool / CognitoUser; not
 * served here). The app's own session is ended by the study server sign-out; the pool holds no
 * session on this machine, so signing out of it has nothing to drop.
 */
public final class CognitoAuth {

    private static UserPool userPool;

    private CognitoAuth() {
    }

    /** Builds the pool once; the flag (refresh of the pool's configuration) has no effect here. */
    public static synchronized void init(Context context, boolean refresh) {
        if (userPool == null) {
            userPool = new UserPool();
        }
    }

    public static synchronized UserPool getUserPool() {
        init(null, false);
        return userPool;
    }

    public static final class UserPool {
        public User getUser(String username) {
            return new User();
        }
    }

    public static final class User {
        public void signOut() {
        }
    }
}
