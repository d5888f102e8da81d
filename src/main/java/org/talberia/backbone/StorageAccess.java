package org.talberia.backbone;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Base64;

import org.talberia.backbone.storage.file.KeystoreEncryptionHelper;
import org.talberia.backbone.storage.file.PinCodeConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Keeps the PIN (salted hash only) and whether the data is unlocked. The data locks at process
 * start and again when no PIN-protected screen was in front for longer than the auto-lock time.
 */
public class StorageAccess {
    private static final String PREFS = "org.talberia.backbone.storage";
    private static final String KEY_HASH = "pin_hash";
    private static final String KEY_SALT = "pin_salt";
    private static StorageAccess instance;

    private final PinCodeConfig pinCodeConfig = new PinCodeConfig(PinCodeConfig.Type.Numeric, 6, 5 * 60 * 1000);
    /** The application (process) in which the data was unlocked; null while locked. */
    private Context unlockedIn;
    private long lastActiveTime;

    public static synchronized StorageAccess getInstance() {
        if (instance == null) {
            instance = new StorageAccess();
        }
        return instance;
    }

    public PinCodeConfig getPinCodeConfig() {
        return pinCodeConfig;
    }

    public boolean hasPinCode(Context context) {
        return prefs(context).contains(KEY_HASH);
    }

    public void createPinCode(Context context, String pin) {
        String salt = KeystoreEncryptionHelper.generateSecureRandomPin();
        prefs(context).edit().putString(KEY_SALT, salt).putString(KEY_HASH, hash(salt, pin)).apply();
    }

    public void changePinCode(Context context, String oldPin, String newPin) {
        if (!isPinCodeCorrect(context, oldPin)) {
            throw new IllegalArgumentException("The old PIN does not match");
        }
        createPinCode(context, newPin);
    }

    public void removePinCode(Context context) {
        prefs(context).edit().remove(KEY_HASH).remove(KEY_SALT).apply();
    }

    /** Unlocks the data when pin is the stored PIN. */
    public boolean authenticate(Context context, String pin) {
        if (!isPinCodeCorrect(context, pin)) {
            return false;
        }
        unlock(context);
        return true;
    }

    /** Unlocks without a PIN check; for when no PIN is set. */
    public void unlock(Context context) {
        unlockedIn = context.getApplicationContext();
        lastActiveTime = 0;
    }

    public boolean isAuthenticationNeeded(Context context) {
        if (unlockedIn != null && lastActiveTime > 0
                && SystemClock.elapsedRealtime() - lastActiveTime > pinCodeConfig.getPinAutoLockTime()) {
            unlockedIn = null;
        }
        return unlockedIn != context.getApplicationContext();
    }

    /** A PIN-protected screen left the front; the auto-lock time counts from now. */
    public void onScreenPaused() {
        lastActiveTime = SystemClock.elapsedRealtime();
    }

    /** A PIN-protected screen came to the front without needing the PIN. */
    public void onScreenResumed() {
        lastActiveTime = 0;
    }

    private boolean isPinCodeCorrect(Context context, String pin) {
        SharedPreferences prefs = prefs(context);
        String stored = prefs.getString(KEY_HASH, null);
        return stored != null && pin != null && stored.equals(hash(prefs.getString(KEY_SALT, ""), pin));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String hash(String salt, String pin) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest.digest(pin.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
