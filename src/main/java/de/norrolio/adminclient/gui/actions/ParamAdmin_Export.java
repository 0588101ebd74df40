/*
 * Exports the configuration element behind the first selected address map item to an INI file the
 * user chooses. The element's text is re-read line by line and rejoined with the platform line
 * separator, so the file gets native line endings and no trailing separator. I/O failures are
 * logged and shown in an error dialog, and the cursor is reset in every case.
 */
package de.norrolio.adminclient.gui.actions;

import de.norrolio.adminclient.EAdmin_EventId;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.adminclient.parameter.businessmodel.ConfigurationElement;
import de.norrolio.signplus.client.applicationModel.SBAM_MainWindow;
import de.norrolio.signplus.client.utils.Globals;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class ParamAdmin_Export extends GeneralAdminAction {

	/**
	 * The chooser is kept for the life of the action, so it remembers its last folder between
	 * exports.
	 */
	private JFileChooser fileChooser = null;
	
	public ParamAdmin_Export() {
		super();
		init();
	}
	
	public ParamAdmin_Export(SBAM_MainWindow owner) {
		super(owner);
		init();
	}
	
	public void init() {
		fileChooser = new JFileChooser();
		fileChooser.setFileFilter(new INIFileFilter());
		listenToState(88);
		listenToAdminEvent(EAdmin_EventId.PARAM_MODE.intValue());
		listenToAdminEvent(EAdmin_EventId.PARAM_CONFIG_SELECTED.intValue());
	}
	
	public void actionPerformed(ActionEvent e) {
		try {
			// Only the first selected item is used, and at least one must be selected; its private
			// element id is the lookup key.
			ConfigurationElement c = Admin_MainWindow.getACInstance().getConfigurationWorkspace().lookupConfElement(Admin_MainWindow.getACInstance().getParameterPanel().getSelectedAddressMapItems().get(0).privateElement);
			File f = new File(c.id + ".ini");
			fileChooser.setSelectedFile(f);
			if (fileChooser.showSaveDialog(Admin_MainWindow.getACInstance()) == JFileChooser.APPROVE_OPTION) {
				owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				ByteArrayInputStream in = new ByteArrayInputStream(c.value.getBytes());
				InputStreamReader fr = new InputStreamReader(in);
				BufferedReader br = new BufferedReader(fr);
				String s = null;
				StringBuffer content = new StringBuffer();
				while ((s = br.readLine()) != null) {
					content.append(s);
					content.append(System.getProperty("line.separator"));
				}
				br.close(); 
				fr.close(); 
				in.close();
				// This drops the separator added after the last line, so a value "a\nb\n" is
				// written as "a", separator, "b". An empty value yields no lines and an empty
				// file.
				if (content.length() >= System.getProperty("line.separator").length())
					content.delete(content.length() - System.getProperty("line.separator").length(), content.length());
				f = fileChooser.getSelectedFile();
				Globals.getTraceLog().println(4, "ParamAdmin_Export.actionPerformed() - exporting configuration " + c.id + " to file " + f.getPath());
				FileOutputStream out = new FileOutputStream(f);
				out.write(content.toString().getBytes());
				out.flush();
				out.close();
			}
		} catch (IOException ex) {
			Globals.getTraceLog().println(1, "ParamAdmin_Export.actionPerformed()", ex);
			JOptionPane.showMessageDialog(owner, ex.getMessage(), owner.checkProductName("SignPlus"), JOptionPane.ERROR_MESSAGE);
		} finally {
			// This runs even when the dialog is cancelled or an exception escapes, so the wait
			// cursor never stays.
			owner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	private class INIFileFilter extends FileFilter {
		public boolean accept(File f)
		{
			if (f.isDirectory()) return true;
			// Any name ending in INI in any case passes, with or without a dot before it;
			// directories pass so the user can navigate.
			if (f.getName().toUpperCase().endsWith("INI")) return true;else{return false;}
		}
		public String getDescription() {return "ini files";}
	}
}
