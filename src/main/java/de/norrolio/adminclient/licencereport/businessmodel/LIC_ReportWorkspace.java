package de.norrolio.adminclient.licencereport.businessmodel;

import de.norrolio.adminclient.Admin_Workspace;
import de.norrolio.adminclient.serverinterface.Admin_ServerInterface;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.SP_Exception;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Licence report of the admin client. generateLicenceReport gathers the volumes the server counted
 * since a start date (one figure per report id), generateZipFile writes them as
 * {@value #REPORT_ENTRY} into a zip file, together with the licence context imported in this
 * session as {@value #CONTEXT_ENTRY}, so the report can be handed on as one file.
 */
public class LIC_ReportWorkspace
{
    /** name of the report in the zip file */
    public static final String REPORT_ENTRY = "licenceReport.xml";

    /** name of the imported licence context in the zip file */
    public static final String CONTEXT_ENTRY = "licenceContext.xml";

    private static LIC_ReportWorkspace INSTANCE = null;

    private Admin_Workspace adminWorkspace = null;

    private Date startDate = null;

    private Date endDate = null;

    private List<LIC_Parameter> figures = new ArrayList<LIC_Parameter>();

    /** the imported licence context, null until one is imported */
    private byte[] licenceContext = null;

    public static LIC_ReportWorkspace getInstance(Admin_Workspace adminWorkspace) throws SP_Exception
    {
        // One instance per admin workspace, compared by identity. A call with another workspace
        // replaces it, and the figures and imported licence context of the former one are lost.
        if (INSTANCE == null || INSTANCE.adminWorkspace != adminWorkspace)
        {
            INSTANCE = new LIC_ReportWorkspace(adminWorkspace);
        }
        return INSTANCE;
    }

    private LIC_ReportWorkspace(Admin_Workspace adminWorkspace)
    {
        this.adminWorkspace = adminWorkspace;
    }

    /**
     * Gathers the report for the period: the server counts from the start date on, the end date
     * (the time the report is made) is recorded with it.
     */
    public void generateLicenceReport(Date startDate, Date endDate) throws SP_Exception
    {
        // Only the start date goes to the server. The end date is only recorded, for the report's
        // "to" attribute.
        List<LIC_Parameter> result = ((Admin_ServerInterface) adminWorkspace.getServerInterface()).getLicenceReport(startDate);
        // The fields change only after the server call returns, so a failing call keeps the
        // previous report.
        this.figures = result;
        this.startDate = startDate;
        this.endDate = endDate;
        Globals.getTraceLog().println(4, "LIC_ReportWorkspace.generateLicenceReport() - " + result.size() + " figures since " + startDate);
    }

    /**
     * Writes the last generated report, and the imported licence context if there is one, into
     * the zip file.
     */
    public void generateZipFile(File file) throws SP_Exception
    {
        // Try-with-resources closes the zip, which completes the archive, also when a write fails.
        // Any IOException, including one from opening or closing the file, becomes the
        // SP_Exception below.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file)))
        {
            zip.putNextEntry(new ZipEntry(REPORT_ENTRY));
            // Call generateLicenceReport first: the start and end dates must be set for
            // getReportDocument to format them.
            new XMLOutputter(Format.getPrettyFormat()).output(getReportDocument(), zip);
            zip.closeEntry();

            // Without an imported context the zip holds the report only.
            if (licenceContext != null)
            {
                zip.putNextEntry(new ZipEntry(CONTEXT_ENTRY));
                zip.write(licenceContext);
                zip.closeEntry();
            }
        }
        catch (IOException e)
        {
            Globals.getTraceLog().println(1, "LIC_ReportWorkspace.generateZipFile() - can't write " + file + ": ", e);
            throw new SP_Exception(0, "SP_Exception.LicenceReport.WriteZipFile", 0, new Object[] { file.getPath() });
        }
        Globals.getTraceLog().println(4, "LIC_ReportWorkspace.generateZipFile() - report written to " + file);
    }

    /**
     * Keeps the licence context (the content of licenceContext.xml) for the reports made from now on.
     */
    public void importLicenceContext(byte[] licenceContext)
    {
        // Copied, so later changes to the caller's array do not alter what is written. A new
        // import replaces the previous one, and a null argument throws a NullPointerException.
        this.licenceContext = licenceContext.clone();
        Globals.getTraceLog().println(4, "LIC_ReportWorkspace.importLicenceContext() - licence context of " + licenceContext.length + " bytes imported");
    }

    /**
     * &lt;LicenceReport from=".." to=".."&gt; with one &lt;Report id=".." volume=".."/&gt; per figure.
     */
    private Document getReportDocument()
    {
        // Created on each call, because SimpleDateFormat is not thread-safe. The text is local
        // time to the second, with no milliseconds and no time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Element root = new Element("LicenceReport");
        root.setAttribute("from", format.format(startDate));
        root.setAttribute("to", format.format(endDate));
        for (LIC_Parameter figure : figures)
        {
            Element report = new Element("Report");
            report.setAttribute("id", String.valueOf(figure.getReportId()));
            // The volume is -1 for a figure the server gave none for.
            report.setAttribute("volume", String.valueOf(figure.getActualVolume()));
            root.addContent(report);
        }
        return new Document(root);
    }
}
