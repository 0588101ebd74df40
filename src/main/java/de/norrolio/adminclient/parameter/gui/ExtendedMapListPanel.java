/*
 * Shows the owner's address map items as a single-selection list sorted by id and colored by
 * state. A checkbox chooses between editing through the wizard and editing in the owner's details
 * panel. Selection changes are reported to the owner. Every action from the checkbox and from the
 * owner's New, Edit, Copy and Remove buttons is forwarded to the owner's actionPerformed. After
 * each selection or checkbox change, updateVisualComponents enables controls according to the edit
 * rights in the owner's pm.
 */
package de.norrolio.adminclient.parameter.gui;

import de.norrolio.adminclient.parameter.businessmodel.AddressMapItem;
import de.norrolio.signplus.client.businessModel.PropertyHandler;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ExtendedMapListPanel extends JPanel implements ListSelectionListener, ActionListener
{
	private PropertyHandler ph = null;

	private JList mapList = null;

	private JCheckBox checkboxUseWizard = null;
		
	private AddressMapItemSorter sorter = null;
	
	private DefaultListModel listModel = null;
	
	private ExtendedMappingPanel owner = null;
	
	/**
	 * Selected row, or -1 when nothing is selected.
	 */
	public int selectedIndex = -1;

	public ExtendedMapListPanel(PropertyHandler ph, ExtendedMappingPanel owner)
	{
		this.ph = ph;
		this.owner = owner;

		this.sorter = new AddressMapItemSorter();
		
		// The model must exist before initialize, because getMapList builds the JList on it.
		this.listModel = new DefaultListModel();
		
		initialize();
	}

	private void initialize()
	{
		initializeLayout();
		addActionListeners();
		// This runs with selectedIndex -1, so Copy, Remove, Edit and the details panel start
		// disabled.
		updateVisualComponents();
	}
	
	private void addActionListeners()
	{
		getMapList().addListSelectionListener(this);
		getCheckBoxUseWizard().addActionListener(this);
		// Clicks on the owner's buttons come through this panel and are passed on to the owner in
		// actionPerformed.
		owner.getBtnNew().addActionListener(this);
		owner.getBtnEdit().addActionListener(this);
		owner.getBtnCopy().addActionListener(this);
		owner.getBtnRemove().addActionListener(this);
	}
	
	private void initializeLayout()
	{
		setBorder(BorderFactory.createTitledBorder(ph.getProperty("ExtendedMappingPanel.MapList.Border.Title", null)));
		
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		
		setLayout(layout);
		
		// erste Reihe
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(5, 5, 5, 5);
		// The list takes all extra space; the checkbox row resets weights and fill so it keeps its
		// natural size.
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1.0d;
		c.weightx = 1.0d;
		JScrollPane scroller = new JScrollPane(getMapList());
		layout.setConstraints(scroller, c);
		add(scroller);
		
		// zweite Reihe
		c.gridy++;
		c.weighty = 0.0d;
		c.weightx = 0.0d;
		c.fill = GridBagConstraints.NONE;
		layout.setConstraints(getCheckBoxUseWizard(), c);
		add(getCheckBoxUseWizard());
	}

	public JList getMapList()
	{
		if(mapList == null)
		{
			mapList = new JList(listModel);
			mapList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			mapList.setCellRenderer(new DefaultListCellRenderer()
			{
				public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
				{
					super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
					if(value != null)
					{
						// CRS maps are gray whatever their changed flag; otherwise changed items
						// are red and the rest black.
						if(value instanceof ExtendedMappingPanel.ExtendedAddressMapItem)
						{
							if(((ExtendedMappingPanel.ExtendedAddressMapItem) value).isCRSMap())
							{
								setForeground(Color.gray);
							}
							else if(((ExtendedMappingPanel.ExtendedAddressMapItem) value).changed)
							{
								setForeground(Color.red);
							}
							else
							{
								setForeground(Color.black);
							}
						}
					}
					return this;
				}
			});
		}
		return mapList;
	}
	
	public JCheckBox getCheckBoxUseWizard()
	{
		if(checkboxUseWizard == null)
		{
			checkboxUseWizard = new JCheckBox(ph.getProperty("ExtendedMappingPanel.UseWizard.Label", null));
		}
		return checkboxUseWizard;
	}
	
	public void setData(ArrayList data)
	{
		listModel.clear();
		// Sorts the caller's list in place; an empty id sorts before any other, so empty-id items
		// come first before they get the placeholder below.
		Collections.sort(data, sorter);
		for(int i=0;i<data.size();i++)
		{
			ExtendedMappingPanel.ExtendedAddressMapItem item = (ExtendedMappingPanel.ExtendedAddressMapItem) data.get(i);

			if (item.id.equalsIgnoreCase("")) {
				item.id = "[empty - please delete this item!]";
				item.isEmptyIdItem = true;
			}
			
			listModel.addElement(item);
		}
		// Buttons that act on a selected item start disabled after a reload.
		owner.getBtnEdit().setEnabled(false);
		owner.getBtnCopy().setEnabled(false);
		owner.getBtnRemove().setEnabled(false);
	}
	
	public void refreshDisplay()
	{
		getMapList().repaint();
	}
	
	public void valueChanged(ListSelectionEvent e)
	{
		// The row index is used directly as an index into owner.addressMapItems; with -1 the owner
		// is not notified, but the buttons are still refreshed.
		selectedIndex = getMapList().getSelectedIndex();
		if(selectedIndex != -1)
		{
			owner.itemSelected((ExtendedMappingPanel.ExtendedAddressMapItem) owner.addressMapItems.get(selectedIndex));
		}
		updateVisualComponents();
	}

	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource().equals(getCheckBoxUseWizard()))
		{
			updateVisualComponents();
		}
		
		owner.actionPerformed(e);
	}
	
	private void updateVisualComponents()
	{
		getCheckBoxUseWizard().setEnabled(true);
		// A selection is editable when it is a non-CRS item whose owner.selectedItem id
		// pm.isElementEditable accepts, or a CRS item while pm.isCRSEditable is true. With the
		// checkbox on, Edit is enabled and the details panel locked; with it off, the reverse.
		if(selectedIndex != -1 && (	(!((ExtendedMappingPanel.ExtendedAddressMapItem) owner.addressMapItems.get(selectedIndex)).isCRSMap() && (owner.pm.isElementEditable(owner.selectedItem.id))) 
									|| ((((ExtendedMappingPanel.ExtendedAddressMapItem) owner.addressMapItems.get(selectedIndex)).isCRSMap()) && (owner.pm.isCRSEditable()))))
		{
			owner.getBtnCopy().setEnabled(true);
			owner.getBtnRemove().setEnabled(true);
			if(getCheckBoxUseWizard().isSelected())
			{
				owner.getBtnEdit().setEnabled(true);
				owner.getDetailsPanel().setEnabled(false);
			}
			else
			{
				owner.getBtnEdit().setEnabled(false);
				owner.getDetailsPanel().setEnabled(true);
			}
		}
		else
		{
			owner.getDetailsPanel().setEnabled(false);
			owner.getBtnCopy().setEnabled(false);
			owner.getBtnRemove().setEnabled(false);
			owner.getBtnEdit().setEnabled(false);
			// The checkbox is disabled only for a selected read-only item; with no selection it
			// stays enabled.
			if(selectedIndex != -1 && ((((ExtendedMappingPanel.ExtendedAddressMapItem) owner.addressMapItems.get(selectedIndex)).isCRSMap() && !owner.pm.isCRSEditable()) || (!((ExtendedMappingPanel.ExtendedAddressMapItem) owner.addressMapItems.get(selectedIndex)).isCRSMap() && !owner.pm.isElementEditable(owner.selectedItem.id))))
			{
				getCheckBoxUseWizard().setEnabled(false);
			}
		}
	}
	
	private class AddressMapItemSorter implements Comparator
	{
		public int compare(Object o1, Object o2)
		{
			AddressMapItem item1 = (AddressMapItem) o1;
			AddressMapItem item2 = (AddressMapItem) o2;
			
			// String.compareTo is case-sensitive, so "Zone" sorts before "area".
			return item1.id.compareTo(item2.id);
		}
	}

}
