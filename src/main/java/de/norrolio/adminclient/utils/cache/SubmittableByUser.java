package de.norrolio.adminclient.utils.cache;

import java.util.Collection;

/**
 * Operations for reading, editing, undoing or confirming the working copy.
 */
public interface SubmittableByUser<T extends Cloneable> {

    Collection<T> getElements();

    void modifyElements(Collection<T> elements);

    void deleteElements(Collection<T> elements);

    void rollBack();

    void acceptChanges();

    boolean isDirty();
}
