/*
 * Stand-in for the product's server, which can't be had: a small program that speaks the client's
 * protocol (package framing and message layouts) on 127.0.0.1 and keeps its data in memory.
 */
package standin.server;

import de.norrolio.signplus.client.serverinterface.IntelDataInputStream;
import de.norrolio.signplus.client.serverinterface.IntelDataOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in server. Each connection carries one request package and gets one reply package.
 * A package is a 20-byte header, numbers little-endian: length of the rest (int), mode (short),
 * status (short), error number (int), session id (int), message count (int); then per message its
 * length (int) and its bytes (10-byte header: version int, type, subtype, object id int; then the
 * body). The messages of a request are handled in order by the handler registered for their type
 * and subtype; the first failure replaces the whole reply by its status and no messages.
 * <p>
 * Start: {@code java -cp "target/adminclient-1.0.0.jar:target/lib/*" standin.server.StandInServer [port]}
 * (default port 4711). The administrator {@code admin} with password {@code admin} exists from the start.
 */
public class StandInServer implements AutoCloseable {

    /** reply status: all went well */
    public static final short OK = 0;
    /** reply status: no data found */
    public static final short NO_DATA = 1;
    /** reply status: the session's user lacks the right, or there is no session */
    public static final short NO_RIGHT = 2;
    /** reply status: a database error; the error number says which */
    public static final short DB_ERROR = 3;
    /** reply status: any other server error */
    public static final short SERVER_ERROR = 4;
    /** reply status: login refused */
    public static final short LOGIN_FAILED = 5;

    /** Handles one request message and adds its replies. */
    public interface Handler {
        void handle(Request request, Reply reply) throws Failure, IOException;
    }

    /** A refused request: a reply status other than OK and its error number. */
    public static class Failure extends Exception {
        final short status;
        final int errorNo;

        public Failure(short status, int errorNo, String text) {
            super(text);
            this.status = status;
            this.errorNo = errorNo;
        }

        public Failure(short status, String text) {
            this(status, 0, text);
        }
    }

    /** One request message with its package's mode and session. */
    public class Request {
        public final short mode;
        public final int sessionId;
        public final int version;
        public final int type;
        public final int subType;
        public final int objId;
        /** the body, after the message header */
        public final IntelDataInputStream body;
        /** bytes of the body */
        public final int length;

        Request(short mode, int sessionId, byte[] data) throws IOException {
            this.mode = mode;
            this.sessionId = sessionId;
            body = new IntelDataInputStream(new ByteArrayInputStream(data));
            version = body.readIntelInt();
            type = body.readUnsignedByte();
            subType = body.readUnsignedByte();
            objId = body.readIntelInt();
            length = data.length - 10;
        }

        /** The user of the session. */
        public UserStore.User user() throws Failure {
            String userId = sessions.get(sessionId);
            UserStore.User user = userId == null ? null : store.findUser(userId);
            if (user == null) {
                throw new Failure(NO_RIGHT, "not logged in");
            }
            return user;
        }
    }

    /** The reply messages of a package and its session id. */
    public static class Reply {
        private final List<ByteArrayOutputStream> messages = new ArrayList<>();
        int sessionId;

        Reply(int sessionId) {
            this.sessionId = sessionId;
        }

        /** Starts a reply message with its header; the body is written to the returned stream. */
        public IntelDataOutputStream add(int version, int type, int subType, int objId) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            messages.add(bytes);
            IntelDataOutputStream out = new IntelDataOutputStream(bytes);
            out.writeIntelInt(version);
            out.writeByte(type);
            out.writeByte(subType);
            out.writeIntelInt(objId);
            return out;
        }

        /** Sets the session id the reply carries (login). */
        public void setSessionId(int sessionId) {
            this.sessionId = sessionId;
        }
    }

    private final Map<Integer, Handler> handlers = new ConcurrentHashMap<>();
    private final Map<Integer, String> sessions = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private final UserStore store = new UserStore();
    /** the requests served, for the licence report */
    final LicenceHandlers.ServedRequests served = new LicenceHandlers.ServedRequests();
    private final ServerSocket serverSocket;
    private Thread acceptThread;

    /**
     * Binds to 127.0.0.1 at the port (0: any free port).
     */
    public StandInServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        LoginHandlers.register(this);
        LicenceHandlers.register(this);
        CrsHandlers.register(this);
        UserAdminHandlers.register(this);
        BlacklistHandlers.register(this);
        ConfigHandlers.register(this);
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 4711);
        Runtime.getRuntime().addShutdownHook(new Thread(server::close));
        server.start();
        System.err.println("Stand-in server listening on 127.0.0.1:" + server.getPort());
        server.acceptThread.join();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public UserStore getStore() {
        return store;
    }

    /** Registers the handler of a request type and subtype. */
    public void register(int type, int subType, Handler handler) {
        handlers.put(((type & 0xFF) << 8) | (subType & 0xFF), handler);
    }

    /** A new session of the user; returns its id. */
    int openSession(String userId) {
        int id;
        do {
            id = random.nextInt(Integer.MAX_VALUE - 1) + 1;
        } while (sessions.putIfAbsent(id, userId) != null);
        return id;
    }

    void closeSession(int sessionId) {
        sessions.remove(sessionId);
    }

    /** Starts accepting connections in the background. */
    public void start() {
        acceptThread = new Thread(this::acceptLoop, "stand-in server");
        acceptThread.start();
    }

    /** Stops accepting connections. */
    @Override
    public void close() {
        try {
            serverSocket.close();
        }
        catch (IOException e) {
            System.err.println("Stand-in server: " + e);
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread t = new Thread(() -> serve(socket), "stand-in connection");
                t.setDaemon(true);
                t.start();
            }
            catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    System.err.println("Stand-in server: " + e);
                }
            }
        }
    }

    /** Reads one request package, handles it and writes the reply package. */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            IntelDataInputStream socketIn = new IntelDataInputStream(s.getInputStream());
            byte[] rest = new byte[socketIn.readIntelInt()];
            socketIn.readFully(rest);
            IntelDataInputStream in = new IntelDataInputStream(new ByteArrayInputStream(rest));
            short mode = in.readIntelShort();
            in.readIntelShort();                // status
            in.readIntelInt();                  // error number
            int sessionId = in.readIntelInt();
            int count = in.readIntelInt();
            Reply reply = new Reply(sessionId);
            short status = OK;
            int errorNo = 0;
            try {
                for (int i = 0; i < count; i++) {
                    byte[] data = new byte[in.readIntelInt()];
                    in.readFully(data);
                    Request request = new Request(mode, sessionId, data);
                    Handler handler = handlers.get((request.type << 8) | request.subType);
                    if (handler == null) {
                        throw new Failure(SERVER_ERROR, "unknown request " + Integer.toHexString(request.type)
                                + "/" + Integer.toHexString(request.subType));
                    }
                    handler.handle(request, reply);
                    served.add(request);
                }
            }
            catch (Failure f) {
                System.err.println("Stand-in server: status " + f.status + " (" + f.errorNo + "): " + f.getMessage());
                status = f.status;
                errorNo = f.errorNo;
                reply.messages.clear();
            }
            catch (IOException | RuntimeException e) {
                System.err.println("Stand-in server: " + e);
                status = SERVER_ERROR;
                reply.messages.clear();
            }
            writeReply(s, mode, status, errorNo, reply);
        }
        catch (IOException e) {
            System.err.println("Stand-in server: " + e);
        }
    }

    private static void writeReply(Socket s, short mode, short status, int errorNo, Reply reply) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        IntelDataOutputStream out = new IntelDataOutputStream(body);
        for (ByteArrayOutputStream m : reply.messages) {
            out.writeIntelInt(m.size());
            m.writeTo(out);
        }
        IntelDataOutputStream socketOut = new IntelDataOutputStream(s.getOutputStream());
        socketOut.writeIntelInt(16 + body.size());
        socketOut.writeIntelShort(mode);
        socketOut.writeIntelShort(status);
        socketOut.writeIntelInt(errorNo);
        socketOut.writeIntelInt(reply.sessionId);
        socketOut.writeIntelInt(reply.messages.size());
        body.writeTo(socketOut);
        socketOut.flush();
    }
}
