package app.flow;

import handle.SessionHandle;

/** Owns the factory of its sessions; {@link SessionFactoryAdapter} registers it and makes a session. */
public final class SessionController {
    public final Factory factory;

    public SessionController(Factory factory) {
        this.factory = factory;
    }

    public interface Factory {
        SessionHandle create();
    }

    /** Hands its controller to a {@link SessionFactoryAdapter}. */
    public static final class Initializer {
        public final SessionController owner;

        public Initializer(SessionController owner) {
            this.owner = owner;
        }
    }
}
