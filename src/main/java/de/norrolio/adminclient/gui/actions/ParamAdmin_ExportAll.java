/*
 * Writes every configuration element in the workspace to its own INI file, named after the element
 * id, in a directory the user picks. Each element's text is rejoined with the platform line
 * separator, and the final separator is removed.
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
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class ParamAdmin_ExportAll extends GeneralAdminAction {

	private JFileChooser fileChooser = null;
	
	public ParamAdmin_ExportAll() {
		super();
		init();
	}
	
	public ParamAdmin_ExportAll(SBAM_MainWindow owner) {
		super(owner);
		init();
	}
	
	public void init() {
		fileChooser = new JFileChooser();
		// Only directories can be chosen, since the file names come from the element ids.
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		listenToState(88);
		listenToAdminEvent(EAdmin_EventId.PARAM_MODE.intValue());
		listenToAdminEvent(EAdmin_EventId.PARAM_CONFIG_AVAILABLE.intValue());
	}
	
	public void actionPerformed(ActionEvent e) {
		try {
			if (fileChooser.showSaveDialog(Admin_MainWindow.getACInstance()) == JFileChooser.APPROVE_OPTION) {
				owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				File dir = fileChooser.getSelectedFile();
				// The elements are copied into a list first, so the loop runs over a fixed
				// snapshot with index access.
				ArrayList configElements = new ArrayList(Admin_MainWindow.getACInstance().getConfigurationWorkspace().getConfigurationElements().values());
				for (int i = 0; i < configElements.size(); i++) {
					ConfigurationElement c = (ConfigurationElement) configElements.get(i);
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
					if (content.length() >= System.getProperty("line.separator").length())
						content.delete(content.length() - System.getProperty("line.separator").length(), content.length());
					// An existing file with the same name in the chosen directory is overwritten.
					File f = new File(dir, c.id + ".ini");
					Globals.getTraceLog().println(4, "ParamAdmin_ExportAll.actionPerformed() - exporting configuration " + c.id + " to file " + f.getPath());
					FileOutputStream out = new FileOutputStream(f);
					out.write(content.toString().getBytes());
					out.flush();
					out.close();
				}
			}
		} catch (IOException ex) {
			// An IOException ends the whole loop: files already written stay, the rest are
			// skipped, and the message is shown once.
			Globals.getTraceLog().println(1, "ParamAdmin_ExportAll.actionPerformed()", ex);
			JOptionPane.showMessageDialog(owner, ex.getMessage(), owner.checkProductName("SignPlus"), JOptionPane.ERROR_MESSAGE);
		} finally {
			// This resets the wait cursor after a cancelled dialog or a failure as well.
			owner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}
}
