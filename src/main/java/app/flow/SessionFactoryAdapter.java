/*
 * Kotlin function object that, given a SessionRegistry, registers the initializer's owner with it
 * and returns whatever that owner's factory creates.
 */
package app.flow;

import kotlin.jvm.functions.Function1;

import registry.SessionRegistry;

public final class SessionFactoryAdapter implements Function1 {
    public final SessionController.Initializer owner;

    public SessionFactoryAdapter(SessionController.Initializer owner) {
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object p1) {
        SessionRegistry it = (SessionRegistry) p1;
        it.register(owner.owner);
        return owner.owner.factory
                .create();
    }

}
