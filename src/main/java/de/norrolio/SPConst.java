package de.norrolio;

/**
 * Marker for classes sharing the framework's constants; the classes that implement it use none.
 */
public interface SPConst {
}
