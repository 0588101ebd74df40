/*
 * Reads a rule server configuration from an XML stream with a validating SAX parser and turns it
 * into queues, queue categories, indicator types with their operators, the input and output queue
 * numbers and the active address map name. readXML resets the collections, registers this object
 * as content, error and entity handler, and parses; the SAX callbacks then fill the fields as
 * elements arrive. Operators are gathered into a working list that is attached to its indicator
 * type when that element closes, so their order in the document matters. Results are read through
 * the getters once readXML returns without throwing.
 */
package de.norrolio.adminclient.crs.businessmodel;

import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.SP_Exception;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.input.SAXHandler;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * SAX parser for a rule server configuration,
 * validated against "crsConfig.dtd"
 */
public class CRS_XMLConfigReader extends SAXHandler
{
	/**
	 * Any external entity whose system id ends with this name is served from the classpath instead
	 * of its declared location.
	 */
	private static final String DTD_NAME="crsConfig.dtd";
	
	private static final String XML_NODE_CONFIGURATION = "Configuration";
	private static final String XML_NODE_ADDRESSMAP = "AddressMap";
	private static final String XML_NODE_INPUT_QUEUE = "InputQueue";
	private static final String XML_NODE_OUTPUT_QUEUE = "OutputQueue";
	private static final String XML_NODE_QUEUE = "Queue";
	private static final String XML_NODE_QUEUE_CATEGORY = "QueueCategory";
	private static final String XML_NODE_INDICATOR_TYPE = "IndicatorType";
	private static final String XML_NODE_OPERATOR = "Operator";

	private static final String XML_ATTR_NUMBER 	= "Number";
	private static final String XML_ATTR_ID 		= "Id";
	private static final String XML_ATTR_NAME 		= "Name";
	private static final String XML_ATTR_TYPE 		= "Type";
	private static final String XML_ATTR_COMMENT 	= "Comment";
	
	private static final String XML_ATTR_LABEL				= "Label";
	private static final String XML_ATTR_DISPLAYFIELD1 		= "UseDisplayField1";
	private static final String XML_ATTR_DISPLAYFIELD2 		= "UseDisplayField2";
	private static final String XML_ATTR_USE_RANGEMIN 		= "UseRangeMin";
	private static final String XML_ATTR_USE_RANGEMAX 		= "UseRangeMax";

	/**
	 * Holds the SAXParseExceptions passed to error and fatalError; a non-empty list makes readXML
	 * fail.
	 */
	private ArrayList exceptions = null; 
	private ArrayList warnings = null;
	
	private ArrayList queues = null;
	/**
	 * Maps each IndicatorType's Type attribute to its operators; a repeated type replaces the
	 * earlier list, as HashMap.put does.
	 */
	private Map<String, List<CRS_IndicatorTypeConfig>> indicatorTypes = null;
	/**
	 * Type of the IndicatorType element being parsed, set at its start tag and cleared at its end
	 * tag.
	 */
	private String type = null;
	/**
	 * Operators collected since the last IndicatorType end tag; that end tag hands the list over
	 * and starts a new one.
	 */
	private ArrayList operators = null;
	/**
	 * Stays -1 until an OutputQueue element is read; readXML does not reset it between calls.
	 */
	private int outputQueueNumber=-1;
	private int inputQueueNumber=-1;
	private ArrayList queueCategories = null;
	private String activeAddressMapFilename= null;
	private CRS_Workspace workspace = null; 
	
    CRS_ElementIdGenerator idGenerator = null;
	
	public CRS_XMLConfigReader(CRS_Workspace workspace, CRS_ElementIdGenerator idGenerator)
	{
    	this.workspace = workspace; 
	    this.idGenerator = idGenerator;
	}

	public ArrayList getQueues() {return queues;}
	public Map<String, List<CRS_IndicatorTypeConfig>> getIndicatorTypes() {return indicatorTypes;}
	public int getOutputQueueNumber() { return outputQueueNumber; }
	public int getInputQueueNumber() { return inputQueueNumber; }
	public ArrayList getQueueCategories() { return queueCategories; }
	public String getActiveAddressMapFilename( ) { return activeAddressMapFilename; }
	
	
	/**
	 * Callers must run this before using the getters, since the list and map getters return null
	 * until it has run once.
	 */
	public void readXML(InputStream is) throws SP_Exception
	{
		Globals.getTraceLog().println(4, "CRS_XMLConfigReader.readXML - reading configuration...");

		// Fresh collections on each call keep results of an earlier parse from mixing into this
		// one.
		this.exceptions = new ArrayList();
		this.warnings = new ArrayList();
		this.queues = new ArrayList();
		this.indicatorTypes = new HashMap();
		this.operators = new ArrayList();
		this.queueCategories = new ArrayList();
    	
		InputSource is2 = new InputSource (is);
		try
		{
			XMLReader parser = XMLReaderFactory.createXMLReader();
			parser.setContentHandler(this);
			parser.setErrorHandler(this);
			parser.setEntityResolver(this);
			// Turns on DTD validation, so structural mismatches reach error() and make the read
			// fail.
			parser.setFeature("http://xml.org/sax/features/validation", true);

			parser.parse(is2); 

			// Warnings are only logged at level 2 and never cause a failure.
			for (int i=0; i<warnings.size(); i++)
			{
				SAXParseException spe=(SAXParseException)warnings.get(i);
				Globals.getTraceLog().println(2, spe.getMessage());
			}

			for (int i=0; i<exceptions.size(); i++)
			{
				SAXParseException spe=(SAXParseException)exceptions.get(i);
				Globals.getTraceLog().println(1, spe.getMessage());
			}

			// check Exceptions
			if (exceptions.size() > 0)
				throw new SP_Exception(0, "SP_Exception.CRS.Error.ReadXml"); 
		}
		catch (Exception e)
		{
			// Any exception, including a SAXException raised by startElement for a bad attribute,
			// ends here and is reported under the same message key.
			Globals.getTraceLog().printStackTrace(e);
			throw new SP_Exception(0, "SP_Exception.CRS.Error.ReadXml");
		}
	}


	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException 
	{
		// Elements whose local name is empty are ignored in both start and end handlers.
		if (localName.length() == 0)
			return;

		try 
		{
			// Element names are compared ignoring case, so "queue" and "Queue" are handled the
			// same way.
			if 	(localName.equalsIgnoreCase(XML_NODE_CONFIGURATION))
			{
			}
			else if 	(localName.equalsIgnoreCase(XML_NODE_ADDRESSMAP))
			{
				this.activeAddressMapFilename = attrs.getValue(XML_ATTR_ID);
			}
			else if 	(localName.equalsIgnoreCase(XML_NODE_INPUT_QUEUE))
			{
				// A missing or non-numeric Number attribute throws NumberFormatException, which
				// the catch below turns into a SAXException.
				this.inputQueueNumber = Integer.valueOf(attrs.getValue(XML_ATTR_NUMBER)).intValue();
			}
			else if 	(localName.equalsIgnoreCase(XML_NODE_OUTPUT_QUEUE))
			{
				this.outputQueueNumber = Integer.valueOf(attrs.getValue(XML_ATTR_NUMBER)).intValue();
			}
			else if 	(localName.equalsIgnoreCase(XML_NODE_QUEUE))
			{
				int queueNumber = new Integer(attrs.getValue(XML_ATTR_NUMBER)).intValue();
				// Each queue number read is also passed to the workspace through a static call.
				CRS_Workspace.reportQueueNumber(queueNumber);
				CRS_Queue queue = new CRS_Queue(this.idGenerator, queueNumber, 
													attrs.getValue(XML_ATTR_NAME),
													attrs.getValue(XML_ATTR_TYPE),
													adjust(attrs.getValue(XML_ATTR_COMMENT)));	
				this.queues.add(queue);
			}
			else if 	(localName.equalsIgnoreCase(XML_NODE_QUEUE_CATEGORY))
			{
				CRS_QueueCategory queueCategory = new CRS_QueueCategory(attrs.getValue(XML_ATTR_ID),
																		attrs.getValue(XML_ATTR_TYPE),
																		attrs.getValue(XML_ATTR_NAME));
				this.queueCategories.add(queueCategory);
			}
			else if 	(localName.equalsIgnoreCase(XML_NODE_INDICATOR_TYPE))
			{
				this.type = attrs.getValue(XML_ATTR_TYPE);
			}
			else if 	(localName.equalsIgnoreCase(XML_NODE_OPERATOR))
			{
				// Boolean.valueOf yields false for a missing flag or any text other than "true" in
				// any case, so omitted flags are off.
				CRS_IndicatorTypeConfig operator = new CRS_IndicatorTypeConfig(attrs.getValue(XML_ATTR_LABEL),
																	Boolean.valueOf(attrs.getValue(XML_ATTR_DISPLAYFIELD1)).booleanValue(),
																	Boolean.valueOf(attrs.getValue(XML_ATTR_DISPLAYFIELD2)).booleanValue(),
																	Boolean.valueOf(attrs.getValue(XML_ATTR_USE_RANGEMIN)).booleanValue(),
																	Boolean.valueOf(attrs.getValue(XML_ATTR_USE_RANGEMAX)).booleanValue());
				this.operators.add(operator);
			}
		}
		catch (Exception e)
		{
			Globals.getTraceLog().println(1, "CRS_XMLConfigReader.startElement() - wrong attribute value in Tag:" + localName);
			throw new SAXException(e);	
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException 
	{
		if (localName.length() == 0)
			return;

		if 	(localName.equalsIgnoreCase(XML_NODE_CONFIGURATION))
		{
			
		}
		else if 	(localName.equalsIgnoreCase(XML_NODE_QUEUE))
		{
			
		}
		else if 	(localName.equalsIgnoreCase(XML_NODE_INDICATOR_TYPE))
		{
			// Example: IndicatorType Type="A" with two Operator children maps "A" to a list of
			// those two operators.
			this.indicatorTypes.put(type, this.operators);
			this.operators = new ArrayList();
			this.type = null;
		}
	}

	private String adjust(String value)
	{
		if (value == null)
			return "";
		
		return value;
	}
	
	public InputSource resolveEntity(java.lang.String publicId,
			 java.lang.String systemId) throws SAXException
	{
		InputSource is = null;

		// Only the expected DTD is loaded, from a resource path chosen by the workspace's rule
		// server version.
		if (systemId.endsWith(DTD_NAME))
		{
			InputStream ins = this.getClass().getClassLoader().getResourceAsStream(CRS_Helper.getCoreXMLResourcePath(workspace.getCRSVersion(), DTD_NAME));
			is = new InputSource(ins);
		}
		else
		{
			// any other external entity resolves to nothing
			is = new InputSource(new StringReader(""));
		}

		return is;
	}

	public void warning(SAXParseException exception)
	{
		warnings.add(exception);
	}

	public void error (SAXParseException exception)
	{
		exceptions.add(exception);
	}
	
	/**
	 * Fatal errors are collected like ordinary errors; the parse may still stop here and throw,
	 * which readXML's catch reports.
	 */
	public void fatalError(SAXParseException exception)
	{
		exceptions.add(exception);
	}
}
