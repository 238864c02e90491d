package net.zennetro.picosweet.util;

import net.zennetro.picosweet.container.Singleton;

/**
 * Held by SingletonContainer.
 */
public class NameUtil implements Singleton {
}
