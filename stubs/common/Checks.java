// Stands for a precondition helper (Guava's Preconditions.checkNotNull) under the name the code uses.
package common;

import java.util.Objects;

public final class Checks {
    private Checks() {
    }

    public static <T> T checkNotNull(T reference) {
        return Objects.requireNonNull(reference);
    }
}
