package components;

import java.util.Set;

/** Stand-in for Firebase's component description (Firebase is not served): what a component provides and the factory that makes it. */
public final class ComponentInfo<T> {
    public final String name;
    public final Set<Class<? super T>> interfaces;
    public final Set<Class<?>> dependencies;
    public final int instantiation;
    public final int version;
    public final ComponentFactory factory;
    public final boolean alwaysEager;

    public ComponentInfo(String name, Set<Class<? super T>> interfaces, Set<Class<?>> dependencies, int instantiation,
            int version, ComponentFactory factory, boolean alwaysEager) {
        this.name = name;
        this.interfaces = interfaces;
        this.dependencies = dependencies;
        this.instantiation = instantiation;
        this.version = version;
        this.factory = factory;
        this.alwaysEager = alwaysEager;
    }
}
