/*
 * Holds users for a Swing list, sorted by the elements' natural order. The list passed in is
 * sorted in place and kept by reference, and getUsers returns that same list, so outside changes
 * show up here without being re-sorted.
 */
package de.norrolio.adminclient.useradmin.gui.models;

import de.norrolio.signplus.client.businessModel.SP_User;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

public class UserListModel implements ListModel {
	private ArrayList listUsers = null;

	public UserListModel(ArrayList listUsers){
		this.listUsers = listUsers;
		Collections.sort(this.listUsers);
	}
	public	ArrayList getUsers(){
		return listUsers;
	}
	public int getSize() {
		return listUsers.size();
	}
	public Object getElementAt(int index) {
		return listUsers.get(index);
	}
	public void addElement(SP_User user){
		listUsers.add(user);
		Collections.sort(listUsers);
	}
	public void removeElement(SP_User user){
		listUsers.remove(user);
	}
	public void addListDataListener(ListDataListener l) {
	}
	public void removeListDataListener(ListDataListener l) {
	}
}
