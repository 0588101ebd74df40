/*
 * Checks how EventHandler orders state listeners against inform listeners, and when a state is
 * announced. The handler is a shared instance, so each test uses an event id of its own, 9001 or
 * 9002, and a log that is new for each test.
 */
package de.norrolio.adminclient.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class EventHandlerTest {

    private final List<String> log = new ArrayList<>();

    @Test
    void listenersGetTheCurrentStateAndEveryChangeBeforeInformListeners() {
        EventHandler handler = EventHandler.getInstance();
        // Registering alone delivers the current state, false, before any change.
        handler.addEventListener(9001, e -> log.add("state " + e.getState()));
        handler.addInformEventListener(9001, e -> log.add("informed " + e.getState()));
        handler.changeState(9001, true);
        assertEquals(List.of("state false", "state true", "informed true"), log);
    }

    @Test
    void anUnchangedStateIsOnlyAnnouncedWhenForced() {
        EventHandler handler = EventHandler.getInstance();
        handler.addEventListener(9002, e -> log.add("state " + e.getState() + " " + e.getParameter()), false);
        handler.changeState(9002, false);
        handler.changeState(9002, false, true, "p");
        assertEquals(List.of("state false p"), log);
    }
}
