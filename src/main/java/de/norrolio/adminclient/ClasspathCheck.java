package de.norrolio.adminclient;

import de.norrolio.signplus.client.SignPlus;
import de.norrolio.signplus.client.utils.Globals;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Start check that the libraries the client needs are on the classpath. Each check names a jar
 * and a test that uses a class of it; the check passes when the test runs without throwing (a
 * missing jar shows up as NoClassDefFoundError). A check made conditional with ifTrue(false) is
 * skipped. run tests all checks and reports every failing jar in one message.
 */
public class ClasspathCheck
{
    private final List<Check> checks = new ArrayList<Check>();

    private Check current = null;

    /**
     * Starts the check of the named jar.
     */
    public ClasspathCheck checkJarExists(String jarName)
    {
        // A new check is enabled and has no test until ifTrue and withTest set them.
        current = new Check();
        current.jarName = jarName;
        checks.add(current);
        return this;
    }

    /**
     * The check is made only when the condition holds.
     */
    public ClasspathCheck ifTrue(boolean condition)
    {
        // Must follow checkJarExists: before the first check or after andAfter there is no current
        // check.
        current.enabled = condition;
        return this;
    }

    /**
     * The test that needs a class of the jar; it must run without throwing.
     */
    public ClasspathCheck withTest(Supplier<?> test)
    {
        current.test = test;
        return this;
    }

    /**
     * Closes the current check; the next one starts with checkJarExists.
     */
    public ClasspathCheck andAfter()
    {
        current = null;
        return this;
    }

    /**
     * Runs the tests of all enabled checks.
     *
     * @return true when every test ran; otherwise the failing jars are shown in one message and
     *         false is returned
     */
    public boolean run()
    {
        StringBuffer missing = new StringBuffer();
        for (Check check : checks)
        {
            // Skipped checks are neither tested nor reported.
            if (!check.enabled)
            {
                continue;
            }
            try
            {
                // The result is ignored; only that the call completes counts. An enabled check
                // without a test throws here and is reported as failing.
                check.test.get();
            }
            catch (Throwable t)
            {
                // Errors too: a missing class surfaces as a linkage error, not as an Exception.
                Globals.getTraceLog().println(1, "ClasspathCheck.run() - test of " + check.jarName + " failed: ", t);
                // A newline only between entries, so the message has no trailing empty line.
                if (missing.length() > 0)
                {
                    missing.append("\n");
                }
                missing.append("   - ").append(check.jarName);
            }
        }
        if (missing.length() > 0)
        {
            SignPlus.showMessage(missing.toString(), true);
            return false;
        }
        return true;
    }

    /** One jar with its test. */
    private static class Check
    {
        String jarName = null;
        boolean enabled = true;
        Supplier<?> test = null;
    }
}
