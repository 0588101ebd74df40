/*
 * Checks that ClasspathCheck.run gives false when any chained check's test throws
 * NoClassDefFoundError, and true when the only failing check is switched off by ifTrue(false);
 * popups are off before any test runs.
 */
package de.norrolio.adminclient;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.norrolio.signplus.client.SignPlus;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ClasspathCheckTest {

    @BeforeAll
    static void noPopups() {
        SignPlus.setShowPopup(false);
    }

    @Test
    void aMissingClassFailsTheCheck() {
        // The first test returns normally and passes; the second throws, and that one failure
        // makes the result false.
        boolean ok = new ClasspathCheck().checkJarExists("present.jar").withTest(() -> "present")
                .andAfter().checkJarExists("missing.jar").withTest(() -> {
                    throw new NoClassDefFoundError("de/norrolio/Missing");
                }).run();
        assertFalse(ok);
    }

    @Test
    void aCheckOffByIfTrueIsNotMade() {
        boolean ok = new ClasspathCheck().checkJarExists("missing.jar").ifTrue(false).withTest(() -> {
            throw new NoClassDefFoundError("de/norrolio/Missing");
        }).run();
        assertTrue(ok);
    }
}
