// Stands for com.google.firebase.components.ComponentContainer under the name the code uses; hands on to one.
package i9;

import com.google.firebase.components.ComponentContainer;

import java.util.Set;

public final class e_2 {
    private final ComponentContainer container;

    e_2(ComponentContainer container) {
        this.container = container;
    }

    /** get */
    public <T> T a(Class<T> anInterface) {
        return container.get(anInterface);
    }

    /** setOf */
    public <T> Set<T> d(Class<T> anInterface) {
        return container.setOf(anInterface);
    }
}
