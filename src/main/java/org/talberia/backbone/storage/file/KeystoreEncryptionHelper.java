package org.talberia.backbone.storage.file;

import android.util.Base64;

import java.security.SecureRandom;

public class KeystoreEncryptionHelper {

    /** 32 random bytes, Base64 without padding or line breaks. */
    public static String generateSecureRandomPin() {
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
