package components;

import com.google.firebase.components.ComponentRegistrar;

import java.util.List;

/** Stand-in for Firebase's registrar processor (Firebase is not served): rewrites a registrar's components. */
public interface ComponentTransformer {
    List<ComponentInfo<?>> transform(ComponentRegistrar registrar);
}
