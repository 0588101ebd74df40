/*
 * Lets cached elements produce independent copies of themselves for a working copy.
 */
package de.norrolio.adminclient.utils.cache;

public interface Cloneable<T> {

    T clone();

}
