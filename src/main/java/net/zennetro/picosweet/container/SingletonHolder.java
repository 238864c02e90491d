/*
 * Maps each class to a single instance, and every method is synchronized on the holder, so all
 * threads share one map.
 */
package net.zennetro.picosweet.container;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance per class, for SingletonContainer.
 */
class SingletonHolder {
	/**
	 * A put for a class that is already present replaces its instance.
	 */
	private final Map<Class<?>, Object> mInstances = new HashMap<Class<?>, Object>();

	synchronized <T> void put(Class<T> clazz, T instance) {
		mInstances.put(clazz, instance);
	}

	synchronized <T> T get(Class<T> clazz) {
		// Returns null for a class that was never put; cast checks the stored object against
		// clazz.
		return clazz.cast(mInstances.get(clazz));
	}

	synchronized void clear() {
		mInstances.clear();
	}
}
