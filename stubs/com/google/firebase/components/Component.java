// Stand-in for Firebase components' Component: the interfaces it provides, its dependencies and its factory.
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Component<T> {
    private final List<Class<? super T>> providedInterfaces;
    private final List<Dependency> dependencies;
    private final ComponentFactory<T> factory;
    private final boolean intoSet;

    private Component(Builder<T> b) {
        providedInterfaces = b.interfaces;
        dependencies = b.dependencies;
        factory = b.factory;
        intoSet = b.intoSet;
    }

    @SafeVarargs
    public static <T> Builder<T> builder(Class<T> anInterface, Class<? super T>... additionalInterfaces) {
        return new Builder<>(anInterface, additionalInterfaces, false);
    }

    public static <T> Builder<T> intoSetBuilder(Class<T> anInterface) {
        return new Builder<>(anInterface, null, true);
    }

    public static <T> Component<T> intoSet(T value, Class<T> anInterface) {
        return intoSetBuilder(anInterface).factory(c -> value).build();
    }

    public List<Class<? super T>> getProvidedInterfaces() {
        return providedInterfaces;
    }

    public List<Dependency> getDependencies() {
        return dependencies;
    }

    public ComponentFactory<T> getFactory() {
        return factory;
    }

    public boolean isIntoSet() {
        return intoSet;
    }

    public static final class Builder<T> {
        private final List<Class<? super T>> interfaces = new ArrayList<>();
        private final List<Dependency> dependencies = new ArrayList<>();
        private final boolean intoSet;
        private ComponentFactory<T> factory;

        /**
         * Interfaces go into a list with no null or duplicate check, while Firebase's builder
         * rejects a null interface.
         */
        private Builder(Class<T> anInterface, Class<? super T>[] more, boolean intoSet) {
            interfaces.add(anInterface);
            if (more != null) interfaces.addAll(Arrays.asList(more));
            this.intoSet = intoSet;
        }

        public Builder<T> add(Dependency dependency) {
            dependencies.add(dependency);
            return this;
        }

        public Builder<T> factory(ComponentFactory<T> factory) {
            this.factory = factory;
            return this;
        }

        /**
         * Nothing checks that a factory was set, while Firebase's build throws when it is missing.
         */
        public Component<T> build() {
            return new Component<>(this);
        }
    }
}
