package de.norrolio.adminclient.utils.cache;

import java.util.Collection;

/**
 * Operations for loading a snapshot and reading pending changes.
 */
public interface SubmittableToServer<T extends Cloneable> {

    void setData(Collection<T> elements);

    Collection<T> getNewElements();

    Collection<T> getModifiedElements();

    Collection<T> getDeletedElements();

}
