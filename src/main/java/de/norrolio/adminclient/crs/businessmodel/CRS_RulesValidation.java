/*
 * Validates CRS rules XML against the XSD and DTD of one CRS version, as enabled by two workspace
 * settings. validateXML(byte[]) can first run a schema pass through validateAgainstSchema. It then
 * rewinds the same byte stream and runs a second SAX parse with DTD validation on or off. Both
 * passes report problems to this object's warning, error and fatalError callbacks, which fill the
 * warnings and exceptions lists. Errors lead to an SP_Exception whose key separates the schema
 * pass (ReadXml) from the later parse (ValidateXml).
 */
package de.norrolio.adminclient.crs.businessmodel;

import de.norrolio.signplus.client.businessModel.SB_Workspace;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.SP_Exception;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.jdom.input.SAXHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * The JDOM handler is used here only for its error-handler and entity-resolver callbacks; neither
 * reader gets it as a content handler.
 */
public class CRS_RulesValidation extends SAXHandler {
    public static final String DTD_NAME = "crs.dtd";

    public static final String SCHEMA_NAME = "crs.xsd";

    /**
     * Cleared at the start of each validateXML and validateAgainstSchema call, so an instance
     * holds only the latest results.
     */
    private List<SAXParseException> exceptions = null;

    /**
     * Warnings are logged but never make validation fail.
     */
    private List<SAXParseException> warnings = null;

    /**
     * Fixed for the object's life, so validating against another version needs a new instance.
     */
    private String crsVersion = null;

    public CRS_RulesValidation(String cRSVersion) {
        exceptions = new ArrayList<SAXParseException>();
        warnings = new ArrayList<SAXParseException>();

        this.crsVersion = cRSVersion;
        Globals.getTraceLog().println(4, "CRS_RulesValidation.init - using" + " crsVersion:" + crsVersion);
    }

    public void validateXML(String xmlContent) throws SP_Exception {
        try {
            // An unknown encoding name in crs.file.encoding ends as the ReadXml SP_Exception.
            byte[] bytes = xmlContent.getBytes(System.getProperties().getProperty("crs.file.encoding", "UTF-8"));

            validateXML(bytes);

        } catch (UnsupportedEncodingException e) {

            Globals.getTraceLog().println(1, "CRS_RulesValidation.validateXML() - " + "an ERROR occured: ", e);

            throw new SP_Exception(0, "SP_Exception.CRS.Error.ReadXml");
        }
    }

    /**
     * validates specified xml against the xml-schema (if property
     * ("CRS.ValidateAgainstSchema")) of the workspace is set and against the dtd
     * (if property ("CRS.ValidateAgainstDtd") of the workspace is set. Uses the
     * xsd and dtd which are corresponding to the version of the xml.
     */
    public void validateXML(byte[] xmlBytes) throws SP_Exception {
        exceptions.clear();
        warnings.clear();

        ByteArrayInputStream inputStream = new ByteArrayInputStream(xmlBytes);

        InputSource inputSource = new InputSource(inputStream);
        try {
            // Both settings default to true when the workspace has no value, so each check runs
            // unless it is switched off.
            Boolean validateAgainstSchema = (Boolean) SB_Workspace.getCurrentWorkspace().ph.getPropertyDef(
                    "CRS.ValidateAgainstSchema", 0, null, "settings", Boolean.TRUE);
            Boolean validateAgainstDtd = (Boolean) SB_Workspace.getCurrentWorkspace().ph.getPropertyDef(
                    "CRS.ValidateAgainstDtd", 0, null, "settings", Boolean.TRUE);
            if (validateAgainstSchema) {
                Globals.getTraceLog().println(4, "CRS_RulesValidation.validateXML() - " + "xml is validated against schema of version " + crsVersion);
                try {
                    // Both passes parse the same InputSource object; reset returns a
                    // ByteArrayInputStream to offset 0 because no mark was set, even when the
                    // schema pass throws.
                    validateAgainstSchema(inputSource);
                } finally {
                    // rewind the stream so the xml can be parsed again below
                    inputStream.reset();
                }
                for (int i = 0; i < exceptions.size(); i++) {
                    SAXParseException sAXExc = exceptions.get(i);
                    Globals.getTraceLog().println(1, "CRS_RulesValidation.validateXML() - " + "line:" + sAXExc.getLineNumber() + " : " + sAXExc.getMessage());
                }
                // Schema errors stop here with the ReadXml key. Warnings from the schema pass stay
                // in the list and are logged with those of the second parse, because that parse
                // does not clear the lists.
                if (exceptions.size() > 0) {
                    throw new SP_Exception(0, "SP_Exception.CRS.Error.ReadXml");
                }
            } else {
                Globals.getTraceLog().println(2, "CRS_RulesValidation.validateXML() - " + "xml is NOT validated against schema !");
            }

            // This parse runs even with DTD validation off, so malformed XML is still reported
            // through fatalError.
            XMLReader reader = XMLReaderFactory.createXMLReader();

            // register the validator for errors against schema:
            reader.setErrorHandler(this);

            reader.setEntityResolver(this);

            if (validateAgainstDtd) {
                // With this standard SAX feature the parser validates against the DTD the document
                // declares, which it fetches through resolveEntity.
                reader.setFeature("http://xml.org/sax/features/validation", true);
                Globals.getTraceLog().println(4, "CRS_RulesValidation.validateXML() - " + "xml is validated against dtd of version " + crsVersion);
            } else {
                Globals.getTraceLog().println(2, "CRS_RulesValidation.validateXML() - " + "xml is NOT validated against dtd !");
            }
            reader.parse(inputSource);

            for (int i = 0; i < warnings.size(); i++) {
                SAXParseException sAXExc = warnings.get(i);
                Globals.getTraceLog().println(2, "CRS_RulesValidation.validateXML() - ", sAXExc.getMessage());
            }
            for (int i = 0; i < exceptions.size(); i++) {
                SAXParseException sAXExc = exceptions.get(i);
                Globals.getTraceLog().println(1, "CRS_RulesValidation.validateXML() - ", sAXExc.getMessage());
            }
            if (exceptions.size() > 0) {
                throw new SP_Exception(0, "SP_Exception.CRS.Error.ValidateXml");
            }
        } catch (Exception e) {
            // SP_Exceptions raised above pass through unchanged; any other failure from either
            // pass, including schema compilation or parser errors, is logged and reported as
            // ValidateXml.
            if (e instanceof SP_Exception) {
                throw (SP_Exception) e;
            }
            Globals.getTraceLog().printStackTrace(1, "CRS_RulesValidation.validateXML()", e);
            throw new SP_Exception(0, "SP_Exception.CRS.Error.ValidateXml");
        }
    }

    /**
     * validates specified data against the schema of the crs version, collecting
     * problems in the warning and error methods.
     */
    public void validateAgainstSchema(InputSource inputSource) throws Exception {
        exceptions.clear();
        warnings.clear();

        // Looked up on the class path under the version-specific path built by CRS_Helper.
        URL schemaURL = getClass().getClassLoader().getResource(CRS_Helper.getCoreXMLResourcePath(crsVersion, SCHEMA_NAME));

        Globals.getTraceLog().println(4, "CRS_RulesValidation.validateAgainstSchema() - " + "using schema: " + schemaURL);

        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        // DTD validation is off in this pass, so only the compiled schema checks the document.
        parserFactory.setValidating(false);

        // Get the SchemaFactory
        String language = XMLConstants.W3C_XML_SCHEMA_NS_URI;
        SchemaFactory factory = SchemaFactory.newInstance(language);
        try {

            // Compile the schema.
            Schema schema = factory.newSchema(schemaURL);
            parserFactory.setSchema(schema);

        } catch (Exception e) {
            Globals.getTraceLog().println(1, "CRS_RulesValidation.validateAgainstSchema() - " + "an ERROR occured: " + e.getClass().getName() + ":" + e.getMessage());
            throw (e);
        }

        // The reader also gets the schema URL through an Apache Xerces property for no-namespace
        // documents; a parser that does not recognize that property name throws when it is set.
        SAXParser saxParser = parserFactory.newSAXParser();
        XMLReader reader = saxParser.getXMLReader();

        // Specify the schema to use
        reader.setProperty("http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation",
                schemaURL.toString());

        reader.setErrorHandler(this);
        reader.setEntityResolver(this);
        reader.parse(inputSource);
    }

    /**
     * warning and error only record the problem and return, so parsing goes on and later problems
     * are collected too.
     */
    public void warning(SAXParseException e) {
        warnings.add(e);
    }

    public void error(SAXParseException e) {
        exceptions.add(e);
    }

    /**
     * Counted like an ordinary error; whether parsing continues after a fatal error is up to the
     * parser.
     */
    public void fatalError(SAXParseException e) {
        exceptions.add(e);
    }

    public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
        return CRS_Helper.resolveEntity(publicId, systemId, this.crsVersion, DTD_NAME);
    }

    /**
     * Returns the live list, which the next validation call clears.
     */
    public List<SAXParseException> getSAXParseExceptions() {
        return exceptions;
    }

    public List<SAXParseException> getSAXParseWarnings() {
        return warnings;
    }

}
