/*
 * Transformer that wraps the factory of each named component from a registrar in a
 * TracingInterceptor, so creating that component is recorded as a trace section. Components with a
 * null name pass through unchanged, and the list keeps the registrar's order.
 */
package app.tracing;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

import components.ComponentInfo;
import components.ComponentTransformer;

public final class TracingComponentRegistrar implements ComponentTransformer {
    @Override
    public List<ComponentInfo<?>> transform(ComponentRegistrar componentRegistrar) {
        List<ComponentInfo<?>> tracedComponents = new ArrayList<>();
        for (ComponentInfo component : componentRegistrar.getComponents()) {
            if (component.name != null) {
                // The copy keeps every other field and puts the interceptor in the factory slot.
                // The interceptor holds the original component, so its own factory still does the
                // work.
                component = new ComponentInfo(
                    component.name,
                    component.interfaces,
                    component.dependencies,
                    component.instantiation,
                    component.version,
                    new TracingInterceptor(component.name, component),
                    component.alwaysEager
                );
            }
            tracedComponents.add(component);
        }
        return tracedComponents;
    }
}
