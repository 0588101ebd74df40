/*
 * Upgrades the rules XML held in a CRS_RulesData object one version step at a time until it
 * reaches the version given to the constructor. upgradeRule first validates the XML against the
 * schema/DTD of its own version. It then repeatedly loads that version's crsUpgrade.xsl,
 * transforms the XML, reads the version from the result, validates the result against that version
 * and writes it back. The currentVersion field is shared state: it selects the stylesheet, and it
 * selects the DTD that resolveEntity hands to the parser.
 */
package de.norrolio.adminclient.crs.businessmodel;

import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.SP_Exception;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Serves as its own URI resolver for the transformer and as its own entity resolver for the SAX
 * reader that feeds the rules XML into each transformation.
 */
public class CRS_RulesUpgrade implements URIResolver, EntityResolver {
    private static final String XSL_NAME = "crsUpgrade.xsl";

    /**
     * The loop stops only when currentVersion equals this string exactly, so it must match the
     * version text the stylesheets write.
     */
    private String targetVersion = null;

    /**
     * Read from the rules data at the start of each upgradeRule call and advanced after each
     * successful step; null before the first call.
     */
    private String currentVersion = null;

    public CRS_RulesUpgrade(String version) {
        targetVersion = version;
    }

    /**
     * updates given CRS_RulesData to new version; modifies rulesData object.
     */
    public boolean upgradeRule(CRS_RulesData rulesData) throws Exception {

        // Returns true whenever it returns, because every failure is thrown instead; the checks
        // below reject a missing target version, config element or config value before any work is
        // done.
        Globals.getTraceLog().println(4, "CRS_RulesUpgrade.upgradeRule() - " + rulesData.toSimpleString() + " , target version=" + targetVersion);

        if (targetVersion == null)
            throw new Exception("target version is null");

        if (rulesData.getConfigElement() == null)
            throw new Exception("rules data contains no config element");

        if (rulesData.getConfigElement().value == null)
            throw new Exception("config element of rules data contains no value");

        // only if "diagnostics"-property is enabled:
        if (((Boolean) Admin_MainWindow.getACInstance().getWorkspace().ph
                .getProperty("CRS_Editor.CRS_RulesPanel.Display.Diagnostics", 0, null))
                        .booleanValue()) {
            Globals.getTraceLog().println(4, "CRS_RulesUpgrade.upgradeRule() - " + "original rules data: " + rulesData.getConfigElement().value);
        }

        currentVersion = CRS_Helper.parseRulesVersionFromConfigElement(rulesData.getConfigElement());
        if (currentVersion == null || currentVersion.length() == 0) {
            throw new Exception("no version found");
        } else
            Globals.getTraceLog().println(4, "CRS_RulesUpgrade.upgradeRule() - " + "identified version of rules data " + rulesData.toSimpleString() + ": " + currentVersion);

        // first validate crs-xml-file against its version
        Object error = null;
        CRS_RulesValidation validation = new CRS_RulesValidation(currentVersion);
        try {
            validation.validateXML(rulesData.getConfigElement().value);
            Globals.getTraceLog().println(4, "CRS_RulesUpgrade.upgradeRule() - " + "rules data " + rulesData.toSimpleString() + " is successfully validated against xsd/dtd of version " + currentVersion);

        } catch (SP_Exception spe) {
            error = spe;
            Globals.getTraceLog().println(1, "CRS_RulesUpgrade.upgradeRule() - " + "rules data " + rulesData.toSimpleString() + " can't be validated against xsd/dtd of version " + currentVersion);
        }
        // A failed validation of the starting XML is logged at level 1 and rethrown unchanged, so
        // no transformation is tried on invalid input.
        if (error != null)
            throw ((SP_Exception) error);

        // transform crs-xml-file to new version
        while (currentVersion != null && currentVersion.length() > 0 && !currentVersion.equals(targetVersion)) {

            try {
                Source source = null;

                InputStream xslInputStream;
                // The lookup is repeated for every version passed through, so a missing stylesheet
                // for any intermediate version stops the chain with an exception.
                xslInputStream = getClass().getClassLoader().getResourceAsStream(CRS_Helper.getCoreXMLResourcePath(currentVersion, XSL_NAME));
                if (xslInputStream == null) {
                    throw new Exception("xsl resource not found: " + CRS_Helper.getCoreXMLResourcePath(currentVersion, XSL_NAME));
                }
                source = new StreamSource(xslInputStream);

                XMLReader xmlReader = XMLReaderFactory.createXMLReader();
                // entities of the rules xml are resolved by this class
                xmlReader.setEntityResolver(this);
                // The XML is read through a SAX reader so that its DTD and entity references go
                // through resolveEntity while currentVersion still names the input's version.
                Source xmlSource = new SAXSource(xmlReader, new InputSource(new StringReader(rulesData.getConfigElement().value)));

                // use javax.xml-classes to transform rules-xml-file
                StreamResult result = new StreamResult(new ByteArrayOutputStream());
                Transformer trans = TransformerFactory.newInstance().newTransformer(source);
                // Stylesheet includes and document() calls reach resolve, which returns null and
                // so leaves resolution to the transformer itself.
                trans.setURIResolver(this);
                trans.transform(xmlSource, result);
                // The bytes are decoded with the crs.file.encoding system property, default UTF-8,
                // the same property CRS_RulesValidation.validateXML(String) uses to turn the
                // string back into bytes.
                byte[] resultBytes = ((ByteArrayOutputStream) result.getOutputStream()).toByteArray();

                // check transformation-result
                String content = new String(resultBytes, System.getProperties().getProperty("crs.file.encoding", "UTF-8"));
                String newVersion = CRS_Helper.parseRulesVersionFromXmlString(content);

                // only if "diagnostics"-property is enabled:
                if (((Boolean) Admin_MainWindow.getACInstance().getWorkspace().ph
                        .getProperty("CRS_Editor.CRS_RulesPanel.Display.Diagnostics", 0, null))
                                .booleanValue()) {
                    Globals.getTraceLog().println(4, "CRS_RulesUpgrade.upgradeRule() - " + "transformation result: " + content);
                }

                // Stops the loop from running forever, which would happen if a step yielded no
                // version or repeated its own input version.
                if (newVersion == null || newVersion.length() == 0) {
                    throw new Exception("can't read new version");
                } else if (newVersion.equals(currentVersion))
                    throw new Exception("canceling upgrade because of unexpected error: new version equals to old version");

                CRS_RulesValidation newValidation = new CRS_RulesValidation(newVersion);
                try {
                    newValidation.validateXML(content);
                } catch (SP_Exception spe) {
                    Globals.getTraceLog().println(1, "CRS_RulesUpgrade.upgradeRule() - " + "rules data " + rulesData.toSimpleString() + " can't be validated against xsd/dtd of new version " + newVersion);
                    throw spe;
                }

                // The rules data is overwritten only after the new XML passes validation. If a
                // later step fails, the object keeps the last validated intermediate version
                // rather than the original.
                currentVersion = newVersion;
                rulesData.getConfigElement().value = content;
                // The rule element is optional; when it is present, its CRS version is kept in
                // step with the config XML.
                if (rulesData.getRuleElement() != null) {
                    rulesData.getRuleElement().setCRSVersion(currentVersion);
                }

                Globals.getTraceLog().println(4, "CRS_RulesUpgrade.upgradeRule() - " + "upgraded " + rulesData.toSimpleString() + " successfully to new version " + currentVersion);

            } catch (TransformerException e) {
                Globals.getTraceLog().println(1, "CRS_RulesUpgrade.upgradeRule() - " + "an ERROR occured when upgrading rules data " + rulesData.toSimpleString() + " : " + e.getClass().getName(), e);
                // Only transformer failures are rewrapped here, and just their message is kept;
                // lookup, version and validation errors propagate as thrown.
                throw new Exception(e.getMessage());
            }
        }
        Globals.getTraceLog().println(4, "CRS_RulesUpgrade.upgradeRule() - " + "upgraded " + rulesData.toSimpleString() + " successfully to target version " + targetVersion);
        return true;
    }

    /**
     * this method is called by the javax.xml-classes to resolve URIs.
     */
    public Source resolve(String href, String base) throws TransformerException {
        // Logs the request and returns null, which under the JAXP contract tells the transformer
        // to resolve the href itself.
        Globals.getTraceLog().println(4, "CRS_RulesUpgrade.resolve() - " + "href=" + href + ", base=" + base);

        return null;
    }

    /**
     * this method is called by the xml reader to resolve entities.
     */
    public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
        // Passes currentVersion, so during a step entities resolve for the version being read, not
        // for the target version.
        return CRS_Helper.resolveEntity(publicId, systemId, this.currentVersion, CRS_RulesValidation.DTD_NAME);
    }

}
