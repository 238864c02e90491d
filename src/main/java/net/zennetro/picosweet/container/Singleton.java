package net.zennetro.picosweet.container;

/**
 * Marks the classes SingletonContainer holds.
 */
public interface Singleton {
}
