package de.norrolio.adminclient.blacklist.gui.models;

import de.norrolio.adminclient.blacklist.businessmodel.Blacklist_Checkstock;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Diese Klasse implementiert das TableModel fuer die
 * Check-Stock-Blacklist und deren Inhalt.
 */
public class Blacklist_CheckstockTableModel extends AbstractTableModel {

	/**
	 * One column only, typed as the checkstock entry itself, so the renderer receives the whole
	 * object.
	 */
	Class[] columnClasses = { Blacklist_Checkstock.class };

	// Inhalt der Tabellenzeilen
	private Vector data = null;
	
	// Name der Spalte, die dargestellt werden soll
	private String column = null;

	// Flag, ob eine Spalte editierbar ist oder nicht
	private boolean columnEditable = false;
	
	/**
	 * Konstruktor. Initialisiert die Datenzeilen.
	 * 
	 * @param data Inhalt der Tabelle
	 * 
	 */
	public Blacklist_CheckstockTableModel(Vector data) {
		// The vector is kept by reference; a null vector makes getRowCount throw once the table
		// asks for rows.
		update(data);
	}

	/**
	 * Fuegt den uebergebenen Check-Stock-Blacklist-Eintrag
	 * an die Tabelle an und aktualisiert diese.
	 *  
	 * @param checkstock Check-Stock-Blacklist-Eintrag
	 */
	public void add(Blacklist_Checkstock checkstock) {
		// Appends to the caller's vector too, since the model shares it rather than copying it.
		data.add(checkstock);
		fireTableDataChanged();
	}
	
	/**
	 * Veraendert die Daten, die dargestellt werden und aktualisiert die Tabelle
	 * 
	 * @param data neue Daten.
	 */
	public void update(Vector data) {
		this.data = data;
		fireTableDataChanged();
	}
	
	/**
	 * Liefert den Namen einer Spalte
	 * 
	 * @param columnIndex Index der Spalte.
	 * 
	 * @return Name der Spalte.
	 */
	public String getColumnName(int columnIndex) {
		// Always null here because column is never assigned, so every header shows the same value.
		return(column);
	}

	/**
	 * Liefert die Klasse der Daten in einer Spalte.
	 * 
	 *@param columnIndex Index der Spalte.
	 * 
	 *@return Klasse der Daten der Spalte.
	 */
	public Class getColumnClass(int columnIndex) {
		return(columnClasses[columnIndex]);
	}

	/**
	 * Liefert die Anzahl der Zeilen.
	 * 
	 *@return Anzahl der Zeilen. 
	 */
	public int getRowCount() {
		return(data.size()); 
	}

	/**
	 * Liefert die Anzahl der Spalten. Diese ist IMMER 1.
	 * 
	 *@return Anzahl der Spalten. 
	 */
	public int getColumnCount() {
		return(1); 
	}

	/**
	 * Liefert den Inhalt einer Zelle der Tabelle.
	 * 
	 *@param rowIndex Index der Zeile.
	 *@param columnIndex Index der Spalte.
	 * 
	 *@return Inhalt der Zelle.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		// The column index is ignored; every cell of a row returns the same entry object.
		return(data.get(rowIndex));
	}

	/**
	 * Loest nur eine Aktualisierung der Tabelle aus; der Wert wird nicht uebernommen.
	 * 
	 *@param value Neuer Wert der Zelle.
	 *@param rowIndex Index der Zeile.
	 *@param columnIndex Index der Spalte.
	 */
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		// The edited value is discarded; only a full repaint is triggered.
		fireTableDataChanged();
	}

	/**
	 * Liefert die Information, ob eine Zelle editierbar ist.
	 * 
	 *@param rowIndex Index der Zeile.
	 *@param columnIndex Index der Spalte.
	 * 
	 *@return Information, ob eine Zelle editierbar ist.
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Always false, since columnEditable is never set after construction.
		return(columnEditable);
	}
}
