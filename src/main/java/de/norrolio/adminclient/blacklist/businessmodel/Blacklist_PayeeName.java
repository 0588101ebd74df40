/*
 * Blacklist entry holding a payee name next to the inherited bno; entries sort by bno ignoring
 * case, then by name with case.
 */
package de.norrolio.adminclient.blacklist.businessmodel;

/*
 * Blacklist für die Zahlungsempfänger innerhalb der ANM
 *
 */

public class Blacklist_PayeeName extends Blacklist_Object {
    private String          name = null;

    // Konstruktor für ein Blacklist_PayeeName-Objekt:
    public Blacklist_PayeeName (String bno, String name) {
        super (bno);
        this.name = name;
    }

    public String getName () {
        return this.name;
    }

    public void setName (String name) {
        this.name = name;
    }

    /**
     * When the bnos tie, getName() is dereferenced, so name must be non-null then; other argument
     * types compare as 0.
     */
    public int compareTo (Object object) {
        int result = 0;
        if (object instanceof Blacklist_PayeeName) {
            result = getBno().compareToIgnoreCase (((Blacklist_PayeeName)object).getBno());
            if (result == 0) {
                result = getName().compareTo (((Blacklist_PayeeName)object).getName ());
            }
        }
        return result;
    }

    public String toString () {
        // Shows only the bno, with a trailing asterisk for any nonzero state, e.g. "4711*"; the
        // name is left out.
        StringBuffer    buffer = new StringBuffer (bno);
        if (state != 0) {
            buffer.append ("*");
        }
        return buffer.toString();
    }
}
