package de.norrolio.adminclient.gui.actions;

import de.norrolio.adminclient.EAdmin_EventId;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.signplus.client.utils.Globals;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * The action to print the current rule in its editor.
 */
public class CRS_Print extends GeneralAdminAction
{
  public CRS_Print()
  {
    init();
  }

  public void init()
  {
    listenToState(89);
    listenToAdminEvent(EAdmin_EventId.CRS_MODE.intValue());
    listenToAdminEvent(EAdmin_EventId.CRS_DATA_LOADED.intValue());
  }


  @Override
  public void actionPerformed(ActionEvent e)
  {
    // the rules panel holds just its graph component, which prints the graph page by page
    PrinterJob job = PrinterJob.getPrinterJob();
    job.setPrintable((Printable)((Container)Admin_MainWindow.getACInstance().getCRSEditor().getRulesPane()).getComponent(0));
    try {
      if(job.printDialog())
        job.print();
    }
    catch(PrinterException ex) {
      Globals.getTraceLog().println(1, "CRS_Print.actionPerformed() - ", ex);
    }
  }
}
