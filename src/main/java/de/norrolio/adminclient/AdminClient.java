/*
 * Starts the admin client: main points the shared custom-resource name at the admin settings,
 * reads an optional resource path from admin.properties and runs the client on a low-priority
 * thread. run centers the window and calls initialize with client type 74, and only if that
 * succeeds opens the admin main window; a failed start exits the process. initialize stores the
 * client type and licence flag in inherited static fields before check runs, and getVersionInfo,
 * checkResources and getAdminClientVersion read that type later. check sets both version numbers
 * and then runs the startup checks in a fixed short-circuit order, so the first failing check ends
 * startup.
 */
package de.norrolio.adminclient;

import de.norrolio.SPAbout;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.signplus.client.SignPlus;
import de.norrolio.signplus.client.applicationModel.SBAM_MainWindow;
import de.norrolio.signplus.client.businessModel.SB_Workspace;
import de.norrolio.signplus.client.businessModel.SB_XMLHandler;
import de.norrolio.signplus.client.debChecks.SP_CheckAccount;
import de.norrolio.signplus.client.help.SP_HelpException;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.MsgBox;
import de.norrolio.signplus.client.utils.Resource;
import de.norrolio.signplus.client.utils.SP_Exception;
import de.norrolio.signplus.client.utils.SP_Version;
import de.norrolio.signplus.client.utils.SP_VersionInfo;
import de.norrolio.signplus.client.utils.msg.SP_JMessage;
import de.norrolio.signplus.client.utils.props.ResourceCache;
import de.norrolio.signplus.client.utils.sbscan.SP_SBNative;
import de.norrolio.tiff.SPTiff;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Adds the admin-client startup sequence on top of SignPlus; the instance is both the startup
 * window and the Runnable started in main, while the static methods work on inherited static
 * fields such as clientType and checkLicence.
 */
public class AdminClient extends SignPlus {

    /**
     * Resource name that main copies into Globals.RSC_CUSTOM; the later lookups of SharedPath,
     * UseSignSec and UseCheckSum read their values from this resource.
     */
    static protected String strUserCustomFileName = "admin";

    public static void main(String[] args) {

        try {
        	//Give fake user CustomFileName as the SignBase.Custom.FileName
        	Globals.RSC_CUSTOM = strUserCustomFileName;

        	// Set, like RSC_CUSTOM, before the AdminClient is constructed, so construction and the
        	// checks already run with these global settings.
        	ResourceCache.INSTANCE_TYPE = ResourceCache.InstanceType.AdminClient;

            setCustomAdminClientPath();

            // sp is an inherited static field; the instance runs on its own thread with a priority
            // one above the minimum, and main returns right after starting it.
            sp = new AdminClient();
            Thread oThread = new Thread((SignPlus)sp);
            oThread.setPriority(Thread.MIN_PRIORITY + 1);
            oThread.start();
        }
        catch (Throwable p_t) {
            p_t.printStackTrace();
            // Status 1 marks a failure before the client thread started, while failures inside run
            // exit with status 0.
            System.exit(1);
        }

    }

    /**
     * Get the path to custom ressources for the admin client from the file admin.properties and
     * update Resource.strThinResourcePath.
     */
    private static void setCustomAdminClientPath() {
        // getResourceAsStream returns null when admin.properties is not on the classpath;
        // Properties.load then throws a NullPointerException, which the catch below swallows so
        // the existing path stays unchanged.
        InputStream inStream = AdminClient.class.getClassLoader().getResourceAsStream("admin.properties");
        Properties props = new Properties();
        try {
            props.load(inStream);
            // A file without Custom.Resources.Path makes get return null, and that null is what
            // gets stored.
            Resource.strThinResourcePath = (String) props.get("Custom.Resources.Path");
        }
        catch (Exception p_E) {
            //Don't care. There is no path: default settings apply.
        }
    }

    /**
     * Executed on the thread started in main; the window is shown before the checks so it stays
     * visible while they run.
     */
    public void run() {
        try {
            Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
            // Centers the window: a 1920x1080 screen and an 800x600 window give the location (560,
            // 240).
            setLocation(((d.width - getSize().width) / 2),
                        ((d.height - getSize().height) / 2));
            setVisible(true);
            //Initialize workspace
            if (!initialize((byte) 74)) {
                // Reached when any startup check fails, so no admin window is opened; 74 is the
                // type that keeps the popup setting, adds the XML and application-model version
                // infos and requires sphelp.jar.
                System.exit(0);
            }
            //Start SignPlus
            Admin_MainWindow adminMainWindow = Admin_MainWindow.getACInstance();
            (adminMainWindow).setCaller(this);
            (adminMainWindow).initialize();
        }
        catch (Throwable p_t) {
            // Any throwable from showing the window, the checks or the main window setup lands
            // here; the startup message comes from the language resource with an English default,
            // is shown in a dialog, logged at level 1, and the process exits with status 0.
            Resource res = new Resource("language");
            String msgStartupError = res.getConfigStr("Error.StartUp", "Error while starting the client!", false);

            MsgBox.showMessageDialog(null, msgStartupError, 0);
            Globals.getTraceLog().println(1,
                                          "SignPlus.run - " + msgStartupError);
            Globals.getTraceLog().printStackTrace(p_t);
            System.exit(0);
        }

    }

    /**
     * Overload used by run; it never requests the licence check.
     */
    static public boolean initialize(byte p_clientType) {
        return initialize(p_clientType, false);
    }

    /**
     * The client type and licence flag go into inherited static fields before check, because
     * getVersionInfo, checkResources and getAdminClientVersion read clientType; every type other
     * than 74 turns the popup off.
     */
    static public boolean initialize(byte p_clientType, boolean p_checkLicence) {
        clientType = p_clientType;
        checkLicence = p_checkLicence;
        if (clientType != 74) {
            setShowPopup(false);
        }
        return check();
    }

    /**
     * Always true, so this step of the chain in check never stops startup.
     */
    private static boolean checkSivalLicence(SB_Workspace p_SWS) {
        return true;
    }


    private static boolean check() {
        boolean bCheck = false;
        // Versions are set before the checks so the log line in checkResources can print both;
        // getAdminClientVersion embeds clientType, so initialize must have stored it first.
        getProjectResourcePath();
        Admin_Workspace.setACVersion(getAdminClientVersion());
        SB_Workspace.setVersion(getSignPlusVersion());

        SB_Workspace SWS = null;

        try {
            SWS = SB_Workspace.getCurrentWorkspace();

            // The && chain stops at the first false, so later steps never run after a failure;
            // checkJavaVersion runs before checkResources calls setupLog, and checkModules runs
            // last, after the native environment and encryption key are prepared.
            if (checkJavaVersion(SWS) &&
                checkResources(SWS) &&
                checkNative(SWS) &&
                getEncryptionKey(SWS) &&
                checkSivalLicence(SWS) &&
                checkModules(SWS)) {
                bCheck = true;
            }
        }
        catch (Throwable p_t) {
            Resource res = new Resource("language");
            String msgStartupError = res.getConfigStr("Error.StartUp", "Error while starting the client!", false);

            Globals.getTraceLog().println(1, "SignPlus.check - " +
                                          msgStartupError);
            Globals.getTraceLog().printStackTrace(p_t);
            showMessage(msgStartupError, false);
        }
        return bCheck;

    }


    /**
     * check modules
     */
    private static boolean checkModules(SB_Workspace p_SWS) {
        StringBuffer strMessage = new StringBuffer();
        Vector versionInfos = getVersionInfo(p_SWS);
        for (Enumeration e = versionInfos.elements(); e.hasMoreElements();) {
            SP_VersionInfo versionInfo = (SP_VersionInfo) e.nextElement();
            Globals.getTraceLog().println(4,
                                          "SignPlus.checkModules - checking " +
                                          versionInfo.getModuleName());
            // Every module reporting not loaded adds one line, e.g. two missing modules give "   -
            // a (A)" and "   - b (B)" separated by a newline; any such line shows the list and
            // fails the check, while an empty vector passes.
            if (!versionInfo.isLoaded()) {
                if (strMessage.length() > 0) {
                    strMessage.append("\n");
                }
                strMessage.append("   - ");
                strMessage.append(versionInfo.getFileName());
                strMessage.append(" (");
                strMessage.append(versionInfo.getModuleName());
                strMessage.append(")");
            }
        }
        Globals.getTraceLog().println(4,
                                      "SignPlus.checkModules - modules checked!");
        if (strMessage.length() == 0) {
            return true;
        } else {
            showMessage(strMessage.toString(), true);
            return false;
        }
    }

    /**
     * Loading the Encryption key
     */
    private static boolean getEncryptionKey(SB_Workspace p_SWS) {
        // Without encryption the step passes at once; otherwise the key is requested, its result
        // discarded here, and the step passes when getEncKey returns normally. An SP_Exception
        // shows its message, any other exception is only traced, and both leave false.
        boolean bCheck = false;
        try {
            if (!p_SWS.getServerInterface().isUseEncryption()) {
                bCheck = true;
            }
            else {
                p_SWS.getServerInterface().getEncKey();
                bCheck = true;
            }
        }
        catch (SP_Exception p_e) {
            showMessage(p_e.getMessage(), false);
        }
        catch (Exception p_e) {
            Globals.getTraceLog().printStackTrace(p_e);
        }
        return bCheck;
    }

    /**
     * check native libs
     */
    private static boolean checkNative(SB_Workspace p_SWS) {
        StringBuffer snmsg = new StringBuffer();
        // checkLibraryLoaded returns a bit mask: bit value 1 is reported as SP_SBLib.dll and 2 as
        // DavLib.dll. Because of the else chain only the first missing library is named, e.g. a
        // mask of 0 names just SP_SBLib.dll, and the environment is changed only when both bits
        // are set.
        if ((SP_SBNative.checkLibraryLoaded() & 1) !=
            1) {
            snmsg.append("   - SP_SBLib.dll");
        }
        else
            if ((SP_SBNative.checkLibraryLoaded() & 2) !=
                2) {
                snmsg.append("   - DavLib.dll");
            }
            else {
                // SharedPath is read from the custom resource set in main; an empty value leaves
                // both environment variables untouched.
                String strSharedPath = p_SWS.ph.getProperty("SharedPath",
                    null,
                    Globals.RSC_CUSTOM);
                if (!strSharedPath.equals("")) {
                    // the environment variable may be missing
                    String strPathEnv = SP_SBNative.getEnvironment("PATH");
                    // A missing PATH is treated as empty so no leading separator is added; e.g.
                    // PATH C:\a and SharedPath D:\s give C:\a;D:\s, and a null PATH gives D:\s
                    // alone.
                    StringBuffer sbPathEnv = new StringBuffer(strPathEnv == null
                        ? ""
                        : strPathEnv);
                    if (sbPathEnv.length() > 0) {
                        sbPathEnv.append(";");
                    }
                    sbPathEnv.append(strSharedPath);
                    SP_SBNative.setEnvironment("path",
                                               sbPathEnv.toString());

                    // The same shared path is appended to BEGINLIBPATH with the same separator
                    // rule.
                    String strBeginLibPathEnv = SP_SBNative.getEnvironment("BEGINLIBPATH");
                    StringBuffer sbBeginLibPathEnv = new StringBuffer(strBeginLibPathEnv
                        == null
                        ? ""
                        : strBeginLibPathEnv);
                    if (sbBeginLibPathEnv.length() > 0) {
                        sbBeginLibPathEnv.append(";");
                    }
                    sbBeginLibPathEnv.append(strSharedPath);
                    SP_SBNative.setEnvironment("BEGINLIBPATH",
                                               sbBeginLibPathEnv.toString());
                }
            }

        if (snmsg.length() == 0) {
            return true;

        }
        else {
            // Missing libraries pass true to showMessage, as missing modules do, while the
            // exception paths in this class pass false.
            showMessage(snmsg.toString(), true);
            return false;
        }
    }


    /**
     * Check resources
     */
    private static boolean checkResources(SB_Workspace p_SWS) {
        // prepare the common check
    	boolean bCheck = new ConfigCheck().checkPrivateConfiguration().ofProduct("AdminClient").thatFilesNotEmpty(new String[]{"admin"}).
            andAfter().checkCommonConfiguration().ofProduct(
        "AdminClient").thatFilesNotEmpty(new String[]{
                                         "SignBase", "settings"
                                         }).inDir(
        "de/norrolio/adminclient/resources/").
        andAfter().checkCommonConfiguration().ofProduct(
        "JavaClient").thatFilesNotEmpty(new String[]{
                                        "SignBase", "settings"
                                        }).inDir("de/norrolio/signplus/client/resources/").
        run() &
        new ClasspathCheck().checkJarExists("norrolio.jar").withTest(() -> {
        	// The config checks (admin file in the private configuration, SignBase and settings
        	// for both AdminClient and JavaClient) are joined to the classpath checks by a
        	// non-short-circuit &, so the classpath checks run even when a config check fails;
        	// norrolio.jar is tested by calling SPAbout.getRelease.
        	return SPAbout.getRelease();
        }).andAfter().
        checkJarExists("tiff.jar").withTest( () -> {
        	// tiff.jar is tested by constructing an SPTiff.
        	return new SPTiff();
        }).andAfter().checkJarExists("sphelp.jar").ifTrue(clientType
        == 74).withTest(()-> {
        	// sphelp.jar is checked only when clientType is 74, via ifTrue; its test builds an
        	// SP_HelpException.
        	return new SP_HelpException(SP_HelpException.ERROR_CODE.OTHER, (String)null);
        }).run();

        // the log is set up after the check
        setupLog();
        // setupLog runs whatever bCheck holds, so the log is set up even if a check failed; this
        // line records both core versions and Customer.Version from the settings resource at level
        // 8.
        Globals.getTraceLog().println(8,
                                      "AdminClient.checkResources() - using AdminClient core version: " +
                                      Admin_Workspace.getACVersion().toString() +
                                      ", BusinessModel core version: " +
                                      SB_Workspace.getVersion().toString() +
                                      " and custom version: " +
                                      p_SWS.ph.getProperty("Customer.Version",
            null,
            "settings"));

        return bCheck;
    }

    /**
     * Checks the running Java version against the requested one, if configured.
     */
    private static boolean checkJavaVersion(SB_Workspace p_SWS) {
        // Runs only when CheckJavaVersion is true. JavaVersion.Requested is read in hundredths,
        // with 0 falling back to 142: e.g. 180 gives a required 1.8, so a running 1.7 fails with
        // Message.WrongJavaVersion formatted with 1.8, while an equal version passes.
        if ( ( (Boolean) p_SWS.ph.getProperty("CheckJavaVersion",
                                              0,
                                              "SignPlus")).booleanValue()) {
            Double dVersionRequired;
            Double dVersion = new Double(Globals.getJavaVersion());
            int iVersion = ( (Integer) p_SWS.ph.getProperty("JavaVersion.Requested",
                5,
                "SignPlus")).intValue();
            if (iVersion == 0) {
                iVersion = 142;
            }
            dVersionRequired = new Double(1.0 * iVersion / 100);
            if (dVersion.compareTo(dVersionRequired) < 0) {
                showMessage(MessageFormat.format( (String)p_SWS.ph.getProperty("Message.WrongJavaVersion", "SignPlus"),
                    new String[] {
                    dVersionRequired.
                    toString()}),
                            false);
                return false;
            }
        }
        return true;
    }

    /*
      * Collect the version infos of the modules
     */
    public static Vector getVersionInfo(SB_Workspace p_SWS) {

        // The vector keeps this order, workspace infos, JMessage, then the optional modules, and
        // checkModules reports unloaded entries in the same order.
        Vector vecVersion = new Vector();
        vecVersion.addAll(SB_Workspace.getVersionInfo());
        Globals.getTraceLog().println(4,
                                      "Version info retrieved for module: SB_Workspace");

        // check JMessage
        vecVersion.addElement(SP_JMessage.getVersionInfo());
        Globals.getTraceLog().println(4,
                                      "Version info retrieved for module: JMessage");

        // check CheckAccount
        boolean bUseSignSec = ( ( (Integer) p_SWS.ph.getProperty("UseSignSec",
            5,
            null,
            Globals.RSC_CUSTOM)).intValue() == 1);
        boolean bUseCheckSum = ( (Boolean) p_SWS.ph.getProperty("UseCheckSum",
            0,
            null, Globals.RSC_CUSTOM)).booleanValue();
        if (!bUseSignSec || bUseCheckSum) {
            vecVersion.addAll(SP_CheckAccount.getVersionInfo(bUseSignSec,
                bUseCheckSum));
            Globals.getTraceLog().println(4,
                                          "Version info retrieved for module: CheckAccount");
        }

        if ( (clientType == 74) ||
            (clientType == 65) ||
            (clientType == 70)) {
            try { // the XML handler may be unavailable without the Xerces library
                vecVersion.addAll(SB_XMLHandler.
                                  getVersionInfo());
                Globals.getTraceLog().println(4,
                                              "Version info retrieved for module: SB_XMLHandler");
            }
            catch (Throwable t) {
                // Catching Throwable rather than Exception also covers linkage errors; the failure
                // becomes an entry named Xerces library with version not available, so the vector
                // still lists it.
                Globals.getTraceLog().println(4,
                                              "Module: SB_XMLHandler not available");
                SP_VersionInfo versionInfo = null;
                versionInfo = new SP_VersionInfo("Xerces library");
                versionInfo.setVersion("not available");
                vecVersion.addElement(versionInfo);
            }
        }

        // Only type 74 adds the application-model entry, whose version is SBAM_MainWindow.id.
        if (clientType == 74) {
            SP_VersionInfo versionInfo = null;
            versionInfo = new SP_VersionInfo("Application Model");
            versionInfo.setVersion(SBAM_MainWindow.id);
            vecVersion.addElement(versionInfo);
            Globals.getTraceLog().println(4,
                                          "Version info retrieved for module: SBAM_MainWindow");
        }

        return vecVersion;
    }


    public static SP_Version getAdminClientVersion() {
        String strName = "RST#adminclient";
        String strBCVersion = "";
        int iMajor = 0;
        int iMinor = 0;
        int iBugfix = 0;
        int iCustomer = 0;
        int iBranch = 0;

        // Parses acTag as RST#adminclient#name#major-minor-bugfix, optionally followed by a br-
        // customer number; this tag yields the name core, then 4, 4 and 66, and no br- follows, so
        // the customer stays 0.
        String strVersion = acTag;
        int iLength = strVersion.length();
        try {
            int iPos = strVersion.indexOf(strName, 0);
            if (iPos < 0) {
                throw new Exception("unknown tag");
            }
            // The +1 skips the # that follows the tag name.
            iPos += (strName.length() + 1);
            int iNext = strVersion.indexOf("#", iPos);
            strBCVersion = strVersion.substring(iPos, iNext);
            iPos = iNext + 1;
            iNext = strVersion.indexOf("-", iPos);
            iMajor = Integer.parseInt(strVersion.substring(iPos, iNext));
            iPos = iNext + 1;
            iNext = strVersion.indexOf("-", iPos);
            iMinor = Integer.parseInt(strVersion.substring(iPos, iNext));
            iPos = iNext + 1;
            iNext = iPos;
            // The bugfix ends at the first non-digit, here the space before the closing $.
            while ( (iNext < iLength) &&
                   (Character.isDigit(strVersion.charAt(iNext)))) {
                iNext++;
            }
            iBugfix = Integer.parseInt(strVersion.substring(iPos, iNext));
            // A customer number is looked for only when text follows the bugfix: iPos moves three
            // characters past the separator and the digits there become the customer number.
            if (iNext < iLength) {
                iPos = iNext + 1;
                if (strVersion.indexOf("br-", iPos) >= 0) {
                    iPos += 3;
                    iNext = iPos;
                    while ( (iNext < iLength) &&
                           (Character.isDigit(strVersion.charAt(iNext)))) {
                        iNext++;
                    }
                    iCustomer = Integer.parseInt(strVersion.substring(iPos, iNext));
                }
            }
        }
        catch (Exception e) {
            // Any parse failure, such as a missing # or - making substring throw or a non-numeric
            // part, keeps the values parsed so far, leaves the rest at 0 and only logs the tag.
            Globals.getTraceLog().println(1,
                                          "AdminClient.getAdminClientVersion - Unknown Release: " + strVersion);
        }
        // The client type becomes the third component, so with clientType 74 set by initialize
        // this tag yields 4.4.74.66.
        SP_Version adminClientVersion = new SP_Version(iMajor + "." + iMinor + "." +
            SignPlus.clientType + "." + iBugfix);

        // The name part, core here, is attached as customer only together with a customer number
        // above 0.
        if (iCustomer > 0) {
            adminClientVersion.setCustomerVersion(iCustomer);
            adminClientVersion.setCustomer(strBCVersion);
        }
        return adminClientVersion;
    }


    /**
     * Must contain RST#adminclient followed by the #- and --separated layout getAdminClientVersion
     * parses; parsing stops at the first mismatch and leaves the remaining parts at 0.
     */
    private static final String acTag = "$Name: RST#adminclient#core#4-4-66 $";


}
