/*
 * Represents a risk indicator variable that adds a selection flag to the variable's ranges, flag
 * and type. Changing the selection marks the element as modified, clone carries over all variable
 * fields plus the id and modification state, and updatePart takes over only selection and name.
 */
package de.norrolio.adminclient.crs.businessmodel;

import java.util.Objects;

public class CRS_RiskIndicator extends CRS_Variable {
	
	private boolean selected = false;

	public CRS_RiskIndicator(CRS_ElementIdGenerator idGenerator, int variableId, String name) {
		super(idGenerator, variableId, name, SUBTYPE.RISK_INDICATOR);
	}

	/**
	 * Pads pmd with leading zeros to three characters and prefixes "31", e.g. "7" becomes 31007
	 * and "" becomes 31000; longer strings are used as they are, so "1234" gives 311234. Non-digit
	 * input throws NumberFormatException, as does input of eight or more digits, since the result
	 * then exceeds the int range.
	 */
	public static int createVQueueVariableId(String pmd) {

		StringBuffer tmpBuffer = new StringBuffer();

		switch(pmd.length()) {
			case 0 : {
				tmpBuffer.append("000");
				break;
			}
			case 1 : {
				tmpBuffer.append("00");
				tmpBuffer.append(pmd);
				break;
			}
			case 2 : {
				tmpBuffer.append("0");
				tmpBuffer.append(pmd);
				break;
			}
			default : {
				tmpBuffer.append(pmd);
			}
		}

		return Integer.valueOf("31" + tmpBuffer.toString());
	}
	
	public Object clone() {
		CRS_RiskIndicator cloned = new CRS_RiskIndicator(idGenerator, variableId, name);
		cloned.setSelected(isSelected());
		cloned.setFlag(getFlag());
		cloned.setType(getType());
		cloned.setRangeALow(getRangeALow());
		cloned.setRangeAHigh(getRangeAHigh());
		cloned.setRangeBLow(getRangeBLow());
		cloned.setRangeBHigh(getRangeBHigh());
		cloned.setId(getId());
		cloned.setModification(getModification());
		return cloned;
	}

	public void updatePart(CRS_RiskIndicator source) {
		setSelected(source.isSelected());
		setName(source.getName());	
	}

	public void update(CRS_Element element) {
	}

	public boolean compareWith(CRS_Element element) {
		if (! (element instanceof CRS_RiskIndicator)) {
			return false;
		}
		CRS_RiskIndicator ri = (CRS_RiskIndicator) element;
        return (this.isSelected() == ri.isSelected()) &&
        (this.getFlag() == ri.getFlag()) &&
		Objects.equals(this.getName(), ri.getName()) &&
		(this.getRangeAHigh() == ri.getRangeAHigh()) &&
		(this.getRangeALow() == ri.getRangeALow()) &&
		(this.getRangeBHigh() == ri.getRangeBHigh()) &&
		(this.getRangeBLow() == ri.getRangeBLow()) &&
		(this.getType() == ri.getType()) &&
		(this.getVariableId() == ri.getVariableId());
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		if(selected != this.selected) {
			setModification(CRS_Element.STATE_MODIFIED);
		}
		this.selected = selected;
	}
}
