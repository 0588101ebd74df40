package de.norrolio.signplus.client.serverinterface;

/**
 * Logoff request (type 0x11, mode 1) without body; the server drops the session named in the
 * package header and answers with no message.
 */
class Message11 extends Message {

    /**
     * There is no writeObject override, so only the 10-byte header is sent.
     */
    Message11() {
        type = 0x11;
        version = 1;
    }
}
