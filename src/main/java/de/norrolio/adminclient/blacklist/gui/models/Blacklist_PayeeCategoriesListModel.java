package de.norrolio.adminclient.blacklist.gui.models;

import de.norrolio.adminclient.blacklist.businessmodel.PayeeCategory;

import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

/**
 * Model fuer die Auflistung der Zahlungsempfaenger-Kategorien auf
 * der rechten Seite des Blacklist-Editors.
 */
public class Blacklist_PayeeCategoriesListModel implements ListModel<PayeeCategory> {

	/**
	 * Shared with the caller after setPayeeCategories; changes to that vector show up here without
	 * any event.
	 */
	private Vector<PayeeCategory> payeeCategories = null;

	/**
	 * Konstruktor. Initialisiert die Liste.
	 */
	public Blacklist_PayeeCategoriesListModel() {
		payeeCategories = new Vector<PayeeCategory>();
	}
	
	/**
	 * @see javax.swing.ListModel#getSize()
	 */
	public int getSize() {
		return payeeCategories.size();
	}

	/**
	 * @see javax.swing.ListModel#getElementAt(int)
	 */
	public PayeeCategory getElementAt(int index) {
		// The size check rejects indexes past the end, returning null, but a negative index still
		// throws.
		if((payeeCategories.size() > 0) && (index < payeeCategories.size()))
			return payeeCategories.get(index);
		else
			return(null);
	}

	/**
	 * Setzt die Kategorien, die die Liste enthalten soll.
	 *  
	 * @param payeeCategories Kategorien.
	 */
	public void setPayeeCategories(Vector<PayeeCategory> payeeCategories) {
		// No sorting and no change event here; the view has to be repainted by the caller.
		this.payeeCategories = payeeCategories;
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
