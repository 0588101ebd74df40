package de.norrolio.adminclient.licencereport.businessmodel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.norrolio.adminclient.Admin_Workspace;
import de.norrolio.adminclient.serverinterface.Admin_ServerInterface;
import de.norrolio.signplus.client.serverinterface.SB_ServerInterface;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipFile;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LIC_ReportWorkspaceTest {

    /** The server's answer: report 1 (mode 2) counted 17, report 2 (mode 4, SignCheck) counted 5. */
    private static class ReportingWorkspace extends Admin_Workspace {
        Date askedFrom = null;

        public SB_ServerInterface getServerInterface() {
            return new Admin_ServerInterface(this) {
                public List<LIC_Parameter> getLicenceReport(Date date) {
                    askedFrom = date;
                    List<LIC_Parameter> figures = new ArrayList<LIC_Parameter>();
                    figures.add(figure(1, 17));
                    figures.add(figure(2, 5));
                    return figures;
                }
            };
        }

        private static LIC_Parameter figure(int reportId, int volume) {
            LIC_Parameter p = new LIC_Parameter(reportId);
            p.setActualVolume(volume);
            return p;
        }
    }

    @Test
    void theZipHoldsTheFiguresOfBothReportsAndTheImportedContext(@TempDir File dir) throws Exception {
        ReportingWorkspace ws = new ReportingWorkspace();
        LIC_ReportWorkspace reports = LIC_ReportWorkspace.getInstance(ws);
        byte[] context = "<LicenceContext customer=\"4711\"/>".getBytes(StandardCharsets.UTF_8);
        reports.importLicenceContext(context);

        Date from = new Date(1_700_000_000_000L);
        reports.generateLicenceReport(from, new Date());
        File file = new File(dir, "licenceReport.zip");
        reports.generateZipFile(file);

        assertEquals(from, ws.askedFrom);
        try (ZipFile zip = new ZipFile(file)) {
            Element root = new SAXBuilder().build(zip.getInputStream(zip.getEntry(LIC_ReportWorkspace.REPORT_ENTRY))).getRootElement();
            List<?> figures = root.getChildren("Report");
            assertEquals(2, figures.size());
            assertEquals("1", ((Element) figures.get(0)).getAttributeValue("id"));
            assertEquals("17", ((Element) figures.get(0)).getAttributeValue("volume"));
            assertEquals("2", ((Element) figures.get(1)).getAttributeValue("id"));
            assertEquals("5", ((Element) figures.get(1)).getAttributeValue("volume"));
            assertArrayEquals(context, zip.getInputStream(zip.getEntry(LIC_ReportWorkspace.CONTEXT_ENTRY)).readAllBytes());
        }
    }
}
