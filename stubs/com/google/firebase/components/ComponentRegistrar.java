// Stand-in for com.google.firebase.components.ComponentRegistrar (firebase-components), returning the components.Component stand-in.
package com.google.firebase.components;

import components.Component;

import java.util.List;

public interface ComponentRegistrar {
  List<Component<?>> getComponents();
}
