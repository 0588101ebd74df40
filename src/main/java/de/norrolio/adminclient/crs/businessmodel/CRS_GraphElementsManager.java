package de.norrolio.adminclient.crs.businessmodel;

import de.norrolio.adminclient.EAdmin_EventId;
import de.norrolio.adminclient.utils.EventHandler;
import de.norrolio.signplus.client.utils.Globals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Methods to handle / manage the unprocessed and potential used statements
 * between rule components.
 * 
 */
public class CRS_GraphElementsManager
{
  /** List of all elements which have not been processed yet. */
  private List<CRS_GraphElement> unProcessedElements = null;

  /**
   * Map from an element id to the ids of the elements using it
   */
  private Map<Long, List<Long>> usedByMap = null;

  private Map<String, Map<CRS_GraphElement, List<CRS_GraphElement>>> syncRuleBlockElements = null;

  /**
   * This constructor initializes the different lists for elements 
   */
  public CRS_GraphElementsManager()
  {
    this.unProcessedElements = new ArrayList<>();
    this.usedByMap = new HashMap<>();
    this.syncRuleBlockElements = new HashMap<>();
  }

  /**
   * This method adds unprocessed elements to the list of unprocessed elements.
   * 
   * @param elements List with elements
   */
  public void addUnprocessedElements(List<CRS_GraphElement> elements)
  {
    for (CRS_GraphElement element : elements)
    {
      addUnprocessedElement(element);
    }
  }

  /**
   * This method marks the elements as processed.
   * 
   * @param elements List with already processed elements.
   */
  public void processedElements(List<CRS_GraphElement> elements)
  {
    for (CRS_GraphElement element : elements)
    {
      this.elementProcessed(element);
    }
  }

  /**
   * This method adds an element to the list of unprocessed elements.
   * 
   * @param element Element which has not been processed yet.
   */
  public void addUnprocessedElement(CRS_GraphElement element)
  {
    // The element is marked unprocessed even when it is already in the list; the event is fired
    // either way.
    element.setProcessed(false);
    if (!this.unProcessedElements.contains(element))
    {
      this.unProcessedElements.add(element);
    }
    // toTechnicalString goes through toString and the diagnostics property, so each call also
    // costs a property lookup.
    Globals.getTraceLog().println(4, "CRS_GraphElementsManager.doAddUnprocessedElement() - unprocessed element: " + element.toTechnicalString());
    EventHandler.getInstance().changeState(EAdmin_EventId.CRS_UNPROCESSED_ELEMENTS_CHANGED.intValue(), true, true);
  }

  /**
   * This method marks an element as processed and removes it from the list of
   * unprocessed elements.
   * 
   * @param element an element which has been processed already.
   */
  public void elementProcessed(CRS_GraphElement element)
  {
    // Removes the element by equals. The element is still marked processed and the event still
    // fires when it was not in the list.
    this.unProcessedElements.remove(element);
    element.setProcessed(true);
    Globals.getTraceLog().println(4, "CRS_GraphElementsManager.elementProcessed() - processed element: " + element.toTechnicalString());
    EventHandler.getInstance().changeState(
        EAdmin_EventId.CRS_UNPROCESSED_ELEMENTS_CHANGED.intValue(), true, true);
  }

  public void removeUnprocessedElements(List<CRS_GraphElement> elements)
  {
    // Unlike elementProcessed, this does not reset the processed flag on the removed elements.
    this.unProcessedElements.removeAll(elements);
    EventHandler.getInstance().changeState(
        EAdmin_EventId.CRS_UNPROCESSED_ELEMENTS_CHANGED.intValue(), true, true);
  }

  public int getNumberOfUnprocessedElements()
  {
    return this.unProcessedElements.size();
  }

  public List<CRS_GraphElement> getUnprocessedElements()
  {
    // Returns the live list; changes made by callers skip the state-change event.
    return this.unProcessedElements;
  }

  public void clearUnprocessedElements()
  {
    // Fires no change event, so anything listening for it is not told the count changed.
    this.unProcessedElements.clear();
  }

  /**
   * Returns if the current Element is used by another element. 
   */
  public boolean isElementUsed(long elementKey)
  {
    boolean result = false;
    // An element counts as used only when it has a non-empty list of users; a key with an empty
    // list counts as unused.
    List<Long> usedBy = this.usedByMap.get(new Long(elementKey));
    if (usedBy != null)
    {
      if (usedBy.size() > 0)
      {
        result = true;
      }
    }
    return result;
  }

  /**
   * adds an element to the usedBy map
   * @param elementId element id
   * @param usedById id of the using element
   */
  public void addUsedElement(long elementId, long usedById)
  {
    boolean modified = false;

    List<Long> usedBy = this.usedByMap.get(new Long(elementId));
    if (usedBy == null)
    {
      usedBy = new ArrayList<>();
      usedBy.add(new Long(usedById));
      // A new entry is put in the map only together with its first user, so the list starts with
      // one entry.
      this.usedByMap.put(new Long(elementId), usedBy);
      modified = true;
    }
    else if (!usedBy.contains(usedById))
    {
      // Duplicate users are ignored, so each user is counted once per element.
      usedBy.add(Long.valueOf(usedById));
      modified = true;
    }
    if (modified)
    {
      Globals
          .getTraceLog()
          .println(
              4,
              "CRS_GraphElementsManager.addUsedElement() - element " + elementId
                  + " is used by element " + usedById);
    }
  }

  /**
   * removes an element from the usedBy map
   * @param element element id
   * @param usedById id of the using element
   */
  public void removeUsedElement(long element, long usedById)
  {
    List<Long> usedBy = this.usedByMap.get(new Long(element));
    if (usedBy != null)
    {
      // Removing the last user leaves an empty list under the key, and isElementUsed treats that
      // as unused.
      if (usedBy.remove(new Long(usedById)))
      {
        Globals
            .getTraceLog()
            .println(
                4,
                "CRS_GraphElementsManager.removeUsedElement() - element " + element
                    + " is not longer used by element " + usedById);
      }
    }
  }

  /**
   * Method clears the map with used elements and their dependencies.
   */
  public void clearUsedByMap()
  {
    this.usedByMap.clear();
  }

  public void clearSyncRuleBlockElements()
  {
    this.syncRuleBlockElements.clear();
  }
}
