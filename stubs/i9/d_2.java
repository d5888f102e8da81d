// Stands for com.google.firebase.components.Component (a final class) and its Builder under the names the code uses; hands on to them.
package i9;

import com.google.firebase.components.Component;

import java.util.function.Function;

public final class d_2<T> {
    private final Component<T> component;

    private d_2(Component<T> component) {
        this.component = component;
    }

    /** Component.builder */
    public static <T> Builder<T> c(Class<T> anInterface) {
        return new Builder<>(Component.builder(anInterface));
    }

    /** Component.intoSetBuilder */
    public static <T> Builder<T> j(Class<T> anInterface) {
        return new Builder<>(Component.intoSetBuilder(anInterface));
    }

    /** Component.intoSet */
    public static <T> d_2<T> i(T value, Class<T> anInterface) {
        return new d_2<>(Component.intoSet(value, anInterface));
    }

    public static final class Builder<T> {
        private final Component.Builder<T> builder;

        private Builder(Component.Builder<T> builder) {
            this.builder = builder;
        }

        /** add */
        public Builder<T> b(q_2 dependency) {
            builder.add(dependency.dependency);
            return this;
        }

        /** factory */
        public Builder<T> f(Function<e_2, T> factory) {
            builder.factory(container -> factory.apply(new e_2(container)));
            return this;
        }

        /** build */
        public d_2<T> d() {
            return new d_2<>(builder.build());
        }
    }
}
