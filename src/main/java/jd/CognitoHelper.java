package jd;

import android.content.Context;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.amazonaws.regions.Regions;
import com.thread.TURBO.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Cognito user pool the participants (or, for the IRB sign-in, the study team) sign in
 * with, and the error codes its triggers report.
 */
public class CognitoHelper {

    private static final Pattern ERROR_CODE = Pattern.compile("[A-Z][A-Z_]{2,}");

    private static CognitoUserPool userPool;

    public static void init(Context context, boolean forIrb) {
        userPool = new CognitoUserPool(context,
                context.getString(forIrb ? R.string.cognito_irb_user_pool_id : R.string.cognito_user_pool_id),
                context.getString(forIrb ? R.string.cognito_irb_client_id : R.string.cognito_client_id),
                null, Regions.US_EAST_1);
    }

    public static CognitoUserPool getUserPool() {
        return userPool;
    }

    /**
     * The code a Cognito trigger put in its message (e.g. "... failed with error OTP_EXPIRED."),
     * else the service's own error code, else the exception's message.
     */
    public static String getErrorCode(Exception exception) {
        if (exception instanceof AmazonServiceException) {
            AmazonServiceException serviceException = (AmazonServiceException) exception;
            String code = null;
            if (serviceException.getErrorMessage() != null) {
                Matcher matcher = ERROR_CODE.matcher(serviceException.getErrorMessage());
                while (matcher.find()) {
                    code = matcher.group();
                }
            }
            return code != null ? code : serviceException.getErrorCode();
        }
        return String.valueOf(exception.getMessage());
    }
}
