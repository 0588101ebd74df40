/*
 * Holds a server snapshot and a cloned working copy that user edits change, recording each edit as
 * new, modified or deleted so only differences need sending. setData installs a snapshot and
 * rollBack rebuilds the working copy from it, while acceptChanges makes the working copy the new
 * snapshot. Element matching uses equals.
 */
package de.norrolio.adminclient.utils.cache;

import de.norrolio.logging.XjLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

// Keeps the server state and tracks new, modified and deleted elements on a visible working copy
public class DirtyCache<T extends Cloneable<T>> implements SubmittableByUser<T>, SubmittableToServer<T> {

    private XjLog logger = XjLog.getLogger(DirtyCache.class);

    /**
     * Snapshot of server state; only clones of it reach visibleData.
     */
    private ArrayList<T> serverData = new ArrayList<>();

    private ArrayList<T> newData = new ArrayList<>();
    private ArrayList<T> modifiedData = new ArrayList<>();
    private ArrayList<T> deletedData = new ArrayList<>();

    private ArrayList<T> visibleData = new ArrayList<>();

    public Collection<T> getElements() {
        return Collections.unmodifiableCollection(visibleData);
    }

    public void modifyElements(Collection<T> elements) {
        logger.debug("Modifying elements ("+elements.size()+")");
        elements.forEach(this::modifyElement);
    }

    public void deleteElements(Collection<T> elements) {
        logger.debug("Deleting elements ("+elements.size()+")");
        elements.forEach(this::deleteElement);
    }

    /**
     * Assigns fresh lists instead of clearing, so views returned earlier keep the old state;
     * cloning keeps edits to visible elements out of serverData.
     */
    public void rollBack() {
        logger.debug("Cleaning up all changes");
        newData = new ArrayList<>();
        modifiedData = new ArrayList<>();
        deletedData = new ArrayList<>();

        visibleData = new ArrayList<>();
        serverData.forEach(item -> visibleData.add(item.clone()));
    }

    /**
     * The working copy becomes the snapshot and every change list empties, so isDirty turns false.
     */
    public void acceptChanges() {
        setData(getElements());
    }

    public boolean isDirty() {
        return !deletedData.isEmpty() || !modifiedData.isEmpty() || !newData.isEmpty();
    }

    public void setData(Collection elements) {
        logger.debug("Setting new elements ("+elements.size()+")");
        // Must be assigned before rollBack, which rebuilds visibleData from it; copying also
        // detaches it from the caller's collection.
        serverData = new ArrayList<>(elements);
        rollBack();
    }

    public Collection<T> getNewElements() {
        return Collections.unmodifiableCollection(newData);
    }

    public Collection<T> getModifiedElements() {
        return Collections.unmodifiableCollection(modifiedData);
    }

    public Collection<T> getDeletedElements() {
        return Collections.unmodifiableCollection(deletedData);
    }

    private void deleteElement(T element) {
        logger.debug("Deleting element: "+element.toString());

        if (contains(visibleData, element)) {
            visibleData.remove(element);
        }

        // An element added since the last snapshot just vanishes: new [C] becomes [] and no
        // deletion is recorded.
        if (contains(newData, element)) {
            newData.remove(element);
            logger.debug("The element has not been sent to server");
        } else if (!contains(deletedData, element)) {
            deletedData.add(element);
            logger.debug("The element is marked for deletion");
        } else {
            logger.debug("The element has already been marked for deletion, do nothing");
        }

        // A pending modification is pointless once the element is deleted.
        if (contains(modifiedData, element)) {
            modifiedData.remove(element);
            logger.debug("Modifications has been removed");
        }

    }

    private void modifyElement(T element) {
        logger.debug("Modifying element: "+element.toString());
        // An element not equal to any visible one counts as new: modifying C with visible [A, B]
        // gives new [C] and visible [A, B, C].
        if (!contains(visibleData, element)) {
            logger.debug("Creating a new element");
            newData.add(element);
            visibleData.add(element);
        } else if (!contains(newData, element) && !contains(modifiedData, element)) {
            logger.debug("Registering as modified element");
            modifiedData.add(element);
        } else {
            logger.debug("Already marked as new or modified");
        }
    }

    private boolean contains(Collection<T> collection, T element) {
        return collection != null && collection.contains(element);
    }

}
