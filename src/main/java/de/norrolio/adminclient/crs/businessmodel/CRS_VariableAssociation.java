/*
 * Pairs a variable with a value through the Association base and tags the pair with a variable
 * subtype, which the constructor sets in place of the RISK_INDICATOR default.
 */
package de.norrolio.adminclient.crs.businessmodel;

import de.norrolio.signplus.client.utils.Association;

public class CRS_VariableAssociation extends Association {
    protected CRS_Variable.SUBTYPE subType = CRS_Variable.SUBTYPE.RISK_INDICATOR;

    public CRS_VariableAssociation(Object var, Object value, CRS_Variable.SUBTYPE subType) {
	super(var, value);
	this.subType = subType;
    }

    public CRS_Variable.SUBTYPE getSubType() {
	return subType;
    }

}
