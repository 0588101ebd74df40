package de.norrolio.adminclient.blacklist.businessmodel;

/**
 * Base of the blacklist entries: the bank number the entry belongs to, its edit state and whether
 * the current user may see it. The states are 0 unchanged (as stored), 1 new, 2 modified and
 * 3 marked for removal; the workspace sends every entry whose state is not 0 and untouches it
 * afterwards. Subclasses define their order with compareTo.
 */
public abstract class Blacklist_Object implements Comparable
{
    protected String bno = null;

    /**
     * Starts at 0, so an entry made here counts as stored until its state is set.
     */
    protected int state = 0;

    /** false for entries of a bank number the user can't see; they are kept but never shown */
    protected boolean visible = true;

    public Blacklist_Object(String bno)
    {
        this.bno = bno;
    }

    public String getBno()
    {
        return bno;
    }

    public void setBno(String bno)
    {
        this.bno = bno;
    }

    public int getState()
    {
        return state;
    }

    public void setState(int state)
    {
        // Sets the state unconditionally, unlike checkAndSetState, e.g. back to 0 once the entry
        // is sent.
        this.state = state;
    }

    /**
     * Sets the state only on an unchanged entry (state 0): a new entry that is modified stays new,
     * so it is still inserted, and an entry marked for removal stays marked.
     */
    public void checkAndSetState(int state)
    {
        if (this.state == 0)
        {
            this.state = state;
        }
    }

    public boolean isVisible()
    {
        return visible;
    }

    public void setVisible(boolean visible)
    {
        // Only hides the entry; it stays where it is kept and keeps its state.
        this.visible = visible;
    }
}
