/*
 * Builds a licence report and saves it as a zip file. The action shows a modal LIC_Dialog for a
 * start date, generates the report from that date to the current time, then offers a save dialog
 * suggesting "licenceReport.zip". If the user approves, generateZipFile writes the report to the
 * chosen file, and an optional success message names the folder and the file. An SP_Exception from
 * either step is shown in an error dialog. The finally block restores the default cursor.
 */
package de.norrolio.adminclient.gui.actions;

import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.adminclient.licencereport.gui.LIC_Dialog;
import de.norrolio.signplus.client.applicationModel.SBAM_MainWindow;
import de.norrolio.signplus.client.applicationModel.actions.GeneralAction;
import de.norrolio.signplus.client.utils.SP_Exception;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.Date;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class AC_LicenceReport extends GeneralAction{
		
	/**
	 * One chooser per action instance, reused on each run.
	 */
	private JFileChooser fileChooser = null;
	
	/**
	 * Constructs an AC_LicenceReport instance.
		 * @see de.norrolio.signplus.client.applicationModel.actions.GeneralAction#GeneralAction()
		 */
	public AC_LicenceReport() {
		super();
		fileChooser = new JFileChooser();
		fileChooser.setFileFilter(new ReportFileFilter());
	}
	/**
	 * Constructs an AC_LicenceReport instance.
	 * 
	 * @param owner The workspace to do the action on
	 */
	public AC_LicenceReport(SBAM_MainWindow owner) {
		super(owner);
		fileChooser = new JFileChooser();
		fileChooser.setFileFilter(new ReportFileFilter());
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
		
		// The dialog is modal, so setVisible blocks until it closes and the start date can be read
		// right after.
		LIC_Dialog ld1 = new LIC_Dialog(owner,true);
		ld1.initialize();
		ld1.setVisible(true);
		
		// With no start date nothing is generated and the method returns before any cursor change.
		if (ld1.getStartDate() == null) return;
		
		try {
			Date defStartDate = ld1.getStartDate();
			
			// The report always ends at the moment the action runs.
			Date defEndDate = new Date();
			
			owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
			((Admin_MainWindow)owner).getReportWorkspace().generateLicenceReport(defStartDate,defEndDate);
			
			owner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			
			File file = new File("licenceReport.zip");
			
			fileChooser.setSelectedFile(file);
			fileChooser.setDialogTitle(owner.sbWorkspace.ph.getProperty("LicenceReport.Dialog.Save.Title", null));
			
			// If the save dialog is not approved, the report is still generated but no zip is
			// written.
			int result = fileChooser.showSaveDialog(Admin_MainWindow.getACInstance());
			// ok situation?
			if (result == JFileChooser.APPROVE_OPTION) {
				
				// validate lays out the owner again before the wait cursor is set for writing the
				// zip.
				owner.validate();
				owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				
				File selectedFile = fileChooser.getSelectedFile();
				
				((Admin_MainWindow)owner).getReportWorkspace().generateZipFile(selectedFile);
				
				if (((Boolean) owner.sbWorkspace.ph.getProperty("LicenceReport.SuccessMessage.Visible", 0, null)).booleanValue()) {
					// Argument 0 is the parent folder and argument 1 the file name; for example
					// "/tmp/licenceReport.zip" gives "/tmp" and "licenceReport.zip".
					String msg = MessageFormat.format(owner.sbWorkspace.ph.getProperty("LicenceReport.SuccessMessage.Text", null), new Object[] {selectedFile.getParent(), selectedFile.getName()});
					
					// The default cursor comes back before the modal message is shown, so the
					// message does not appear under a wait cursor.
					owner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					
					JOptionPane.showMessageDialog(Admin_MainWindow.getACInstance(), 
							msg,
							Admin_MainWindow.getACInstance().checkProductName("SignPlus"),
							JOptionPane.INFORMATION_MESSAGE);
				}
			}
		}
		catch (SP_Exception speex){
			JOptionPane.showMessageDialog(Admin_MainWindow.getACInstance(), 
					speex.getMessage(),
					Admin_MainWindow.getACInstance().checkProductName("SignPlus"),
					JOptionPane.ERROR_MESSAGE);
		}
		finally {
			owner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
			
	}
	
	private class ReportFileFilter extends FileFilter {
		public boolean accept(File f) {
			if(f.isDirectory()) { return true; }
			
			String extension = f.getName();
			// Only the upper-cased name's suffix is checked, so "report.Zip" is accepted.
			if (extension.toUpperCase().endsWith("ZIP")) { 	return true; } 
		
			return false;
		}


		public String getDescription() { return owner.sbWorkspace.ph.getProperty("LicenceReport.ReportFileFilter.Description", null); }
	}
}
