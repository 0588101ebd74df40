package de.norrolio.adminclient.useradmin.businessmodel;

/**
 * Holds one protocol entry: the reference oid, the action and action target codes, and the
 * optional timestamp and user id set after construction.
 */
public class SB_Protocol
{
  public static final char ACTION_CREATE = 'C';
  public static final char ACTION_MODIFY = 'M';
  public static final char ACTION_DELETE = 'D';

  /**
   * ******************************************************************************
   * * * private members * *
   * ****************************************************************************
   */
  /**
   * this is they oid created uniquely for the protocol entry
   */
  private byte[] refOid = null;

  /**
   * this is the timestamp when the action has been performed
   */
  private java.sql.Timestamp actionTimestamp = null;

  /**
   * this is the user id who has performed this action (either at signbase or
   * from user rights maintenance in the client).
   */
  private String userId = null;

  /**
   * this is the action entry identifier. The following return values are
   * supported:
   * 'C' - create
   * 'M' - modify
   * 'D' - delete
   */
  private char action;

  /**
   * this is the action target entry identifier.
   */
  private char actionTarget;

  /**
   * this is true if the loaded entry is not available
   */
  boolean notAvailable = false;

  /**
   * SB_Protocol class constructor
   */
  public SB_Protocol()
  {
    // The no-arg constructor marks the entry as not available; only this constructor sets the
    // flag, so isNotAvailable() tells a placeholder from a loaded entry.
    notAvailable = true;
  }

  /**
   * SB_Protocol class constructor.
   *
   * @param refOid byte[] -
   * @param action char -
   * @param actionTarget char -
   */
  public SB_Protocol(byte[] refOid, char action, char actionTarget)
  {
    // The array is stored by reference, so later changes made by the caller show through
    // getRefOid().
    this.refOid = refOid;
    this.action = action;
    this.actionTarget = actionTarget;
  }

  /**
   * Returns the stored array itself, not a copy, and null for an entry built with the no-arg
   * constructor.
   */
  public byte[] getRefOid()
  {
    return refOid;
  }

  public java.sql.Timestamp getActionTimestamp()
  {
    return actionTimestamp;
  }

  public void setActionTimestamp(java.sql.Timestamp timestamp)
  {
    actionTimestamp = timestamp;
  }

  public String getUserId()
  {
    return userId;
  }

  public void setUserId(String userId)
  {
    this.userId = userId;
  }

  public char getActionTarget()
  {
    return actionTarget;
  }

  public char getAction()
  {
    return action;
  }

  public boolean isNotAvailable()
  {
    return notAvailable;
  }

}
