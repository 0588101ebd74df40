package de.norrolio.adminclient;

import de.norrolio.signplus.client.SignPlus;
import de.norrolio.signplus.client.utils.Globals;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Start check of the configuration files. Each check names a product and the property files that
 * must exist in a classpath folder and hold at least one key: the private configuration lies at
 * the classpath root, a common configuration in the folder given with inDir. Checks are chained
 * with andAfter; run tests all of them and reports every missing or empty file in one message.
 */
public class ConfigCheck
{
    private final List<Check> checks = new ArrayList<Check>();

    private Check current = null;

    /**
     * Starts the check of the private configuration (folder: classpath root).
     */
    public ConfigCheck checkPrivateConfiguration()
    {
        // Both start methods build the same empty check; only inDir tells them apart, and a
        // private check keeps dir "", the classpath root.
        current = new Check();
        checks.add(current);
        return this;
    }

    /**
     * Starts the check of a common configuration; its folder is given with inDir.
     */
    public ConfigCheck checkCommonConfiguration()
    {
        current = new Check();
        checks.add(current);
        return this;
    }

    /**
     * Names the product the files belong to (shown in the message).
     */
    public ConfigCheck ofProduct(String product)
    {
        // Each setter needs a started check; after andAfter there is none.
        current.product = product;
        return this;
    }

    /**
     * The property files (base names without ".properties") that must exist and not be empty.
     */
    public ConfigCheck thatFilesNotEmpty(String[] files)
    {
        current.files = files;
        return this;
    }

    /**
     * The classpath folder of the files, e.g. "de/norrolio/adminclient/resources/".
     */
    public ConfigCheck inDir(String dir)
    {
        current.dir = dir;
        return this;
    }

    /**
     * Closes the current check; the next one starts with checkPrivateConfiguration or
     * checkCommonConfiguration.
     */
    public ConfigCheck andAfter()
    {
        current = null;
        return this;
    }

    /**
     * Tests all files of all checks.
     *
     * @return true when every file exists and holds at least one key; otherwise the missing or
     *         empty files are shown in one message and false is returned
     */
    public boolean run()
    {
        StringBuffer missing = new StringBuffer();
        for (Check check : checks)
        {
            // A check without thatFilesNotEmpty has no files and always passes.
            for (String file : check.files)
            {
                // dir is prefixed as given, so it must end with "/": "a/b/" + "x" gives
                // a/b/x.properties.
                String path = check.dir + file + ".properties";
                if (!isFilled(path))
                {
                    Globals.getTraceLog().println(1, "ConfigCheck.run() - missing or empty configuration file: " + path
                                                     + " (" + check.product + ")");
                    if (missing.length() > 0)
                    {
                        missing.append("\n");
                    }
                    // Each entry reads, for example, "   - a/b/x.properties (Product)".
                    missing.append("   - ").append(path).append(" (").append(check.product).append(")");
                }
            }
        }
        if (missing.length() > 0)
        {
            SignPlus.showMessage(missing.toString(), true);
            return false;
        }
        return true;
    }

    /**
     * A file passes when the class loader finds it and it holds at least one property.
     */
    private boolean isFilled(String path)
    {
        // A null stream is allowed here; try-with-resources closes the stream only when there is
        // one, even when load throws.
        try (InputStream in = ConfigCheck.class.getClassLoader().getResourceAsStream(path))
        {
            if (in == null)
            {
                return false;
            }
            Properties props = new Properties();
            props.load(in);
            // A file with only comments or blank lines loads no keys and fails too.
            return !props.isEmpty();
        }
        catch (Exception e)
        {
            // An unreadable file counts as missing and is reported.
            Globals.getTraceLog().println(1, "ConfigCheck.isFilled() - can't read " + path + ": ", e);
            return false;
        }
    }

    /** One product's files in one folder. */
    private static class Check
    {
        String product = "";
        String dir = "";
        String[] files = new String[0];
    }
}
