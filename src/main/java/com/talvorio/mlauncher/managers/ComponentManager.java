/*
 * Keeps one instance per component class, created by reflection through a public constructor
 * taking this manager. Classes named in a ComponentDependence annotation are loaded first,
 * recursively. Later calls return the stored instance.
 */
package com.talvorio.mlauncher.managers;

import com.talvorio.mlauncher.component.ComponentDependence;

import java.util.LinkedHashMap;
import java.util.Map;

/** Creates each component once, after the components it depends on. */
public class ComponentManager {
	private final Map<Class<?>, Object> components = new LinkedHashMap<Class<?>, Object>();

	public synchronized <T> T loadComponent(Class<T> type) {
		// An already loaded component is returned at once, without visiting its dependencies
		// again.
		final T loaded = getComponent(type);
		if (loaded != null) {
			return loaded;
		}

		final ComponentDependence dependence = type.getAnnotation(ComponentDependence.class);
		if (dependence != null) {
			for (final Class<?> dependency : dependence.value()) {
				loadComponent(dependency);
			}
		}

		try {
			// A class with no public constructor taking ComponentManager fails here and is wrapped
			// in a RuntimeException naming it.
			final T component = type.getConstructor(ComponentManager.class).newInstance(this);
			components.put(type, component);
			return component;
		} catch (final Exception e) {
			throw new RuntimeException("Cannot load component: " + type.getName(), e);
		}
	}

	public synchronized <T> T getComponent(Class<T> type) {
		return type.cast(components.get(type));
	}
}
