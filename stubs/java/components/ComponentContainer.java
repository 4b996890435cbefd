package components;

/** Stand-in for Firebase's component container (Firebase is not served): what a factory is handed to find its dependencies. */
public interface ComponentContainer {
}
