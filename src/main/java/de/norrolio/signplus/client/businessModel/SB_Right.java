package de.norrolio.signplus.client.businessModel;

import java.util.Vector;

/**
 * A right users and groups get access to. Its access priority decides how the accesses of a
 * user and of its groups combine: '1' allow before deny, '2' deny before allow, '3' the user's
 * own access first, then allow before deny, '4' the user's own access first, then deny before
 * allow. The right type is '1' for a static right and '2' for a dynamic (queue) right.
 * How a right is shown comes from the settings {@code UserAdmin.<rightId>.*}; the rights of
 * {@code UserAdmin.Configuration.Rights} are configuration rights, the SC_ ones and the dynamic
 * ones SignCheck rights, the others SignBase rights.
 */
public class SB_Right extends SB_Object implements Comparable {

    private static final String SECTION = "UserAdmin";

    private final String rightId;
    private final char rightType;
    /**
     * A new right is deny before allow until it is set otherwise.
     */
    private char accessPriority = '2';
    private String description;

    public SB_Right(String rightId, char rightType) {
        this.rightId = rightId;
        this.rightType = rightType;
    }

    @Override
    public char getType() {
        return '2';
    }

    public String getRightId() {
        return rightId;
    }

    /**
     * The char is returned widened to an int: '1' gives 49 and '2' gives 50.
     */
    public int getRightType() {
        return rightType;
    }

    public char getAccessPriority() {
        return accessPriority;
    }

    public void setAccessPriority(char accessPriority) {
        this.accessPriority = accessPriority;
        // The call comes after the assignment, so a stored right is saved as modified while a new
        // one stays inserted.
        touch();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
        touch();
    }

    /** The label setting of the right, its id when there is none. */
    public String getLabel() {
        String label = ph().getProperty(rightId + ".Label", SECTION);
        // An empty label setting counts as none.
        return label.isEmpty() ? rightId : label;
    }

    /** Shown unless its Visible setting is off. */
    public boolean isVisible() {
        return setting("Visible", Boolean.TRUE);
    }

    /** Editable unless its Enabled setting is off. */
    public boolean isEnabled() {
        return setting("Enabled", Boolean.TRUE);
    }

    public boolean isDynamicRight() {
        return rightType == '2';
    }

    public boolean isConfigurationRight() {
        // The setting is read on every call, so a changed list takes effect at once. Ids are
        // matched with case ignored.
        for (Object id : (Vector) ph().getProperty("Configuration.Rights", 7, SECTION)) {
            if (rightId.equalsIgnoreCase((String) id)) {
                return true;
            }
        }
        return false;
    }

    public boolean isSignCheckRight() {
        // A configuration right never counts as SignCheck, not even when it is dynamic or starts
        // with SC_. The prefix is matched in any case, so "sc_x" counts.
        return !isConfigurationRight() && (isDynamicRight() || rightId.toUpperCase().startsWith("SC_"));
    }

    /** A SignCheck right whose Compatibility setting is on. */
    public boolean isCompatibilityRight() {
        // Dynamic rights are never compatibility rights; without a Compatibility setting the
        // answer is false.
        return isSignCheckRight() && !isDynamicRight() && setting("Compatibility", Boolean.FALSE);
    }

    public boolean isSignCheckStaticRight() {
        return isSignCheckRight() && !isDynamicRight() && !isCompatibilityRight();
    }

    public boolean isSignBaseRight() {
        return !isConfigurationRight() && !isSignCheckRight();
    }

    /** Rights sort by id, case ignored. */
    @Override
    public int compareTo(Object o) {
        // Two ids that differ only in case compare as equal. An object that is no SB_Right throws
        // ClassCastException.
        return rightId.compareToIgnoreCase(((SB_Right) o).rightId);
    }

    @Override
    public String toString() {
        return rightId;
    }

    private boolean setting(String name, Boolean def) {
        // A missing setting yields the default passed in.
        return ((Boolean) ph().getPropertyDef(rightId + "." + name, 0, SECTION, def)).booleanValue();
    }

    private static PropertyHandler ph() {
        return SB_Workspace.getCurrentWorkspace().ph;
    }
}
