package de.norrolio.adminclient.crs.businessmodel;

/**
 * The interface provides functionality to comparable elements (variables and
 * constants).
 */

public interface CRS_IComparableElement
{

  /**
   * An enum with possible comparable types: {@link #CONSTANT} and
   * {@link #VARIABLE}.
   */
  enum COMPARABLE_TYPE
  {
    /**
     * CONSTANT marks a constant comparable element, VARIABLE a variable; getComparableType returns
     * one of them.
     */
    CONSTANT,
    VARIABLE
  };

  /**
   * This method returns the unique internal ID of the comparable element
   * 
   * @return the unique ID of the comparable element
   */
  long getId();

  /**
   * This method returns the name of the comparable element
   * 
   * @return the name as String of the comparable element
   */
  String getName();

  /**
   * This method returns the type of the comparable element.
   * 
   * @return the enum element which identifies the comparable element type
   */
  COMPARABLE_TYPE getComparableType();

  /**
   * This method returns the ID of the comparable element
   * 
   * @return the ID as String of the comparable element
   */
  String getComparableId();

}
