package de.norrolio.adminclient.crs.businessmodel;

/**
 * A generator for unique integer identifiers (id)
 */
public class CRS_ElementIdGenerator
{
  /**
   * Holds the value that the next call will return.
   */
  private long nextCRSId = -1;
  
  /**
   * create a new element id generator
   * @param nextCRSIdToUse the next id to use
   */
  public CRS_ElementIdGenerator(long nextCRSIdToUse)
  {
    this.nextCRSId = nextCRSIdToUse;
  }
  
  /**
   * @return the next CRS id
   */
  public long getNextCRSId()
  {
    // Returns the current value, then increments, so an initial value of 5 yields 5, 6, 7 and so
    // on.
    long result = this.nextCRSId;
    // update nextCRSId to set the value for the following call to getNextCRSId()
    this.nextCRSId++;
    return result;
  }

}
