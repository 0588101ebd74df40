package de.norrolio.signplus.client.serverinterface;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Login request (type 0x10, mode 1). Body: user id (20+1), password (16+1, as the workspace
 * encrypts it). The server answers with a {@link Message01} and the session id in the package
 * header.
 */
class Message10 extends Message {

    private final String userId;
    private final byte[] password;

    Message10(String userId, byte[] password) {
        type = 0x10;
        version = 1;
        this.userId = userId;
        this.password = password;
    }

    @Override
    public void writeObject(DataOutputStream d) throws IOException {
        super.writeObject(d);
        IntelDataOutputStream out = (IntelDataOutputStream) d;
        out.writeBytes(userId, 21);
        // copyOf cuts or zero-pads the password to 16 bytes, and the 0 after it completes the
        // 17-byte field.
        out.write(Arrays.copyOf(password, SB_ServerInterface.getPasswordLength()));
        out.writeByte(0);
    }

    public String toString() {
        // toString goes to the trace, so it must never show the password.
        return super.toString() + ", UserId: " + userId + ", Pwd: (suppressed)";
    }
}
