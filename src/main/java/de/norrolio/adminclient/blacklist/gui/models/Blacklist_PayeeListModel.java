package de.norrolio.adminclient.blacklist.gui.models;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

/**
 * Model fuer die Auflistung der Zahlungsempfaenger auf
 * der rechten Seite des Blacklist-Editors.
 */
public class Blacklist_PayeeListModel implements ListModel<String> {

	/**
	 * Kept by reference after setPayees, so clearPayees and removePayee also empty or shrink the
	 * caller's list.
	 */
	private List<String> payees = null;

	/**
	 * Konstruktor. Initialisiert die Liste.
	 */
	public Blacklist_PayeeListModel() {
		payees = new ArrayList<String>();
	}
	
	/**
	 * @see javax.swing.ListModel#getSize()
	 */
	public int getSize() {
		return payees.size();
	}

	
	/**
	 * @see javax.swing.ListModel#getElementAt(int)
	 */
	public String getElementAt(int index) {
		// Returns null for indexes at or past the end; negative indexes throw.
		if(payees.size() > index)
			return((String)payees.get(index));
		else
			return(null);
	}

	/**
	 * Setzt die Payees, die die Liste enthalten soll.
	 *  
	 * @param payees Payees.
	 */
	public void setPayees(List<String> payees) {
		this.payees = payees;
	}

	/**
	 * Loescht alle Payees aus der Liste.
	 */
	public void clearPayees() {
		// Clears the shared list in place, and throws on an unmodifiable list.
		this.payees.clear();
	}
	
	/**
	 * Loescht einen Payee aus der Liste.
	 */
	public void removePayee(String payee) {
		this.payees.remove(payee);
	}

	/**
	 * Registrierung von ListDataEvents, hier aber nicht relevant.
	 * 
	 * @see javax.swing.ListModel#addListDataListener(javax.swing.event.ListDataListener)
	 */
	public void addListDataListener(ListDataListener listener) {
		// do nothing
	}

	/**
	 * Registrierung von ListDataEvents, hier aber nicht relevant.
	 * 
	 * @see javax.swing.ListModel#removeListDataListener(javax.swing.event.ListDataListener)
	 */
	public void removeListDataListener(ListDataListener listener) {
		// do nothing
	}
}
