package de.norrolio.adminclient.crs.businessmodel;

import de.norrolio.adminclient.gui.Admin_MainWindow;

import java.util.List;

/**
 * Instanzen dieser Klasse repraesentieren konkrete Bedingungen des CDS.
 * Jede Bedingung besteht aus einer Variable, einer Indikator-Typ (siehe
 * <code>CRS_IndicatorTypeConfig</code>), einer unteren Grenze (rangeMin) und
 * einem oberen Grenze (rangeMax), welche aufgrund des Indikator-Typs nicht
 * zwangsweise gesetzt werden muessen! CRS_Conditions koennen statt einfacher
 * Grenzwerte auch CRS_IComparableElements verwenden
 * (siehe <code>CRS_Constant</code> und <code>CRS_Queue</code>). Somit ist es
 * moeglich, Grenzen mit Verweis auf andere Elemente des CDS dynamisch zu
 * setzen. Das Attribut <code>explicit</code> sagt aus, ob diese Condition
 * explizit bzw. gewollt vom Benutzer (= true) oder aber implizit notwendig
 * (= false) fuer die derzeitige Bedingungskette ist.
 */
public class CRS_Condition extends CRS_GraphElement {

	// verwendete Variable
	private CRS_Variable variable = null;
	
	// variabelId der verwendeten Variable, -1 = ungueltig
	private int variableId = -1;

	// untere Grenze des Wertes
	private String rangeMin = "n/a";

	// untere Grenze des Wertes
	private CRS_IComparableElement rangeMinElement = null;
	
	// obere Grenze des Wertes
	private String rangeMax = "true";

	// obere Grenze des Wertes
	private CRS_IComparableElement rangeMaxElement = null;

	// verwendeter Indikator-Typ
	private CRS_IndicatorTypeConfig indicatorType = null;

	// flag that indicates that this condition was specified by user or not
	private boolean explicit = false;
	
	
	/**
	 * Konstruktor, welcher die CRS_Condition mit neuer Id, aber ungueltiger
	 * Variablen-Id, rangeMin="n/a" und rangeMax="true" erstellt.
	 * 
	 * @param idGenerator
	 *            generiert jeder CRS_Condition eine eindeutige Id
	 * @param isAndPath
	 *            sagt aus, ob die Bedingung bzw. das Szenario zu einem Ast
	 *            unter- oder oberhalb dieses Elements gehoert
	 */
	public CRS_Condition(CRS_ElementIdGenerator idGenerator, boolean isAndPath) {
		super(idGenerator, isAndPath);
	}

	/**
	 * Konstruktor
	 * 
	 * @param idGenerator
	 *            generiert jeder CRS_Condition eine eindeutige Id
	 * @param variableId
	 *            Variablen-Id
	 * @param rangeMin
	 *            untere Grenze
	 * @param rangeMax
	 *            obere Grenze
	 * @param isAndPath
	 *            sagt aus, ob die Bedingung bzw. das Szenario zu einem Ast
	 *            unter- oder oberhalb dieses Elements gehoert
	 */
	public CRS_Condition(CRS_ElementIdGenerator idGenerator, int variableId, String rangeMin, String rangeMax, boolean isAndPath) {
		super(idGenerator, isAndPath);
		this.variableId = variableId;
		this.rangeMin = rangeMin;
		this.rangeMax = rangeMax;
		// wenn keine grenzwerte gesetzt wurden, dann kann auch ein Variablenname ohne Wertangabe gesetzt werden
		if (this.rangeMin.equalsIgnoreCase("") && this.rangeMax.equalsIgnoreCase("")) {
			this.rangeMin = "n/a";
			this.rangeMax = "true";
		}
	}

	public boolean isExplicit() {
		return explicit;
	}
	
	public void setExplicit(boolean explicit) {
		this.explicit = explicit;
	}
	
	/**
	 * Sagt aus, ob diese <b>Bedingung</b> ein Szenario reprasentiert.
	 * Das ist der Fall, wenn diese Condition genau ein Kind besitzt,
	 * dessen erstes Kind eine Decision ist.
	 * 
	 * @return <code>true</code>, wenn ein Szenario vorliegt
	 */
	public boolean isScenario() {
		// The single child must itself have at least one child before its first child is inspected.
		return((getChildren().size() == 1) && (((CRS_GraphElement)getChildren().get(0)).getChildren().size() > 0) && (((CRS_GraphElement)getChildren().get(0)).getChildren().get(0) instanceof CRS_Decision));
	}
	
	/**
	 * {@inheritDoc setExpanded(boolean)}
	 * Zusaetzlich wird beim Zuklappen der Elternknoten zugeklappt, wenn
	 * diese Condition einen Regelblock beginnt und dessen erstes Kind ist.
	 * 
	 */
	public void setExpanded(boolean isVisible) {
		// only non-expanded element and start-of-rule-block condition must collapse its parent (if it is the first child)
		if(isVisible == false) {
			// Collapsing the first condition of a rule block also collapses its parent, before
			// this element's own state changes.
			if((isStartOfRuleBlock() == true) && (getParent().getChildPosition(this) == 0)) {
				getParent().setExpanded(isVisible);
			}
		}
		super.setExpanded(isVisible);
	}
	
	/**
	 * Setzt eine neue Grenze.
	 * 
	 * @param rangeMax
	 *            neue Grenze
	 */
	public void setRangeMax(String rangeMax) {
		this.rangeMax = rangeMax;
	}

	/**
	 * Setzt eine neue Grenze.
	 * 
	 * @param rangeMin
	 *            neue Grenze
	 */
	public void setRangeMin(String rangeMin) {
		this.rangeMin = rangeMin;
	}

	/**
	 * Setzt eine neue Variable.
	 * 
	 * @param variable
	 *            neue Variable
	 */
	public void setVariable(CRS_Variable variable) {
		this.variable = variable;
		// A null variable leaves the previous variableId in place rather than resetting it to -1.
		if(this.variable != null) {
			variableId = this.variable.getVariableId();
		}
	}

	/**
	 * Liefert die obere Grenze zurueck.
	 * 
	 * @return obere Grenze
	 */
	public String getRangeMax() {
		return rangeMax;
	}

	/**
	 * Liefert die untere Grenze zurueck.
	 * 
	 * @return als String gepackter Wert.
	 */
	public String getRangeMin() {
		return rangeMin;
	}

	/**
	 * Liefert die Variable zurueck.
	 * 
	 * @return Variable.
	 */
	public CRS_Variable getVariable() {
		return variable;
	}

	/**
	 * {@inheritDoc}<br>
	 * Condition: Bedingung.
	 * 
	 */
	public String toString() {
		// In diagnostics mode the label comes from the base class and the processed marker below
		// is skipped.
		if (((Boolean)Admin_MainWindow.getACInstance().getWorkspace().ph.getProperty("CRS_Editor.CRS_RulesPanel.Display.Diagnostics", 0, null)).booleanValue() == true) {
			return(super.getDiagnosticLabelInfo());
		} 
		StringBuffer label = new StringBuffer();		
	
		if (variable != null) {
			label.append(variable.getName());
			// Needs indicatorType to be set whenever a variable is set, else this throws.
			label.append(" " + indicatorType.getLabel() + " ");
			// handle queues explicitly! (Variablen-Id 1 = Queue)
			if (variable.getVariableId() == CRS_Workspace.VARIABLE_ID_LAST_QUEUE) {
				CRS_Workspace workspace = Admin_MainWindow.getACInstance().getCRSWorkspace();
				if(workspace.getCurrentRulesData().getQueues().get("ALL") != null) {
					// The queue lookup result is used directly, so an unknown number makes getName
					// throw.
					label.append(CRS_Helper.getQueueByNumber(Integer.valueOf(rangeMin).intValue(), ((List)workspace.getCurrentRulesData().getQueues().get("ALL"))).getName());
				}
			} else {
				// A comparable element, when set, is shown in place of the plain bound string.
				if (indicatorType.isRangeMinUsed() && (indicatorType.isRangeMaxUsed() == false))	{
					if(rangeMinElement == null) {
						label.append(rangeMin);
					} else {
						label.append(rangeMinElement);
					}			
				} else if (indicatorType.isRangeMaxUsed() && (indicatorType.isRangeMinUsed() == false)) {
					if(rangeMaxElement == null) {
						label.append(rangeMax);					
					} else {
						label.append(rangeMaxElement);					
					}
				} else if (indicatorType.isRangeMaxUsed() && indicatorType.isRangeMinUsed() && (indicatorType.getLabel().equalsIgnoreCase("n/a") == false) && (indicatorType.getLabel().equalsIgnoreCase("available") == false)) {
					// Equality shows only the lower bound; other two-bound types show "min and
					// max".
					if ((indicatorType.getLabel().equalsIgnoreCase("=") == true) || (indicatorType.getLabel().equalsIgnoreCase("equals") == true)) {
						if(rangeMinElement == null) {
							label.append(rangeMin);
						} else {
							label.append(rangeMinElement);
						}
					} else {
						if(rangeMinElement == null) {
							label.append(rangeMin);
						} else {
							label.append(rangeMinElement);
						}
						label.append(" and ");
						if(rangeMaxElement == null) {
							label.append(rangeMax);					
						} else {
							label.append(rangeMaxElement);					
						}
					}
				}
			}
		} else {
			label.append("Condition");
		}
		
		StringBuffer ret = new StringBuffer();
		// Unprocessed conditions are wrapped in asterisks, e.g. "*amount > 100*".
		if (isProcessed() == true)
			ret.append(label.toString());
		else
			ret.append("*").append(label.toString()).append("*");

		return(ret.toString());
	}

	/**
	 * Liefert die Id der verwendeten Variable.
	 * 
	 * @return Id der verwendeten Variable.
	 */
	public int getVariableId() {
		return variableId;
	}

	/**
	 * Liefert das Element, welches als obere Grenze verwendet wird.
	 * 
	 * @return Element, welches als obere Grenze verwendet wird
	 */
	public CRS_IComparableElement getRangeMaxElement() {
		return rangeMaxElement;
	}

	/**
	 * Setzt das Element, welches als obere Grenze verwendet wird.
	 * 
	 * @param maxBound
	 *            Element, welches als obere Grenze verwendet wird
	 */
	public void setRangeMaxElement(CRS_IComparableElement maxBound) {
		this.rangeMaxElement = maxBound;
	}

	/**
	 * Liefert das Element, welches als untere Grenze verwendet wird.
	 * 
	 * @return Element, welches als untere Grenze verwendet wird
	 */
	public CRS_IComparableElement getRangeMinElement() {
		return rangeMinElement;
	}

	/**
	 * Setzt das Element, welches als untere Grenze verwendet wird.
	 * 
	 * @param minBound
	 *            Element, welches als untere Grenze verwendet wird
	 */
	public void setRangeMinElement(CRS_IComparableElement minBound) {
		this.rangeMinElement = minBound;
	}

	/**
	 * Setzt den Indikator-Typ.
	 * 
	 * @param indicatorType Indikator-Typ
	 */
	public void setIndicatorType(CRS_IndicatorTypeConfig indicatorType) {
		this.indicatorType = indicatorType;
	}
	
	/**
	 * Liefert den Indikator-Typ.
	 * 
	 * @return Indikator-Typ
	 */
	public CRS_IndicatorTypeConfig getIndicatorType() {
		return indicatorType;
	}
	
	/**
	 * Diese Methode erzeugt einen Klon dieser CRS_Condition und liefert diesen
	 * zurueck. Der Klon erhaelt dieselbe Id wie diese CRS_Condition.
	 * 
	 * @see de.norrolio.adminclient.crs.businessmodel.CRS_Element#clone()
	 */
	public Object clone() {
		return clone(false);
	}

	/**
	 * Diese Methode erzeugt eine Kopie dieser CRS_Condition und liefert
	 * diese zurueck. Die Id dieser CRS_Condition wird bei der Kopie
	 * als Original-Id gesetzt.
	 * 
	 * @see de.norrolio.adminclient.crs.businessmodel.CRS_Element#copy()
	 */
	public Object copy() {
		return clone(true);
	}

	/**
	 * Realisiert einen Klon bzw. eine Kopie der Condition.
	 * Bei einer Kopie wird die Id des Originals als Original-Id gesetzt,
	 * bei einem Klon als Id.
	 * 
	 * @param createCopy
	 *            Kopie?
	 * @return der Klon bzw. die Kopie
	 */
	private Object clone(boolean createCopy) {
		// A new id is drawn here and then overwritten by a clone, or kept when copying with the
		// source id as original id.
		CRS_Condition clone = new CRS_Condition(idGenerator, isAndPath());
		if (createCopy == false) {
			clone.setId(getId());
		} else {
			clone.setOriginalId(getId());
		}
		clone.setIndicatorType(getIndicatorType());
		clone.setExplicit(isExplicit());
		clone.setRangeMax(getRangeMax());
		// Bound elements, variable and indicator type are shared by reference, not duplicated.
		clone.setRangeMaxElement(getRangeMaxElement());
		clone.setRangeMin(getRangeMin());
		clone.setRangeMinElement(getRangeMinElement());
		clone.setVariable(getVariable());
		clone.variableId = variableId;
		clone.setProcessed(isProcessed());
		clone.setExpanded(isExpanded());
		clone.setMoved(isMoved());
		clone.setTargetOfMove(isTargetOfMove());
		clone.setSourceOfMove(isSourceOfMove());
		return(clone);
	}
	
	/**
	 * Aktualisiert bzw. bringt diese CRS_Condition auf den neuesten Stand
	 * basierend auf der uebergebenen CRS_Condition. Die Id bleibt
	 * unveraendert.
	 * 
	 * @see de.norrolio.adminclient.crs.businessmodel.CRS_Element#update(de.norrolio.adminclient.crs.businessmodel.CRS_Element) 
	 */
	public void update(CRS_Element element) {
		if (element instanceof CRS_Condition) {
			CRS_Condition source = (CRS_Condition)element;
			setIndicatorType(source.getIndicatorType());
			setExplicit(source.isExplicit());
			setRangeMax(source.getRangeMax());
			setRangeMaxElement(source.getRangeMaxElement());
			setRangeMin(source.getRangeMin());
			setRangeMinElement(source.getRangeMinElement());
			setVariable(source.getVariable());
			variableId = source.getVariableId();
			setProcessed(source.isProcessed());
			// The and-path flag is kept when both this and the source start a rule block.
			if(!(isStartOfRuleBlock() == true && source.isStartOfRuleBlock() == true))
				setAndPath(source.isAndPath());
			setExpanded(source.isExpanded());
			setMoved(source.isMoved());
			setTargetOfMove(source.isTargetOfMove());
			setSourceOfMove(source.isSourceOfMove());
		}
	}
	
	/**
	 * Liefert eine technische Darstellung dieser CRS_Condition bestehend aus 
	 * der Klasse und allen Membervaribalen als String.Diese Darstellung wird
	 * hauptsaechlich zur Fehlersuche benuetzt.
	 * 
	 * @return technische Darstellungder CRS_Condition
	 */
	public String toTechnicalString() {
		StringBuffer info = new StringBuffer("CRS_Condition[ ");
		info.append(super.toTechnicalString());
		info.append(", label=" + toString());
		info.append(", isAndPath=" + isAndPath());
		info.append(", indicatorType=");
		if (getIndicatorType() == null) {
			info.append("null");
		} else {
			info.append(getIndicatorType().getLabel());
		}
		info.append(", variable=");
		if (getVariable() == null) {
			info.append("null");
		} else {
			info.append(getVariable().getName());
		}
		info.append(", isExplicit=" + isExplicit());
		info.append(", rangeMax=" + getRangeMax());
		info.append(", rangeMin=" + getRangeMin());
		info.append(", rangeMaxElement=");
		if (getRangeMaxElement() == null) {
			info.append("null");
		} else {
			info.append(getRangeMaxElement());
		}
		info.append(", rangeMinElement=");
		if (getRangeMinElement() == null) {
			info.append("null");
		} else {
			info.append(getRangeMinElement());
		}
		info.append(" ]");		
		return(info.toString());
	}

	/**
	 * Diese Methode vergleicht jede der Membervariablen im eigenen
	 * CRS_Condition-Objekt mit denen des uebergebenen Objekts. Der Test schlaegt
	 * fehl, wenn die Klasse des Parameters nicht mit der dieses CRS_Condition-
	 * Objekts uebereinstimmt oder der Wert einer der Membervariablen sich vom
	 * eigenen unterscheidet.
	 * 
	 * @param element Objekt, welches zum Vergleich benutzt werden soll.
	 * 
	 * @return <code>true</code>, wenn die Klasse uebereinstimmt und alle
	 * 			Membervariablen gleich sind. <code>false</code> sonst.
	 */
	public boolean compareWith(CRS_Element element) {
		boolean result = false;
		if (element instanceof CRS_Condition) {
			CRS_Condition condition = (CRS_Condition)element;
			// Vergleichstest ueber alle Membervariablen
			result = ((this.isAndPath() == condition.isAndPath()) &&
					(this.isExpanded() == condition.isExpanded()) &&
					(this.isExplicit() == condition.isExplicit()) &&
					(this.isProcessed() == condition.isProcessed()) &&
					(this.getIndicatorType() == condition.getIndicatorType()) &&
					(this.getRangeMax().equals(condition.getRangeMax())) &&
					(this.getRangeMaxElement() == condition.getRangeMaxElement()) &&
					(this.getVariableId() == condition.getVariableId()) &&
					(this.getRangeMin().equals(condition.getRangeMin())) &&
					(this.getRangeMinElement() == condition.getRangeMinElement()) &&
					(this.isStartOfRuleBlock() == condition.isStartOfRuleBlock()));
		}
		return(result);
	}
}
