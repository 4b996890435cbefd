/*
 * Factory wrapper that creates a component through its original factory, inside an
 * android.os.Trace section named after the component.
 */
package app.tracing;

import android.os.Trace;

import components.ComponentContainer;
import components.ComponentFactory;
import components.ComponentInfo;

public final class TracingInterceptor implements ComponentFactory {
    public final String sectionName;
    public final ComponentInfo component;

    public TracingInterceptor(String sectionName, ComponentInfo component) {
        this.sectionName = sectionName;
        this.component = component;
    }

    @Override
    public Object create(ComponentContainer componentContainer) {
        try {
            Trace.beginSection(sectionName);
            return component.factory.create(componentContainer);
        } finally {
            // endSection is in finally, so the section ends even if the factory throws and begin
            // and end stay paired.
            Trace.endSection();
        }
    }
}
