package de.norrolio.adminclient.crs.businessmodel;

import java.util.Objects;

/**
 * Instanzen dieser Klasse (Konstanten) erben von <code>CRS_Element</code> und
 * lassen sich vergleichen, implementieren also <code>CRS_IComparableElement</code>.
 * Als vergleichbare Id dient der Name der Konstante.
 * Weiterhin besitzt eine CRS_Constant einen Namen, eine Beschreibung und einen Standardwert.
 */
public class CRS_Constant extends CRS_Element implements CRS_IComparableElement {

	// Name des Defaultwerts
	private String name = null;
	
	// Information ueber dieses Element
	private String description = null;
	
	// Standardwert
	private String defaultValue = null;

	
	/**
	 * Konstruktor, der eine CRS_Constant ohne Beschreibung erzeugt.
	 *
	 * @param idGenerator ID-Generator, welcher fuer die Ids benutzt werden soll
	 * @param name Name der Konstante
	 * @param defaultValue Standardwert der Konstante
	 */
	public CRS_Constant(CRS_ElementIdGenerator idGenerator, String name, String defaultValue) {
		this(idGenerator, name, null, defaultValue);
	}

	/**
	 * Konstruktor, der eine CRS_Constant erzeugt.
     *
	 * @param idGenerator ID-Generator, welcher fuer die Ids benutzt werden soll
	 * @param name Name des Standardwerts
	 * @param description Beschreibung des Elements
	 * @param defaultValue Standardwert der CRS_Constant
	 */
	public CRS_Constant(CRS_ElementIdGenerator idGenerator, String name, String description, String defaultValue) {	
		super(idGenerator);
		this.name = name;
		this.description = description;
		this.defaultValue = defaultValue;
	}

	/**
	 * Liefert den Standardwert des CRS_IComparableElements
	 * 
	 * @return gepackter Standardwert
	 */
	public String getDefaultValue() {
		return defaultValue;
	}
	
	/**
	 * Setzt den Standardwert des CRS_IComparableElements
	 * und markiert das Element als geaendert (3).
	 * 
	 * @param value neuer Standardwert
	 */
	public void setDefaultValue(String value) {
		this.defaultValue = value;
		// Every setter marks the constant as changed (3), including calls from update.
		setModification(CRS_Element.STATE_MODIFIED);
	}

	/**
	 * Liefert eine Beschreibung des Elements.
	 * 
	 * @return Beschreibung des Elements
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Setzt eine neue Beschreibung des Elements.
	 * 
	 * @param description neue Beschreibung des Elements
	 */
	public void setDescription(String description) {
		this.description = description;
		setModification(CRS_Element.STATE_MODIFIED);
	}

	/**
	 * Liefert den Namen des Standardwerts.
	 * 
	 * @return Name des Standardwerts
	 */
	public String getName() {
		return name;
	}

	/**
	 * Setzt einen neuen Namen des Standardwerts.
	 * 
	 * @param name neuer Name des Standardwerts
	 */
	public void setName(String name) {
		this.name = name;
		setModification(CRS_Element.STATE_MODIFIED);
	}

	/**
	 * Diese Methode erzeugt einen Klon dieser Constant und liefert diesen
	 * zurueck. Dabei wird der Klon mit derselben Id ausgestattet und als
	 * unveraendert (1) markiert.
	 * 
	 * @see de.norrolio.adminclient.crs.businessmodel.CRS_Element#clone()
	 */
	public Object clone() {
		CRS_Constant clone = new CRS_Constant(idGenerator, name, description, defaultValue);
		clone.setId(getId());
		// The clone reuses the id and starts as unchanged (1).
		clone.setModification(CRS_Element.STATE_UNCHANGED);
		return(clone);
	}

	/**
	 * Aktualisiert bzw. bringt diese CRS_Constant auf den neuesten Stand
	 * basierend auf der uebergebenen Constant. Die Id bleibt
	 * unveraendert.
	 * 
	 * @see de.norrolio.adminclient.crs.businessmodel.CRS_Element#update(de.norrolio.adminclient.crs.businessmodel.CRS_Element)
	 */
	public void update(CRS_Element element) {
		if (element instanceof CRS_Constant) {
			CRS_Constant source = (CRS_Constant)element;
			setDefaultValue(source.getDefaultValue());
			setDescription(source.getDescription());
			setName(source.getName());
			// Resets to unchanged (1) after the setters above marked it changed, so this call must
			// stay last.
			setModification(CRS_Element.STATE_UNCHANGED);
		}
	}
	
	/**
	 * Diese Methode liefert eine Stringrepraesentation dieses CRS_Element-Objektes zurueck.
	 * 
	 * @return Stringrepraesentation dieses CRS_Element-Objektes.
	 */
	public String toString() {
		return(name);
	}

	/**
	 * Diese Methode vergleicht jede der Membervariablen im eigenen
	 * CRS_Constant-Objekt mit denen des uebergebenen Objekts. Der Test schlaegt
	 * fehl, wenn die Klasse des Parameters nicht mit der dieses CRS_Constant-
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
		if (element instanceof CRS_Constant) {
			CRS_Constant constant = (CRS_Constant)element;
			// Vergleichstest ueber alle Membervariablen
			result = ((this.getDefaultValue().equals(constant.getDefaultValue())) &&
					(Objects.equals(this.getDescription(), constant.getDescription())) &&
					(this.getName().equals(constant.getName())));
		}
		return(result);
	}

	/**
	 * @see de.norrolio.adminclient.crs.businessmodel.CRS_IComparableElement#getComparableType()
	 */
	public CRS_IComparableElement.COMPARABLE_TYPE getComparableType() {
		return(CRS_IComparableElement.COMPARABLE_TYPE.CONSTANT);
	}
	
	/**
	 * @see de.norrolio.adminclient.crs.businessmodel.CRS_IComparableElement#getComparableId()
	 */
	public String getComparableId() {
		// The name doubles as the comparable id, so renaming a constant changes how other elements
		// refer to it.
		return getName();
	}
}
