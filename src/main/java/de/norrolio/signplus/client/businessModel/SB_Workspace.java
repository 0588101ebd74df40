package de.norrolio.signplus.client.businessModel;

import de.norrolio.signplus.client.serverinterface.Message01;
import de.norrolio.signplus.client.serverinterface.SB_ServerInterface;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.SP_Exception;
import de.norrolio.signplus.client.utils.SP_VersionInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The client session: configuration ({@link #ph}), server interface, current user and the
 * numbered states the windows and actions listen to. There is one current workspace, an
 * instance of the class named by SignBase {@code SB_Workspace.ClassName}.
 * <p>
 * States: 0 a user is logged in; 7, 88 and 89 change together with it (the licence,
 * configuration and rules actions listen to them); 49 the workspace is busy.
 */
public class SB_Workspace {

    public static final int STATE_LOGGED_IN = 0;

    public static final int STATE_BUSY = 49;

    /** the states that are true while a user is logged in */
    private static final int[] SESSION_STATES = { STATE_LOGGED_IN, 7, 88, 89 };

    private static SB_Workspace currentWorkspace;

    private static Object version;

    private static boolean onlyImportMode;

    private static final SecureRandom RANDOM = new SecureRandom();

    private static final AtomicInteger OID_COUNTER = new AtomicInteger();

    /** the configuration */
    public PropertyHandler ph = new PropertyHandler();

    protected Map bnoSettings = new Hashtable();

    protected SP_User currentUser;
    protected String currentBank;
    protected String currentBankCode;
    protected String currentBranch;
    protected String currentCountry;
    protected String defaultBankNo;
    protected String defaultBankCode;
    protected String defaultBranchCode;
    protected String defaultCountryId;
    protected String defaultCurrency;
    protected String clientName;
    protected byte[] ipAddress;
    /** 0 customer mode, 1 account mode */
    protected byte dataMode;
    protected boolean accountImageMode;
    protected boolean verifyLogData;
    protected boolean zeroPadCustomerNo;
    protected boolean doLicenceInitialization;
    protected boolean initResources;
    protected int licenceLoggerInterval;
    protected int limitSignature;
    protected Object extensionSpec;

    private final Hashtable<Integer, SB_State> states = new Hashtable<>();

    private SB_ServerInterface serverInterface;

    private SB_SignCheckWorkspace signCheckWorkspace;

    /** digest of the password of the current user, to unlock a paused session */
    private byte[] passwordDigest;

    /**
     * The current workspace; created on the first call as an instance of the class named by
     * {@code SB_Workspace.ClassName} (a name that can't be used is traced and this class is taken),
     * which then reads its resources.
     */
    public static synchronized SB_Workspace getCurrentWorkspace() {
        if (currentWorkspace == null) {
            // A fresh PropertyHandler, since there is no workspace yet whose ph could be used.
            String className = new PropertyHandler().getPropertyDef("ClassName", "SB_Workspace",
                    SB_Workspace.class.getName());
            SB_Workspace ws;
            try {
                // The class needs a no-argument constructor that can be called and must be an
                // SB_Workspace; otherwise this class is taken.
                ws = (SB_Workspace) Class.forName(className).getDeclaredConstructor().newInstance();
            }
            catch (ReflectiveOperationException | ClassCastException e) {
                Globals.getTraceLog().println(1, "SB_Workspace.getCurrentWorkspace() - can't create " + className, e);
                ws = new SB_Workspace();
            }
            // set before reading the resources, which may ask for the current workspace again
            currentWorkspace = ws;
            // Runs for the fallback instance too. A second call during this one returns the
            // workspace before its resources are read.
            ws.readResources();
        }
        return currentWorkspace;
    }

    /**
     * Reads the workspace settings. Subclasses read their own.
     */
    public void readResources() {
        // Without a setting the default bank is "999"; the current bank starts as the default.
        defaultBankNo = ph.getPropertyDef("DefaultBankNo", "SB_Workspace", "999");
        currentBank = defaultBankNo;
        initResources = true;
    }

    /**
     * A new object id: 27 bytes, unique in this process and (by 14 random bytes) beyond it. The
     * first byte is 0xFF, which marks an object the server does not know yet; the first 26 bytes
     * are unique on their own.
     */
    public static byte[] generateOid() {
        // Layout: byte 0 is the marker, bytes 1–8 the time, bytes 9–12 the counter and bytes 13–26
        // random. The third oid of the process has bytes 9–12 = 00 00 00 03.
        byte[] oid = new byte[27];
        oid[0] = (byte) 0xFF;
        long time = System.currentTimeMillis();
        for (int i = 0; i < 8; i++) {
            // Big-endian: byte 1 is the highest byte of the time and byte 8 the lowest.
            oid[1 + i] = (byte) (time >>> (56 - 8 * i));
        }
        // After 2^32 calls the counter wraps past negative values; the time bytes still keep the
        // oids apart.
        int count = OID_COUNTER.incrementAndGet();
        for (int i = 0; i < 4; i++) {
            oid[9 + i] = (byte) (count >>> (24 - 8 * i));
        }
        byte[] rnd = new byte[14];
        RANDOM.nextBytes(rnd);
        System.arraycopy(rnd, 0, oid, 13, 14);
        return oid;
    }

    public static Object getVersion() {
        return version;
    }

    public static void setVersion(Object p_version) {
        version = p_version;
    }

    /** The version of the business model, as a module the start checks. */
    public static Collection getVersionInfo() {
        SP_VersionInfo info = new SP_VersionInfo("Business Model");
        // Without a version the module is listed with a null version.
        info.setVersion(version == null ? null : version.toString());
        Collection<SP_VersionInfo> infos = new ArrayList<>();
        infos.add(info);
        return infos;
    }

    public static void setOnlyImportMode(Boolean p_onlyImportMode) {
        // Null counts as false.
        onlyImportMode = p_onlyImportMode != null && p_onlyImportMode.booleanValue();
    }

    public SB_ServerInterface getServerInterface() {
        // Created on first use and kept for the life of the workspace.
        if (serverInterface == null) {
            serverInterface = new SB_ServerInterface(this);
        }
        return serverInterface;
    }

    public SB_SignCheckWorkspace getSignCheckWorkspace() {
        if (signCheckWorkspace == null) {
            signCheckWorkspace = new SB_SignCheckWorkspace();
        }
        return signCheckWorkspace;
    }

    public SP_User getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(SP_User user) {
        currentUser = user;
    }

    /**
     * Logs the user on at the server: the user the server returns, with its effective rights per
     * bank number, becomes the current user and the session states (0, 7, 88, 89) change to true.
     *
     * @throws SP_Exception when the server refuses the user or password, or can't be reached
     */
    public SP_User login(String userId, char[] password) throws SP_Exception {
        byte[] pwd = encrypt(Globals.createByteArrayFromString(new String(password),
                SB_ServerInterface.getPasswordLength()), userId);
        Message01 reply = getServerInterface().login(userId, pwd);
        SP_User user = new SP_User(reply.userId);
        user.setUserName(reply.userName);
        user.setAdminClass(reply.adminClass);
        user.setOid(reply.oid);
        ArrayList<SP_User.EffectiveRight> rights = new ArrayList<>();
        // The reply arrays run in parallel: entry i of the ids, bank numbers, accesses and
        // inherited flags makes one right. Inherited becomes 'Y' or 'N'.
        for (int i = 0; i < reply.rightIds.length; i++) {
            rights.add(user.new EffectiveRight(reply.rightIds[i], reply.bnos[i], reply.access[i],
                    reply.inherited[i] ? 'Y' : 'N'));
        }
        user.setEffectiveRights(rights);
        // Only a digest is kept, for checkPassword() to compare against.
        passwordDigest = digest(password);
        // the user is set first, so the state listeners see it
        setCurrentUser(user);
        for (int id : SESSION_STATES) {
            // Notification is forced, so the listeners hear even a state that was already true.
            changeState(id, true, true);
        }
        return user;
    }

    /** Whether the password is the one the current user logged in with. */
    public boolean checkPassword(char[] password) {
        // False without a logged-in user. isEqual compares every byte whatever the first
        // difference.
        return currentUser != null && passwordDigest != null
                && MessageDigest.isEqual(passwordDigest, digest(password));
    }

    private static byte[] digest(char[] password) {
        try {
            // The digest is taken over the password's UTF-8 bytes.
            return MessageDigest.getInstance("SHA-256").digest(new String(password).getBytes(StandardCharsets.UTF_8));
        }
        catch (NoSuchAlgorithmException e) {
            // Every Java platform must support SHA-256, so this is not expected.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Logs the current user off: the server is told, and even if that fails there is no current
     * user any more and the session states change to false. Without a user nothing happens.
     */
    public void logoff() throws SP_Exception {
        if (currentUser == null) {
            return;
        }
        try {
            // If the server call throws, the finally block still ends the session, and the
            // exception is thrown on afterwards.
            getServerInterface().logoff();
        }
        finally {
            passwordDigest = null;
            setCurrentUser(null);
            for (int id : SESSION_STATES) {
                changeState(id, false, true);
            }
        }
    }

    /**
     * The password bytes as they go to the server. Encryption is switched off by the server
     * interface, so they are returned unchanged; there is no key handling for it switched on.
     */
    public byte[] encrypt(byte[] data, String userId) {
        if (getServerInterface().isUseEncryption()) {
            throw new UnsupportedOperationException("SB_Workspace.encrypt() - no encryption key handling");
        }
        return data;
    }

    /** The state with this id (created false on first use). */
    public synchronized SB_State getState(int id) {
        // The lock makes two callers with the same id get the same SB_State.
        return states.computeIfAbsent(id, k -> new SB_State(this, k));
    }

    /**
     * Sets a state; its listeners are told when it changed, or always when {@code notify} is set.
     */
    public void changeState(int id, boolean value, boolean notify) {
        // Only the lookup is locked; the listeners run outside the workspace lock.
        getState(id).setState(value, notify);
    }

    public boolean isBusy() {
        return getState(STATE_BUSY).getState();
    }

    public void setBusy(boolean busy) {
        // The busy listeners are told only when the value changes.
        changeState(STATE_BUSY, busy, false);
    }

    /** Whether customers (not accounts) are the data model. */
    public boolean isCustomerMode() {
        // dataMode starts at 0, so the workspace is in customer mode until it is set.
        return dataMode == 0;
    }

    /** The bank numbers of this installation, settings {@code BNO.List} ("999" stands for all). */
    public Vector<String> getBankNumbers() {
        // The unchecked cast takes the setting to be a Vector of strings.
        return (Vector<String>) ph.getProperty("BNO.List", 7, null, "settings");
    }

    public String getCurrentBank() {
        return currentBank;
    }

    /** A named image of the workspace, SignBase {@code SB_Workspace.<name>}. */
    public Object getProperty(String name) {
        return ph.getProperty(name, 11, "SB_Workspace");
    }
}
