// Stands for com.applanga.android.ApplangaCallback under its obfuscated name, with a(boolean) = onLocalizeFinished.
package m2;

import com.applanga.android.ApplangaCallback;

public interface b_2 extends ApplangaCallback {
    void a(boolean success);

    @Override
    default void onLocalizeFinished(boolean success) {
        a(success);
    }
}
