/*
 * Runs LIC_ReportWorkspace's licence report against the server StandInFixture starts.
 * generateLicenceReport asks the server to count the requests served since a start date, and
 * generateZipFile writes the result. The zip helper then reads the volume for each report id back
 * from the zip's XML entry. Each test makes a report before writing the zip, and an imported
 * licence context is carried into the zip as an entry of its own.
 */
package de.norrolio.adminclient.licencereport.businessmodel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.norrolio.adminclient.StandInFixture;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipFile;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInServer;

/**
 * The licence report and the import of a licence context, as the admin client's actions run
 * them, against the stand-in (which reports the requests it served per kind, type << 8 | subtype).
 */
class LIC_ReportWorkspaceTest {

    /**
     * Type 0x10 with subtype 0: the login, counted once for the fixture's session.
     */
    private static final int LOGIN = 0x1000;

    /**
     * Type 0xA8 with subtype 0, the report request itself, so each report run adds one to a later
     * report.
     */
    private static final int LICENCE_REPORT = 0xA800;

    private static StandInServer server;

    private static LIC_ReportWorkspace reports;

    @TempDir
    File dir;

    @BeforeAll
    static void start() throws Exception {
        server = StandInFixture.start();
        reports = LIC_ReportWorkspace.getInstance(StandInFixture.workspace());
    }

    @AfterAll
    static void stop() throws Exception {
        StandInFixture.workspace().logoff();
        server.close();
    }

    /**
     * Midnight of today plus the given days in the default time zone; day(1) lies in the future.
     */
    private static Date day(int fromToday) {
        return Date.from(LocalDate.now().plusDays(fromToday).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** Writes the zip and returns its report: report id -> volume. */
    private Map<Integer, Integer> zip(File file) throws Exception {
        reports.generateZipFile(file);
        Map<Integer, Integer> volumes = new HashMap<>();
        try (ZipFile zip = new ZipFile(file)) {
            // The report entry is XML whose root holds Report elements with id and volume
            // attributes.
            Element root = new SAXBuilder().build(zip.getInputStream(zip.getEntry(LIC_ReportWorkspace.REPORT_ENTRY)))
                    .getRootElement();
            for (Object o : root.getChildren("Report")) {
                Element e = (Element) o;
                // A repeated id would overwrite the earlier volume in the map.
                volumes.put(Integer.valueOf(e.getAttributeValue("id")), Integer.valueOf(e.getAttributeValue("volume")));
            }
        }
        return volumes;
    }

    @Test
    void reportZipHoldsTheVolumeTheServerCountedPerReportId() throws Exception {
        reports.generateLicenceReport(day(0), new Date());
        Map<Integer, Integer> first = zip(new File(dir, "first.zip"));
        reports.generateLicenceReport(day(0), new Date());
        Map<Integer, Integer> second = zip(new File(dir, "second.zip"));
        // the fixture's login; the first report is counted in the second
        assertEquals(1, second.get(LOGIN));
        // The first report's request was served before the second report was made, so it counts
        // one more; getOrDefault covers a first zip without this id.
        assertEquals(first.getOrDefault(LICENCE_REPORT, 0) + 1, second.get(LICENCE_REPORT));
    }

    @Test
    void requestsServedBeforeTheStartDateAreNotCounted() throws Exception {
        reports.generateLicenceReport(day(1), new Date());
        // A start date of tomorrow excludes every request served so far, so no Report element is
        // written.
        assertTrue(zip(new File(dir, "licenceReport.zip")).isEmpty());
    }

    @Test
    void importedLicenceContextGoesIntoTheReportZip() throws Exception {
        byte[] context = "<LicenceContext customer=\"4711\"/>".getBytes(StandardCharsets.UTF_8);
        // The bytes must arrive in the zip under CONTEXT_ENTRY unchanged, byte for byte.
        reports.importLicenceContext(context);
        reports.generateLicenceReport(day(0), new Date());
        File file = new File(dir, "licenceReport.zip");
        reports.generateZipFile(file);
        try (ZipFile zip = new ZipFile(file)) {
            assertArrayEquals(context, zip.getInputStream(zip.getEntry(LIC_ReportWorkspace.CONTEXT_ENTRY)).readAllBytes());
        }
    }
}
