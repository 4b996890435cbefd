package com.google.firebase.components;

import java.util.List;

import components.ComponentInfo;

/** Stand-in for Firebase's component registrar (Firebase is not served): a library's list of components. */
public interface ComponentRegistrar {
    List<ComponentInfo<?>> getComponents();
}
