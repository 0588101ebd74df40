/*
 * Keeps groups in a sorted list for a Swing list. The constructor sorts the caller's list in place
 * and keeps that same list, so the two are shared, while setGroups works on a copy. Adds and
 * updates re-sort the list.
 */
package de.norrolio.adminclient.useradmin.gui.models;

import de.norrolio.signplus.client.businessModel.SB_UserGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

public class GroupListModel implements ListModel {
	private ArrayList listGroups = null;

	public GroupListModel(ArrayList groups){
		this.listGroups = groups;
		Collections.sort(this.listGroups);
	}
	public int getSize() {
		return listGroups.size();
	}
	public void addElement(SB_UserGroup group){
		listGroups.add(group);
		Collections.sort(listGroups);
	}
	public void removeElement(SB_UserGroup group){
		listGroups.remove(group);
	}
	public void updateElement(SB_UserGroup group){
		// Removes only the first group whose id matches ignoring case, then adds the new object
		// and re-sorts. If no id matches, the group is simply added.
		Iterator iter = listGroups.iterator();
		while(iter.hasNext()){
			if(((SB_UserGroup)iter.next()).getGroupId().equalsIgnoreCase(group.getGroupId())){
				iter.remove();
				break;
			}
		}
		addElement(group);
	}
	public void addListDataListener(ListDataListener l) {
	}
	public Object getElementAt(int index) {
		return listGroups.get(index);
	}
	public void removeListDataListener(ListDataListener l) {
	}

	public void setGroups(ArrayList list){
		listGroups = new ArrayList(list);
		Collections.sort(listGroups);
	}

	public	ArrayList getGroups(){
		return listGroups;
	}
}
