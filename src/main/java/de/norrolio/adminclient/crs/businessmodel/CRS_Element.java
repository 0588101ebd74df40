package de.norrolio.adminclient.crs.businessmodel;

/**
 * Base of all CRS elements, holding the numeric id, the original id and the modification state.
 * Ordering is by display label.
 */
public abstract class CRS_Element implements Comparable<CRS_Element>
{
  public final static int STATE_UNCHANGED = 1;
  public final static int STATE_NEW = 2;
  public final static int STATE_MODIFIED = 3;

  /** the original identifier if this element is part of a CRS working copy */
  protected long originalId = -1;
  
  /** the unique identifier of this element */
  protected long id = -1;
  
  /** the modification state of this element (default value: unchanged)
      see also static final variables STATE_MODIFIED, STATE_UNCHANGED, STATE_NEW */
  protected int modification = STATE_UNCHANGED;

  /** the element id generator */
  protected CRS_ElementIdGenerator idGenerator = null; 
  
  /**
   * Create a CRS element
   *
   * @param elementIdGenerator used to generate unique identifiers
   */
  public CRS_Element(CRS_ElementIdGenerator elementIdGenerator)
  {
    this.idGenerator = elementIdGenerator;
    // Each construction takes one id from the generator, so creating throw-away elements still
    // uses up ids.
    this.id = this.idGenerator.getNextCRSId();
    // An element starts as its own original until setOriginalId links it to another element.
    this.originalId = this.id;
  }

  /**
   * @return the unique identifier of this element
   */
  public long getId()
  {
    return this.id;
  }

  /**
   * set the ID of this element
   * 
   * @param newId the ID to set
   */
  public void setId(long newId)
  {
    // Overwrites the original id as well; call setOriginalId afterwards to keep a different one.
    this.id = newId;
    this.originalId = id;
  }

  /**
   * Set the modification state for this element.
   *
   * @param newState values {@link #STATE_MODIFIED}, {@link #STATE_NEW} or
   * {@link #STATE_UNCHANGED}
   */
  public void setModification(int newState)
  {
    // Once a new element it will not get another state
    if (this.modification != CRS_Element.STATE_NEW)
    {
      // STATE_NEW is sticky: once set, no later call can change it.
      this.modification = newState;
    }
  }

  /**
   * Returns the modification state for this element.
   *
   * @return values {@link #STATE_MODIFIED}, {@link #STATE_NEW} or
   * {@link #STATE_UNCHANGED}
   */
  public int getModification()
  {
    return this.modification;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Comparable#compareTo(java.lang.Object)
   */
  public int compareTo(CRS_Element obj2)
  {
    // Sorts by label, so the order depends on the diagnostics setting and the processed state, and
    // two different elements with the same label compare as 0.
    return (toString().compareTo(obj2.toString()));
  }

  /**
   * @return the original id
   */
  public long getOriginalId()
  {
    return this.originalId;
  }
  
  /**
   * set the original ID
   * 
   * @param originalId the originalId to set
   */
  public void setOriginalId(long originalId)
  {
    this.originalId = originalId;
  }

  /**
   * update an element with the data of the matching element
   *
   * @param matchingElement the matching element
   */
  public abstract void update(CRS_Element matchingElement);

  /**
   * compare 2 elements for equality: 2 elements are considered equal if:
   * <ul>
   * <li>they have the same type and the same attribute values</li>
   * <li>all the children of element A are equal to matching children of element
   * B</li>
   * </ul>
   *
   * @param partnerElement the element to compare to this element
   * @return {@code true} if the elements are equal, {@code false} otherwise
   */
  public abstract boolean compareWith(CRS_Element partnerElement);
}
