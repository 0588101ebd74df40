/*
 * Tests ConfigurationWorkspace, the cached access to configuration elements and address map items,
 * against the server StandInFixture starts. Changes are collected by modify and remove calls and
 * sent together by commitChanges. The server's history, read with getHistory between two dates,
 * shows the order in which they were applied. Before each test the cache is emptied and reloaded
 * so it mirrors the server. The CRS rule calls go to Admin_ServerInterface directly.
 */
package de.norrolio.adminclient.parameter.businessmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.norrolio.adminclient.StandInFixture;
import de.norrolio.adminclient.serverinterface.Admin_ServerInterface;
import de.norrolio.signplus.client.exceptions.DatabaseException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.server.StandInServer;

/**
 * The rules of the configuration server access the parameter administration rests on, against the
 * stand-in: the commit order of the cached changes, paged loading, and the CRS licence query.
 */
class ConfigurationWorkspaceTest {

    private static StandInServer server;
    private static ConfigurationWorkspace cws;
    private static Admin_ServerInterface si;

    @BeforeAll
    static void start() throws Exception {
        server = StandInFixture.start();
        cws = ConfigurationWorkspace.getInstance(StandInFixture.workspace());
        // The workspace's server interface cast to the admin interface, for the rule and name
        // queries it offers.
        si = (Admin_ServerInterface) StandInFixture.workspace().getServerInterface();
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    @BeforeEach
    void load() throws Exception {
        // Emptying the cache before reloading keeps objects from a previous test out of this
        // test's commits.
        cws.forgetAll();
        cws.reload();
    }

    @Test
    void commitDeletesMapsFirstAndElementsLastAndRoutesRepliesByCookie() throws Exception {
        ConfigurationElement keep = element("KEEP", "a=1");
        ConfigurationElement gone = element("GONE", "b=1");
        AddressMapItem keepMap = item("keep.ini", "KEEP");
        AddressMapItem goneMap = item("gone.ini", "GONE");
        cws.modifyConfigurationElements(List.of(keep, gone));
        cws.modifyAddressMapItems(List.of(keepMap, goneMap));
        // The first commit creates both pairs; reloading gives the server's copies, which the
        // later changes work on.
        assertTrue(cws.commitChanges());
        cws.reload();

        Date from = new Date();
        // The pause moves the second commit past from, so the history read below holds only its
        // entries.
        Thread.sleep(5);
        ConfigurationElement created = element("NEW", "c=1");
        AddressMapItem createdMap = item("new.ini", "NEW");
        ConfigurationElement changed = cws.lookupConfElement("KEEP");
        changed.value = "a=2";
        AddressMapItem changedMap = cws.getAddressMapItems().stream().filter(i -> i.file.equals("keep.ini")).findFirst().get();
        changedMap.instance = "i1";
        cws.modifyConfigurationElements(List.of(created, changed));
        cws.modifyAddressMapItems(List.of(createdMap, changedMap));
        // Only the map gone.ini is removed, yet the history shows its private element GONE deleted
        // as well.
        cws.removeItems(new ArrayList<>(cws.getAddressMapItems().stream().filter(i -> i.file.equals("gone.ini"))
                .collect(Collectors.toList())));
        assertTrue(cws.commitChanges());

        List<String> order = new ArrayList<>();
        for (Object o : cws.getHistory(from, new Date(System.currentTimeMillis() + 1000))) {
            // Each entry reads as table letter, action letter and id, e.g. "SD 17" for the deleted
            // address map item with id 17.
            order.add(((ProtocolItem) o).table + "" + ((ProtocolItem) o).action + " " + ((ProtocolItem) o).id);
        }
        // Map deletions come first and element deletions last, and each created or changed element
        // comes before its map, so a map is gone before its element and an element exists before
        // its map.
        assertEquals(List.of("SD " + goneMap.id, "RC NEW", "SC " + createdMap.id, "RM KEEP",
                "SM " + changedMap.id, "RD GONE"), order);
        // each reply reached its own object: the server's oid and validity
        assertEquals(0, created.oid[0]);
        assertFalse(created.validfrom.isEmpty());
        assertEquals(0, createdMap.oid[0]);
        cws.reload();
        assertEquals("a=2", cws.lookupConfElement("KEEP").value);
        assertEquals(null, cws.lookupConfElement("GONE"));
    }

    @Test
    void loadsAllElementsPageByPage() throws Exception {
        List<ConfigurationElement> many = new ArrayList<>();
        // 120 elements, P000 to P119, so a reload that fetches in pages must join all of them.
        for (int i = 0; i < 120; i++) {
            many.add(element(String.format("P%03d", i), "v=" + i));
        }
        cws.modifyConfigurationElements(many);
        assertTrue(cws.commitChanges());

        cws.forgetAll();
        cws.reload();
        for (int i = 0; i < 120; i++) {
            assertEquals("v=" + i, cws.lookupConfElement(String.format("P%03d", i)).value);
        }
    }

    @Test
    void crsLicenceQueryIsRefusedButRulesStillLoadByName() throws Exception {
        ConfigurationElement rule = element("RULE1", "<rules/>");
        rule.elementType = ConfigurationElement.ELEMENT_TYPE_CRS_RULES;
        AddressMapItem ruleMap = item("RULE1.xml", "RULE1");
        // Stores the rule element and its map straight through the server interface, past the
        // cached commit.
        si.updateRulesData('C', rule, 'C', ruleMap);

        // Error 109 comes from both the direct name query and getActiveCRSElements, while loading
        // the rule by name and listing its map still work.
        assertEquals(109, assertThrows(DatabaseException.class, () -> si.getAllElementNames(4)).getErrorNo());
        assertEquals(109, assertThrows(DatabaseException.class, () -> cws.getActiveCRSElements()).getErrorNo());
        assertEquals("<rules/>", si.loadRulesData("RULE1").value);
        assertTrue(si.getAllAddressMaps().stream().anyMatch(m -> ((AddressMapItem) m).file.equals("RULE1.xml")));
        cws.reload();
        assertNotNull(cws.lookupConfElement("RULE1"));
    }

    private static ConfigurationElement element(String id, String value) {
        ConfigurationElement ce = new ConfigurationElement(0);
        ce.id = id;
        ce.value = value;
        ce.elementType = ConfigurationElement.ELEMENT_TYPE_CONFIGURATION_DATA;
        return ce;
    }

    private static AddressMapItem item(String file, String privateElement) {
        AddressMapItem ami = new AddressMapItem();
        // getUniqueID supplies the map id before the item reaches the server; the history later
        // reports the item under this id.
        ami.id = cws.getUniqueID();
        ami.file = file;
        ami.machine = "*";
        ami.component = "*";
        // The commit test changes this instance from "*" to "i1" as its modification.
        ami.instance = "*";
        ami.privateElement = privateElement;
        return ami;
    }
}
