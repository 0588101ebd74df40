/*
 * Exercises Blacklist_Workspace against a server that StandInFixture starts once for the whole
 * class, with one shared workspace and blacklist object, so data one test saves is still on the
 * server for the next. Payee names travel as properties text. It holds a BNO.List line of bank
 * numbers and, for each number, a count under Name.0 and the names under Name.1 onward. Payee
 * categories are sent by their state, and a save resets the state to 0 and drops the removed ones.
 * Check-stock and global signature images past the configured limit arrive without data and are
 * fetched later by ident.
 */
package de.norrolio.adminclient.blacklist.businessmodel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.norrolio.adminclient.Admin_Workspace;
import de.norrolio.adminclient.StandInFixture;
import de.norrolio.signplus.client.businessModel.SB_CheckstockImage;
import de.norrolio.signplus.client.businessModel.SB_NCStockImage;
import de.norrolio.signplus.client.exceptions.NoDataException;
import de.norrolio.signplus.client.utils.SP_Exception;
import de.norrolio.signplus.client.utils.bmp.Bitmap;
import de.norrolio.signplus.client.utils.bmp.SP_ImageData;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.server.StandInServer;

/**
 * The rules the blacklist administration rests on, against the stand-in: the payee list's
 * properties text, the per-state save batches, the check-stock image limit with loading on demand
 * and the global fraud signatures' image loading.
 */
class Blacklist_WorkspaceTest {

    /**
     * Started in start and closed in stop; every test in the class talks to this one server.
     */
    private static StandInServer server;
    private static Admin_Workspace ws;
    private static Blacklist_Workspace blacklist;

    @BeforeAll
    static void start() throws Exception {
        server = StandInFixture.start();
        ws = StandInFixture.workspace();
        // getInstance with the fixture's workspace gives the business object that all tests share.
        blacklist = Blacklist_Workspace.getInstance(ws);
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    @Test
    void payeeListTextListsTheBankNumbersAndTheirNamesAndReadsBackWithoutTheRemovedOnes() throws Exception {
        Blacklist_PayeeName removed = new Blacklist_PayeeName("001", "Gone Ltd");
        // State 3 marks the entry as removed, so the text must leave it out and bank number 001
        // ends up with one name.
        removed.setState(3);
        // Two live names under 999 and one under 001, so the expected counts below are 2 and 1.
        Vector<Blacklist_PayeeName> list = new Vector<>(List.of(new Blacklist_PayeeName("999", "Acme Shell Corp"),
                new Blacklist_PayeeName("001", "Fraud Payee Ltd"), removed, new Blacklist_PayeeName("999", "Bogus Trading")));

        String text = blacklist.getPayeeListContent(list);

        Properties props = properties(text);
        // The order of the numbers in BNO.List is not fixed, so the split numbers are sorted
        // before the comparison.
        assertEquals(List.of("001", "999"), List.of(props.getProperty("BNO.List").trim().split(" ")).stream().sorted()
                .collect(Collectors.toList()));
        // Name.0 holds the count for a bank number: Acme Shell Corp and Bogus Trading give 2, and
        // Name.2 is the second of them in list order.
        assertEquals("2", props.getProperty("999.Name.0"));
        assertEquals("Bogus Trading", props.getProperty("999.Name.2"));
        assertEquals("1", props.getProperty("001.Name.0"));
        // Reading back yields one object per name; sorting the "bno name" strings makes the check
        // independent of the read order.
        Vector<?> read = blacklist.getPayeeListFromProperties(props);
        assertEquals(List.of("001 Fraud Payee Ltd", "999 Acme Shell Corp", "999 Bogus Trading"),
                read.stream().map(o -> ((Blacklist_PayeeName) o).getBno() + " " + ((Blacklist_PayeeName) o).getName())
                        .sorted().collect(Collectors.toList()));
    }

    @Test
    void aPayeeNameWithANonAsciiLetterComesBackUnchangedAfterSaveAndReload() throws Exception {
        // A round trip through the server with ü checks the text encoding in both directions;
        // get(0) takes the first entry read back.
        blacklist.saveBlacklistPayeeNames(new Vector<>(List.of(new Blacklist_PayeeName("001", "M\u00fcller"))));

        Blacklist_PayeeName read = (Blacklist_PayeeName) blacklist.loadBlacklistPayeeNames().get(0);

        assertEquals("001 M\u00fcller", read.getBno() + " " + read.getName());
    }

    @Test
    void payeeListTextWithAMissingNameIsAnInvalidConfiguration() throws Exception {
        // Name.0 announces two names but only Name.1 exists, so the reader must throw rather than
        // return a partial list.
        Properties props = properties("BNO.List=001\n001.Name.0=2\n001.Name.1=Acme\n");

        SP_Exception e = assertThrows(SP_Exception.class, () -> blacklist.getPayeeListFromProperties(props));

        assertEquals("The payee name list on the server is not valid.", e.getMessage());
    }

    @Test
    void saveSendsOnlyTheChangedPayeeCategoriesByTheirStateAndDropsTheRemovedOnes() throws Exception {
        PayeeCategory kept = payeeCategory("001", "Kept", "Alpha");
        PayeeCategory changed = payeeCategory("001", "Changed", "Beta");
        PayeeCategory removed = payeeCategory("001", "Removed", "Gamma");
        Vector<PayeeCategory> all = new Vector<>(List.of(kept, changed, removed));
        // The first save sends all three as new; afterwards each has state 0 and a server ident,
        // which the second save needs to address them.
        blacklist.updatePayeeCategories(all);
        assertTrue(all.stream().allMatch(c -> c.getState() == 0 && c.getNcDataObject().getIdent() != null));

        // State 2 marks a change and state 3 a removal; kept stays at 0 and must not be sent
        // again.
        changed.addPayee("Delta");
        changed.setState(2);
        removed.setState(3);
        PayeeCategory added = payeeCategory("999", "Added", "Epsilon");
        all.add(added);
        // This save must take removed out of the vector itself, leaving kept, changed and added in
        // that order, with every state back at 0.
        blacklist.updatePayeeCategories(all);

        assertEquals(List.of(kept, changed, added), all);
        assertTrue(all.stream().allMatch(c -> c.getState() == 0));
        // Reading back with an empty argument lists every stored category; sorting makes the
        // server's reply order irrelevant.
        assertEquals(List.of("001 Changed [Beta, Delta]", "001 Kept [Alpha]", "999 Added [Epsilon]"),
                blacklist.getPayeeCategories("").stream().map(c -> c.getBno() + " " + c.getCategory() + " " + c.getPayees())
                        .sorted().collect(Collectors.toList()));
    }

    @Test
    void checkstockListKeepsTheImagesUpToTheLimitAndLoadsTheOthersByIdent() throws Exception {
        // Saving limit + 1 entries puts exactly one past the limit, e.g. with a limit of 5 six are
        // saved and one should come back without its image.
        int limit = ((Integer) ws.ph.getProperty("Blacklist.Checkstock.Limit", 5, null, "settings")).intValue();
        Vector<Blacklist_Checkstock> saved = new Vector<>();
        for (int i = 0; i <= limit; i++) {
            saved.add(checkstock("001", "DOC-" + i));
        }
        blacklist.updateBlacklistCheckstock(saved);

        Vector<Blacklist_Object> list = blacklist.getBlacklistCheckstock();

        assertEquals(limit + 1, list.size());
        List<Blacklist_Checkstock> withoutImage = list.stream().map(o -> (Blacklist_Checkstock) o)
                .filter(c -> c.getImage() == null).collect(Collectors.toList());
        assertEquals(1, withoutImage.size());
        Blacklist_Checkstock lazy = withoutImage.get(0);
        // The entry without data is fetched by bank number and ident; width 40 is that of the
        // image built in checkstock.
        Blacklist_Checkstock loaded = blacklist.getBlacklistStockImage(lazy.getBno(), lazy.getIdent());
        assertEquals(lazy.getDocId(), loaded.getDocId());
        assertEquals(40, loaded.getImage().getWidth());
    }

    @Test
    void anImageTheServerDoesNotKnowIsNoData() {
        // An ident the server never issued yields NoDataException rather than an entry.
        assertThrows(NoDataException.class, () -> blacklist.getBlacklistStockImage("001", new byte[27]));
    }

    @Test
    void globalFraudSignaturesComeWithImagesBeyondTheLimitOnlyWhenAskedFor() throws Exception {
        int limit = ((Integer) ws.ph.getProperty("Blacklist.Checkstock.Limit", 5, null, "settings")).intValue();

        List<SB_NCStockImage> list = blacklist.getGlobalBlacklist("");

        // the stand-in starts with five; limit + 1 of them come with their images
        assertEquals(5, list.size());
        List<SB_NCStockImage> notLoaded = list.stream().filter(s -> !s.getImage().imageLoaded).collect(Collectors.toList());
        // Only the first limit + 1 signatures carry their data, e.g. with a limit of 2 three come
        // loaded and two are left for updateImages.
        assertEquals(5 - (limit + 1), notLoaded.size());
        assertTrue(list.stream().filter(s -> s.getImage().imageLoaded).allMatch(s -> s.getImage().getImageData().length > 0));
        // updateImages fetches the data for the entries passed; the first result must keep the
        // first entry's ident, have a source and have no end of validity.
        SB_NCStockImage loaded = blacklist.updateImages(notLoaded).get(0);
        assertTrue(loaded.getImage().imageLoaded);
        assertNotNull(loaded.getImage().getImage());
        assertArrayEquals(notLoaded.get(0).getImage().getIdent(), loaded.getImage().getIdent());
        assertFalse(loaded.getSource().isEmpty());
        assertNull(loaded.getImage().getValidTo());
    }

    /**
     * Properties.load on a stream reads the bytes as ISO 8859-1, which agrees with UTF-8 for the
     * ASCII text passed here.
     */
    private static Properties properties(String text) throws Exception {
        Properties props = new Properties();
        props.load(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        return props;
    }

    /**
     * One payee and state 1, so the next updatePayeeCategories sends the category as new.
     */
    private static PayeeCategory payeeCategory(String bno, String category, String payee) {
        PayeeCategory c = new PayeeCategory(bno, category);
        c.addPayee(payee);
        c.setState(1);
        return c;
    }

    /** A new check-stock entry with a 40 x 20 image, as the panel makes it from an image file. */
    private static Blacklist_Checkstock checkstock(String bno, String docId) {
        // A grey image with nothing drawn; only its size matters, and the test later checks its
        // width of 40.
        SB_CheckstockImage image = new SB_CheckstockImage(new SP_ImageData(new Bitmap(new BufferedImage(40, 20,
                BufferedImage.TYPE_BYTE_GRAY))), ws);
        Blacklist_Checkstock c = new Blacklist_Checkstock(bno, image);
        c.setDocId(docId);
        // State 1 makes the next updateBlacklistCheckstock store the entry as new.
        c.setState(1);
        return c;
    }
}
