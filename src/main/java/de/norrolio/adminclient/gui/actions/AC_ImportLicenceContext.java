/*
 * Imports a licence context file into the report workspace. The action opens a file chooser that
 * suggests "licenceContext.xml" and reopens it until the user approves an existing file or
 * cancels. It reads the chosen file into a byte array and passes it to importLicenceContext on the
 * owner's report workspace. A success dialog appears only if a property enables it. An
 * SP_Exception shows its own message, while any other failure is traced and shown with a generic
 * message from the properties.
 */
package de.norrolio.adminclient.gui.actions;

import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.signplus.client.applicationModel.SBAM_MainWindow;
import de.norrolio.signplus.client.applicationModel.actions.GeneralAction;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.SP_Exception;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class AC_ImportLicenceContext extends GeneralAction{
		
	/**
	 * One chooser per action instance, so it keeps its current directory from one run to the next.
	 */
	private JFileChooser fileChooser = null;
	
	/**
	 * Constructs an AC_ImportLicenceContext instance.
		 * @see de.norrolio.signplus.client.applicationModel.actions.GeneralAction#GeneralAction()
		 */
	public AC_ImportLicenceContext() {
		super();
			fileChooser = new JFileChooser();
		fileChooser.setFileFilter(new LicenceContextFileFilter());
	}
	/**
	 * Constructs an AC_ImportLicenceContext instance.
	 * 
	 * @param owner The workspace to do the action on
	 */
	public AC_ImportLicenceContext(SBAM_MainWindow owner) {
		super(owner);
		fileChooser = new JFileChooser();
		fileChooser.setFileFilter(new LicenceContextFileFilter());
	}

	/**
	 * Initialize the action to listen to the appropriate states
	 */
	public void initialize() {
		super.initialize();
		
		listenToState(7);
		listenToState(88);
	}


	public void actionPerformed(ActionEvent e) {
		
		// The default name is preselected again on every run.
		File file = new File("licenceContext.xml");
		
		fileChooser.setSelectedFile(file);
		fileChooser.setDialogTitle(owner.sbWorkspace.ph.getProperty("LicenceReport.Dialog.Open.Title", null));
		boolean ready = false;
		
		while(!ready){
			// let the user choose a file
			int result = fileChooser.showOpenDialog(owner);
			// ok situation?
			if (result == JFileChooser.APPROVE_OPTION && fileChooser.getSelectedFile().isFile()) {
				
					// Set before the read, so the loop ends even when the import fails; the user
					// then sees the error dialog instead of the chooser again.
					ready = true;
				// file has been chosen
				File selectedFile = fileChooser.getSelectedFile();
				
				try{
					owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
					// read the whole file
					FileInputStream in = new FileInputStream(selectedFile);
					// The array is sized from in.available(), and a single read call fills it.
					byte[] bytes = new byte[in.available()];
		
					in.read(bytes);
					in.close();
					
					((Admin_MainWindow)owner).getReportWorkspace().importLicenceContext(bytes);
					
					
					// success message only if configured
					if (((Boolean) owner.sbWorkspace.ph.getProperty("LicenceReport.SuccessMessage.Visible", 0, null)).booleanValue())
						JOptionPane.showMessageDialog(owner, 
								owner.sbWorkspace.ph.getProperty("LicenceReport.LicenceContext.Import.SuccessMessage",null),
								owner.checkProductName("SignPlus"),
								JOptionPane.INFORMATION_MESSAGE);
					
				}
				catch (Exception exception) {
					// SP_Exception messages are shown as they are; for any other exception the
					// stack trace goes to the trace log and the user sees the property text
					// instead.
					String errorMsg = null;
					
					if (exception instanceof SP_Exception) errorMsg = ((SP_Exception) exception).getMessage();
					else {
						Globals.getTraceLog().println(1,"AC_ImportLicenceContext.actionPerformed() - an error occured during import of licence context!");
						Globals.getTraceLog().printStackTrace(1,"AC_ImportLicenceContext.actionPerformed() -",exception);
						errorMsg = owner.sbWorkspace.ph.getProperty("LicenceReport.LicenceContext.Error.OpenFile",null);
					}
					
					JOptionPane.showMessageDialog(owner, errorMsg, owner.checkProductName("SignPlus"), JOptionPane.ERROR_MESSAGE);
				}
				finally {
					// The cursor is reset on success and on failure.
					owner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
						
			} else if (result == JFileChooser.CANCEL_OPTION) {
					ready = true;
			}
		}
			
	}
	
	private class LicenceContextFileFilter extends FileFilter {
		public boolean accept(File f) {
			// Directories are accepted so the user can still move through folders in the chooser.
			if(f.isDirectory()) { return true; }
			
			String extension = f.getName();
			// Only the suffix is checked after upper-casing the name, so "ctx.Xml" is accepted as
			// "CTX.XML", and so is a name like "dataxml" with no dot.
			if (extension.toUpperCase().endsWith("XML")) { 	return true; } 
		
			return false;
		}


		/**
		 * The description comes from the outer action's owner properties.
		 */
		public String getDescription() { return owner.sbWorkspace.ph.getProperty("LicenceReport.LicenceContextFileFilter.Description", null); }
	}
}
