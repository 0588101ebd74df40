package de.norrolio.adminclient.blacklist.gui.models;

import de.norrolio.adminclient.blacklist.businessmodel.Blacklist_PayeeName;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Diese Klasse implementiert das TableModel fuer die
 * Payee-Blacklist und deren Inhalt.
 */
public class Blacklist_PayeeTableModel extends AbstractTableModel {

	/**
	 * Column 0 holds the whole payee-name object and column 1 its name string; columns must have
	 * at most two entries to match.
	 */
	Class[] columnClasses = { Blacklist_PayeeName.class, String.class };

	// Inhalt der Tabellenzeilen
	private Object[][] data = null;
	
	// Namen der Spalten, die dargestellt werden sollen
	private String[] columns = null;

	// Anzahl der darzustellenden Zeilen
	private int rowCount = -1;

	// Flag, ob eine Spalte editierbar ist oder nicht
	private boolean[] columnEditable = null;
	
	// Liste von BNOs, welche in der Tabelle als editierbar gekennzeichnet werden sollen
	private Vector editableBNOs = null;
	
	/**
	 * Konstruktor. Initialisiert die Datenzeilen.
	 * 
	 * @param data Inhalt der Tabelle
	 * @param columns Namen der Spalten, die dargestellt werden sollen.
	 * @param columnEditable Flag, ob eine Spalte editierbar ist oder nicht.
	 * @param editableBNOs Liste von BNOs, welche in der Tabelle als editierbar gekennzeichnet werden sollen.
	 * 
	 */
	public Blacklist_PayeeTableModel(Vector data, String[] columns, boolean[] columnEditable, Vector editableBNOs) {
		this.columns = columns;
		this.columnEditable = columnEditable;
		this.editableBNOs = editableBNOs;
		update(data);
	}

	/**
	 * Aktualisiert einen einzelnen Zahlungsempfaenger in der Blacklist
	 *
	 *@param name Platzhalter fuer Geschaeftspartnernummer und Namen 
	 *@param rowIndex Zeile, welche aktualisiert werden soll.
	 */
	public void update(Blacklist_PayeeName name, int rowIndex) {
		// Only column 0 is replaced, so column 1 keeps the previous name string until the next
		// full update.
		data[rowIndex][0] = name;
		fireTableDataChanged();
	}
	
	/**
 	 * Fuegt einen neuen Zahlungsempfaenger-Eintrag
	 * an die Tabelle an und aktualisiert diese.
	 *  
	 * @param name Eintrag als PayeeName
	 */
	public void insert(Blacklist_PayeeName name) {
		// Grows the array by one row, copying old rows, e.g. 3 rows become 4 with the new entry at
		// index 3.
		Object[][] newData = new Object[data.length + 1][2];
		int count = 0;
		
		// Neue Daten zuweisen
		for(count = 0; count < data.length; count++) {
			newData[count][0] = data[count][0];
			newData[count][1] = data[count][1];
		}
		newData[count][0] = name;
		newData[count][1] = name.getName();

		data = newData;
		rowCount++;
		fireTableDataChanged();
	}

	/**
	 * Veraendert die Daten, die dargestellt werden und aktualisiert die Tabelle
	 * 
	 * @param payeeNames neue Daten.
	 */
	public void update(Vector payeeNames) {
		data = new Object[payeeNames.size()][2];
		Blacklist_PayeeName name = null;
		
		// Every element must be a Blacklist_PayeeName, or the cast below throws
		// ClassCastException.
		rowCount = payeeNames.size();
		
		for(int count = 0; count < payeeNames.size(); count++) {
			name = (Blacklist_PayeeName)payeeNames.get(count);
			data[count][0] = name;
			data[count][1] = name.getName();
		}
			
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
		return(columns[columnIndex]);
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
		return(rowCount); 
	}

	/**
	 * Liefert die Anzahl der Spalten. 
	 * 
	 *@return Anzahl der Spalten. 
	 */
	public int getColumnCount() {
		return(columns.length); 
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
		return(data[rowIndex][columnIndex]);
	}

	/**
	 * Setzt den Wert einer Zelle der Tabelle
	 * 
	 *@param value Neuer Wert der Zelle.
	 *@param rowIndex Index der Zeile.
	 *@param columnIndex Index der Spalte.
	 */
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		Blacklist_PayeeName name = null;
		String oldValue = null;
		
		// aktuellen Zeilenwert auslesen
		if(columnIndex == 0) {
			// Column 0 compares against the BNO, not the object, so an unchanged BNO leaves the
			// entry untouched.
			oldValue = ((Blacklist_PayeeName)getValueAt(rowIndex, columnIndex)).getBno();
		} else {
			oldValue = (String)getValueAt(rowIndex, columnIndex);
		}
		
		// Comparison ignores case, so changing only the case of a value is not stored; a null
		// oldValue throws.
		if(oldValue.equalsIgnoreCase((String)value) == false) {	
			// Neue Daten zuweisen
			name = (Blacklist_PayeeName)data[rowIndex][0];
			if(columnIndex == 0) {
				// Changing the BNO mutates the shared name object; column 0 still refers to the
				// same object.
				name.setBno((String)value);
			} else {
				name.setName((String)value);
				data[rowIndex][columnIndex] = value;
			}
			// Status setzen: unveraendert (0) wird zu geaendert (2)
			if(name.getState() == 0) {
				name.setState(2);
			}
			fireTableDataChanged();
		}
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
		Blacklist_PayeeName payeeName = null;
		
		if(columnEditable[columnIndex] == true) {
			payeeName = (Blacklist_PayeeName)data[rowIndex][0];
			// A cell is editable only if both its column allows editing and the row's BNO is in
			// editableBNOs.
			return(editableBNOs.contains(payeeName.getBno()));
		} else {
			return(false);
		}
	}
}
