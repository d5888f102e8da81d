/*
 * Keeps a generated PIN in encrypted shared preferences. The constructor builds an AES256-GCM
 * master key and opens the preferences file named by resolvePrefsName. loadOrCreatePin then reads
 * the stored PIN, or creates and stores a new one. If setup throws, the error is logged and prefs
 * stays unset.
 */
package app.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.io.IOException;
import java.security.GeneralSecurityException;

import app.logging.AppLogger;
import app.logging.LogTags;

import org.talberia.backbone.storage.file.KeystoreEncryptionHelper;

public class SecurePinStore {
  private final Context context;
  private SharedPreferences prefs;

  public SecurePinStore(Context context) {
    this.context = context;
    try {
      final MasterKey masterKey =
          new MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build();

      this.prefs = EncryptedSharedPreferences.create(
          context,
          resolvePrefsName(),
          masterKey,
          EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
          EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
    } catch (final GeneralSecurityException | IOException e) {
      AppLogger.logFormatted(LogTags.DATABASE, "DBCryptor: %s", e.getMessage());
    }
  }

  // The third segment of the package name is used as the preferences file name.
  private String resolvePrefsName() {
    String prefsName;

    try {
      String packageName = context.getPackageName();

      // For a package named "a.b.c.d" this gives "c"; a name with fewer than three segments
      // throws, and the fallback name is used.
      prefsName = packageName.split("\\.")[2];
    } catch (Exception e) {
      e.printStackTrace();
      prefsName = "com.turbo.prefs";
    }

    return prefsName;
  }

  public char[] loadOrCreatePin() {
    String pin;
    // The flag defaults to true, so a fresh file gets a generated PIN and then has the flag
    // cleared; the two edits are applied separately, PIN first.
    if (prefs.getBoolean("is_first_launch", true)) {
      pin = KeystoreEncryptionHelper.generateSecureRandomPin();
      prefs.edit().putString("encrypted_key", pin).apply();
      prefs.edit().putBoolean("is_first_launch", false).apply();
    } else {
      pin = prefs.getString("encrypted_key", null);
      // A null or empty stored PIN is regenerated and saved, and the flag stays false.
      if (TextUtils.isEmpty(pin)) {
        pin = KeystoreEncryptionHelper.generateSecureRandomPin();
        prefs.edit().putString("encrypted_key", pin).apply();
      }
    }

    return pin.toCharArray();
  }
}
