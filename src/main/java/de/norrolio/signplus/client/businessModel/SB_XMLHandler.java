package de.norrolio.signplus.client.businessModel;

import de.norrolio.signplus.client.utils.SP_VersionInfo;

import java.util.Collection;
import java.util.Collections;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reports the XML parser the client reads its XML files with.
 */
public class SB_XMLHandler {

    /** One entry for the parser: its implementation version, else the Java version it ships with. */
    public static Collection getVersionInfo() {
        // newInstance returns the configured factory implementation, so its class, not
        // SAXParserFactory itself, names the parser in use.
        Class<?> parser = SAXParserFactory.newInstance().getClass();
        // A class may have no package information; that case falls back to the Java version.
        String version = parser.getPackage() == null ? null : parser.getPackage().getImplementationVersion();
        SP_VersionInfo info = new SP_VersionInfo("XML parser " + parser.getName());
        info.setVersion(version != null ? version : "Java " + System.getProperty("java.version"));
        return Collections.singletonList(info);
    }
}
