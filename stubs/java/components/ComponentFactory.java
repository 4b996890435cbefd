package components;

/** Stand-in for Firebase's component factory (Firebase is not served): makes a component's instance. */
public interface ComponentFactory {
    Object create(ComponentContainer container);
}
