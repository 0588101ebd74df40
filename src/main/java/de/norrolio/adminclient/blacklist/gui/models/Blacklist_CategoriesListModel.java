package de.norrolio.adminclient.blacklist.gui.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

/**
 * Model fuer die Auflistung der Kategorien auf der rechten Seite des
 * Blacklist-Editors.
 */
public class Blacklist_CategoriesListModel implements ListModel<String>  {

	/**
	 * Holds the list by reference: setCategories adopts the caller's list, so sorting and later
	 * adds or removes also change the caller's list.
	 */
	private List<String> categories = null;

	/**
	 * Konstruktor. Initialisiert die Liste.
	 */
	public Blacklist_CategoriesListModel() {
		categories = new ArrayList<String>();
	}
	
	/**
	 * Setzt die Kategorien, die die Liste enthalten soll.
	 *  
	 * @param categories Kategorien.
	 */
	public void setCategories(List<String> categories) {
		this.categories = categories;
		// Sorting in place requires a mutable list; an unmodifiable list throws here, and a null
		// argument throws as well.
		Collections.sort(this.categories);
	}
	
	/**
	 * @see javax.swing.ListModel#getSize()
	 */
	public int getSize() {
		return categories.size();
	}

	/**
	 * @see javax.swing.ListModel#getElementAt(int)
	 */
	public String getElementAt(int index) {
		// Only the upper bound is checked; an index at or past the end yields null, but a negative
		// index still throws.
		if(categories.size() > index)
			return((String)categories.get(index));
		else
			return(null);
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

	/**
	 * Liefert die Kategorien, die die Liste enthaelt.
	 * 
	 *@return Kategorien
	 */
	public List<String> getCategories() {
		return categories;
	}

	/**
	 * Mit dieser Methode werden weitere Kategorien zur Liste hinzugefuegt.
	 * 
	 * @param category Kategorie, die zur Liste hinzugefuegt werden soll.
	 */
	public void addCategory(String category) {
		categories.add(category);
		// The list is sorted again after every add so the display stays alphabetical; duplicates
		// are kept.
		Collections.sort(categories);
	}

	/**
	 * Mit dieser Methode werden Kategorien aus der Liste entfernt.
	 * 
	 * @param category Kategorie, die aus der Liste entfernt werden soll.
	 */
	public void removeCategory(String category) {
		// Removes only the first equal entry, and no listeners are notified, so an attached view
		// does not repaint on its own.
		categories.remove(category);
	}
}
