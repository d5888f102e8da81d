// Stands for com.google.firebase.components.Dependency (a final class) under the name the code uses; hands on to it.
package i9;

import com.google.firebase.components.Dependency;

public final class q_2 {
    final Dependency dependency;

    private q_2(Dependency dependency) {
        this.dependency = dependency;
    }

    /** Dependency.required */
    public static q_2 i(Class<?> anInterface) {
        return new q_2(Dependency.required(anInterface));
    }

    /** Dependency.setOf */
    public static q_2 k(Class<?> anInterface) {
        return new q_2(Dependency.setOf(anInterface));
    }
}
