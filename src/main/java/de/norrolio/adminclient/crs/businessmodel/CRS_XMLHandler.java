package de.norrolio.adminclient.crs.businessmodel;

import de.norrolio.adminclient.crs.gui.CRS_QueueSorter;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.adminclient.utils.AdminUtils;
import de.norrolio.signplus.client.businessModel.SB_Workspace;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.SP_Exception;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXHandler;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Reads a CRS rules XML file into the object model of CRS_RulesData via SAX callbacks, and writes
 * the model back out as XML with JDOM. One instance holds parse state in fields, so it must not
 * parse two documents at the same time.
 */
public class CRS_XMLHandler extends SAXHandler
{
	public enum XML_FORMAT { PRETTY, COMPACT };
	
	// tag constants
	private static final String XML_NODE_RULES                = "Rules";
	private static final String XML_NODE_BNO                  = "BNo";
	private static final String XML_NODE_RULETAB              = "RuleTab";
	private static final String XML_NODE_VARIABLE             = "Variable";	
	private static final String XML_NODE_QUEUE                = "Queue";
	private static final String XML_NODE_HLINK                = "HLink";
	private static final String XML_NODE_VLINK                = "VLink";
	private static final String XML_NODE_TARGET               = "Target";
	private static final String XML_NODE_COMPARE              = "Compare";
	private static final String XML_NODE_DECISION             = "Decision";
	private static final String XML_NODE_CONSTANT             = "Constant";
	private static final String XML_NODE_RESETPOINT           = "ResetPoint";
	private static final String XML_NODE_DONOTDELETE          = "DoNotDelete";
	private static final String XML_NODE_ROUTEFROM            = "RouteFrom";
	private static final String XML_NODE_INTERIMRESULT        = "InterimResult";
	private static final String XML_NODE_RULEBLOCK            = "RuleBlock";
	private static final String XML_NODE_RULEBLOCK_REF        = "RuleBlockReference";
	private static final String XML_NODE_REF_VLINK	          = "ReferenceVLink";
	
	// attribute constants
	private static final String XML_ATTR_VERSION              = "Version";
	private static final String XML_ATTR_TIMESTAMP            = "Timestamp";
	private static final String XML_ATTR_USER                 = "User";
	private static final String XML_ATTR_NUMBER               = "Number";
	private static final String XML_ATTR_NAME                 = "Name";
	private static final String XML_ATTR_TYPE                 = "Type";
	private static final String XML_ATTR_COMMENT              = "Comment";
	private static final String XML_ATTR_VARIABLE             = "Variable";
	private static final String XML_ATTR_RANGE_MIN            = "RangeMin";
	private static final String XML_ATTR_RANGE_MAX            = "RangeMax";
	private static final String XML_ATTR_SCORE                = "Score";
	private static final String XML_ATTR_WEIGHT               = "WeightFunction";
	private static final String XML_ATTR_QUEUE                = "Queue";
	private static final String XML_ATTR_RESULT               = "Result";
	private static final String XML_ATTR_PRIORITY             = "Priority";
	private static final String XML_ATTR_ID                   = "Id";
	private static final String XML_ATTR_DESCRIPTION          = "Description";
	private static final String XML_ATTR_DEFAULT              = "Default";
	private static final String XML_ATTR_EXPLICIT             = "Explicit";
	private static final String XML_ATTR_VALUE                = "Value";
	
	
	private ObjectStack stack = null;
	private CRS_Rule ruleElement = null;
	private List<CRS_RiskIndicator> riskIndicators = null;
	private List<CRS_InterimResultVariable> interimResults = null;
	private List<CRS_Constant> constants = null;
	private List<CRS_ResetPoint> resetPoints = null;
	private List<CRS_RuleBlock> ruleBlocks = null;
	private Map<String, List<CRS_Queue>> queueMap = null;
	private CRS_Workspace workspace = null;
	
	private CRS_QueueSorter queueSorter = null;
	private StringBuffer data = null;
	private CRS_RulesData rulesData = null;
	private CRS_RulesValidation rulesValidation = null;
	
	private XML_FORMAT xmlFormat = XML_FORMAT.PRETTY;


	public CRS_XMLHandler( CRS_Workspace _workspace )
	{
		this.workspace = _workspace;
		this.queueSorter = new CRS_QueueSorter();
		this.rulesValidation = new CRS_RulesValidation( this.workspace.getCRSVersion() );
		
		// format of XML file
		try
		{
			// The configured value is compared against enum ordinals, so PRETTY is 0 and COMPACT
			// is 1; reordering XML_FORMAT changes the meaning of existing configuration entries.
			int formatConfigurationValue = 
				( Integer )SB_Workspace.getCurrentWorkspace().ph.getPropertyDef( "CRS.XML.Format", 5, null, "settings", new Integer( XML_FORMAT.PRETTY.ordinal() ) );
			if( formatConfigurationValue == XML_FORMAT.PRETTY.ordinal() )
			{
				xmlFormat = XML_FORMAT.PRETTY;
			}
			else if( formatConfigurationValue == XML_FORMAT.COMPACT.ordinal() )
			{
				xmlFormat = XML_FORMAT.COMPACT;				
			}
			else
			{
				// Any value other than the two ordinals is routed into the same fallback as a
				// parse failure, so the format is never left unset.
				throw new NumberFormatException();
			}
		}
		catch( NumberFormatException e )
		{
			Globals.getTraceLog().println( 1, "CRS_XMLHandler.init() - invalid configuration entry CRS.XML.Format !" );
			xmlFormat = XML_FORMAT.PRETTY;
		}
		
		Globals.getTraceLog().println( 4, "CRS_XMLHandler.init() - using xmlFormat=" + xmlFormat );
	}	
	
	
	private CRS_Rule getRuleElement()
	{
		return this.ruleElement;
	}
	
	
	private List<CRS_RiskIndicator> getRiskIndicators()
	{
		return this.riskIndicators;
	}
	
	
	private List<CRS_InterimResultVariable> getInterimResults()
	{
		return this.interimResults;
	}
	
	
	private List<CRS_Constant> getConstants()
	{
		return this.constants;
	}
	
	
	private Map<String, List<CRS_Queue>> getQueues()
	{
		return this.queueMap;
	}
	
	
	private List<CRS_ResetPoint> getResetPoints()
	{
		return this.resetPoints;
	}
	
	
	private List<CRS_RuleBlock> getRuleBlocks()
	{
		return this.ruleBlocks;
	}
	
	
	/**
	 * Parses the stream twice when schema validation is on: once for the schema check, then again
	 * with this handler as content handler. The stream therefore has to support reset(); otherwise
	 * the second parse starts at the end of the data. The stream is always closed on exit.
	 */
	public void readXML( InputStream _xmlData, CRS_RulesData _rulesData ) throws SP_Exception
	{
		// clear validation errors and warnings
		this.rulesValidation.getSAXParseExceptions().clear();
		this.rulesValidation.getSAXParseWarnings().clear();
		
		// init class variables
		this.ruleElement      = null;
		this.riskIndicators   = new ArrayList<CRS_RiskIndicator>();
		this.interimResults   = new ArrayList<CRS_InterimResultVariable>();
		this.constants        = new ArrayList<CRS_Constant>();
		this.queueMap         = new HashMap<String, List<CRS_Queue>>();
		this.resetPoints      = new ArrayList<CRS_ResetPoint>();
		this.ruleBlocks       = new ArrayList<CRS_RuleBlock>();
		// A fresh buffer is needed because characters() appends to it before any <DoNotDelete> or
		// <RouteFrom> has reset it.
		this.data             = new StringBuffer();
		this.rulesData        = _rulesData;
		
		InputSource inputSource = new InputSource( _xmlData );
		
		try
		{
			boolean validateAgainstSchema = ( Boolean ) SB_Workspace.getCurrentWorkspace().ph.getPropertyDef( 
					"CRS.ValidateAgainstSchema", 0, null, "settings", Boolean.TRUE );
			boolean validateAgainstDtd = ( Boolean ) SB_Workspace.getCurrentWorkspace().ph.getPropertyDef( 
					"CRS.ValidateAgainstDtd", 0, null, "settings", Boolean.TRUE );
			
			if( validateAgainstSchema )
			{
				Globals.getTraceLog().println( 4, "CRS_XMLHandler.readXML() - xml is validated against schema" );
				try
				{
					this.rulesValidation.validateAgainstSchema( inputSource );
				}
				finally
				{
					// Rewinds the stream for the second parse below; an IOException here is
					// ignored, so a stream without reset support silently leads to a failing
					// second parse.
					try { _xmlData.reset(); } catch( IOException ioe ) {};
				}
				List saxParseExceptions = this.rulesValidation.getSAXParseExceptions();
				List saxParseWarnings = this.rulesValidation.getSAXParseWarnings();
				for( int i = 0; i < saxParseExceptions.size(); i++ )
				{
					SAXParseException ex = ( SAXParseException )saxParseExceptions.get( i );
					Globals.getTraceLog().println( 1, "CRS_XMLHandler.readXML() - line:" + ex.getLineNumber() + " : " + ex.getMessage() );
				}

				// Schema errors stop the read before the content is parsed into objects; warnings
				// are only collected, not logged, in this branch.
				if( saxParseExceptions.size() > 0 )
				{
					throw new SP_Exception( 0, "SP_Exception.CRS.Error.ReadXml" );
				}
			}
			else
			{
				Globals.getTraceLog().println( 2, "CRS_XMLHandler.readXML() - xml is NOT validated against schema !" );
			}
			// The default instance for an <code>XMLReader</code>.
			XMLReader parser = XMLReaderFactory.createXMLReader();
			
			parser.setContentHandler( this );
			// validation errors and warnings are collected by rulesValidation
			parser.setErrorHandler( this.rulesValidation );
			// entities are resolved by rulesValidation
			parser.setEntityResolver( this.rulesValidation );
			
			if( validateAgainstDtd )
			{
				parser.setFeature( "http://xml.org/sax/features/validation", true );
				Globals.getTraceLog().println( 4, "CRS_XMLHandler.readXML() - xml is validated against dtd" );
			}
			else
			{
				Globals.getTraceLog().println( 2, "CRS_XMLHandler.readXML() - xml is NOT validated against dtd !" );
			}
			
			Globals.getTraceLog().println( 4, "CRS_XMLHandler.readXML() - parsing XML data..." );
			
			parser.parse( inputSource );
			
			Globals.getTraceLog().println( 4, "CRS_XMLHandler.readXML() - parsing XML data finished" );
			
			List saxParseWarnings = this.rulesValidation.getSAXParseWarnings();
			List saxParseExceptions = this.rulesValidation.getSAXParseExceptions();
			
			// print warnings
			for( int i = 0; i < saxParseWarnings.size(); i++ )
			{
				SAXParseException ex = ( SAXParseException )saxParseWarnings.get( i );
				Globals.getTraceLog().println( 2, "CRS_XMLHandler.readXML() - " + ex.getMessage() );
			}
			
			// print exceptions
			for( int i = 0; i < saxParseExceptions.size(); i++ )
			{
				SAXParseException ex = ( SAXParseException )saxParseExceptions.get( i );
				Globals.getTraceLog().println( 1, "CRS_XMLHandler.readXML() - " + ex.getMessage() );
			}
			
			// Any collected error makes the whole read fail, even though the handler has already
			// built objects; rulesData is then left untouched because the setters below are not
			// reached.
			if( saxParseExceptions.size() > 0 )
			{
				throw new SP_Exception( 0, "SP_Exception.CRS.Error.ReadXml" );
			}			
			
			// set fields of rulesData
			_rulesData.setRuleElement( getRuleElement() );
			 _rulesData.setQueues( getQueues() );
			_rulesData.setTmpXmlRiskIndicators( getRiskIndicators() );
			_rulesData.setConstants( getConstants() );
			_rulesData.setResetPoints( getResetPoints() );
			_rulesData.setInterimResultVariables( getInterimResults() );
			_rulesData.setRuleBlocks( getRuleBlocks() );

			// Checked after rulesData has been filled, so on this exception rulesData already
			// holds the parsed content.
			if ( !Admin_MainWindow.getACInstance().getCRSEditor().isRuleBlocksEnabled() && !rulesData.getRuleBlocks().isEmpty() )
				throw new Exception("RuleBlocks are currently not supported!");
		}
		catch( Exception ex )
		{
			// The stream has usually been read to the end by now, so this dump may show nothing or
			// only the rest of the data.
			if( ( Boolean )Admin_MainWindow.getACInstance().getWorkspace().ph.getProperty( "CRS_Editor.CRS_RulesPanel.Display.Diagnostics", 0, null ) )
			{
				byte[] rawXmlData = AdminUtils.getByteArrayFromInputStream( _xmlData );
				Globals.getTraceLog().println( 4, "CRS_XMLHandler.readXML() - Invalid content of loaded graph: " + new String( rawXmlData ) );
			}
			// SP_Exception is passed through unchanged; every other exception, including
			// SAXException from the handler, becomes a generic read error.
			if( ex instanceof SP_Exception )
			{
				throw ( SP_Exception )ex;
			}
			else
			{
				Globals.getTraceLog().println( 1, "CRS_XMLHandler.readXML()", ex );
				if( ( Boolean )Admin_MainWindow.getACInstance().getWorkspace().ph.getProperty( "CRS_Editor.CRS_RulesPanel.Display.Diagnostics", 0, null ) )
				{
					Globals.getTraceLog().printStackTrace( 1, "CRS_XMLHandler.readXML() : ", ex );
				}
				throw new SP_Exception( 0, "SP_Exception.CRS.Error.ReadXml" );
			}
		}
		finally
		{
			try { _xmlData.close(); } catch( IOException unused ) {};
		}
	}
	
	
	/**
	 * Builds the object tree while the document is parsed. Elements that own children are pushed
	 * on the stack, and each child takes stack.peek() as its parent, so the push here and the pop
	 * in endElement must stay paired per tag. Any exception is wrapped as SAXException so the
	 * parser stops.
	 */
	@Override
	public void startElement( String _uri, String _localName, String _qName, Attributes _attributes ) throws SAXException
	{
		// An empty local name means the reader was not namespace aware; such events are skipped
		// entirely, in endElement as well, which keeps pushes and pops balanced.
		if( _localName.length() == 0 )
		{   // no namespace, return
			return;
		}
		
		CRS_Link lastLink = null;
		
		try
		{
			// <Rules>
			if( _localName.equalsIgnoreCase( XML_NODE_RULES ) )
			{
				Globals.getTraceLog().println( 8, "CRS_XMLHandler.startElement - tag " + _localName + ": version=" + _attributes.getValue( XML_ATTR_VERSION ) + ", ruleId=" + _attributes.getValue( XML_ATTR_NAME ) );
				// create stack object
				this.stack = new ObjectStack();
				// create Rule element
				this.ruleElement = new CRS_Rule( this.rulesData.getElementIdGenerator(),
						_attributes.getValue( XML_ATTR_VERSION ), Timestamp.valueOf( _attributes.getValue( XML_ATTR_TIMESTAMP ) ), _attributes.getValue( XML_ATTR_USER ),
						_attributes.getValue( XML_ATTR_COMMENT ), _attributes.getValue( XML_ATTR_NAME ) );
				// push Rule element on the stack
				this.stack.put( this.ruleElement );
			}
			
			// <BNo>
			else if( _localName.equalsIgnoreCase( XML_NODE_BNO ) )
			{
				// push BNo on the stack
				this.stack.put( _attributes.getValue( XML_ATTR_NUMBER ) );
			}
			
			// <Queue> always child of BNo
			else if( _localName.equalsIgnoreCase( XML_NODE_QUEUE ) )
			{
				// The Number attribute is required; null or non-numeric input throws
				// NumberFormatException.
				int intQueueNumber = new Integer( _attributes.getValue( XML_ATTR_NUMBER ) ).intValue();
				
				// update max queue number, which is used to add new queues
				CRS_Workspace.reportQueueNumber( intQueueNumber );
				
				// create queue element
				CRS_Queue queueElement = new CRS_Queue( this.rulesData.getElementIdGenerator(), intQueueNumber, 
						_attributes.getValue( XML_ATTR_NAME ), _attributes.getValue( XML_ATTR_TYPE ), adjust( _attributes.getValue( XML_ATTR_COMMENT ) ) );
				
				// add queue to queue map
				List qList = this.queueMap.get( this.stack.peek() );
				if( qList == null )
				{
					qList = new ArrayList();
					qList.add( queueElement );
					this.queueMap.put( ( String )this.stack.peek(), qList );
				}
				else
				{
					qList.add( queueElement );
				}
			}
			
			// <RuleTab>
			else if( _localName.equalsIgnoreCase( XML_NODE_RULETAB ) )
			{
				// ignored, NOT on stack
			}
			
			// <HLink> always parent of a HLink (identified by isAndPath) or the children of <RuleTab>
			else if( _localName.equalsIgnoreCase( XML_NODE_HLINK ) )
			{
				// create HLink element
				lastLink = new CRS_Link( this.rulesData.getElementIdGenerator(), true );
				// add link to his parent element... might be a Condition or a Decision
				lastLink.setParent( ( CRS_GraphElement )this.stack.peek() );
				// push link on the stack
				this.stack.put( lastLink );
			}
			
			// <VLink> always parent of a VLink (identified by !isAndPath) or a Decision or Target 
			else if( _localName.equalsIgnoreCase( XML_NODE_VLINK ) )
			{
				// create VLink element
				lastLink = new CRS_Link( this.rulesData.getElementIdGenerator(), false );
				// add link to his parent element... might be a Decision or Target
				lastLink.setParent( ( CRS_GraphElement )this.stack.peek() );
				// push link on the stack
				this.stack.put( lastLink );
			}
			
			// <Compare> always child of a Link
			else if( _localName.equalsIgnoreCase( XML_NODE_COMPARE ) )
			{
				// get parent element... might be a Link
				CRS_GraphElement parentElement = ( CRS_GraphElement )this.stack.peek();
				// A condition inherits the path kind of its parent: under an HLink it is on an AND
				// path, under a VLink it is not.
				boolean isAndPath = parentElement.isAndPath(); 
				
				CRS_Condition conditionElement = new CRS_Condition( this.rulesData.getElementIdGenerator(), getIntValue( _attributes.getValue( XML_ATTR_VARIABLE ) ),
						_attributes.getValue( XML_ATTR_RANGE_MIN ), _attributes.getValue( XML_ATTR_RANGE_MAX ), isAndPath );
				// "explicit" is optional, use either this string, if set, or retain default value
				String strExplicit = _attributes.getValue( XML_ATTR_EXPLICIT );
				// Explicit is set only when present, so an absent attribute keeps whatever default
				// CRS_Condition uses.
				if( strExplicit != null )
				{
					conditionElement.setExplicit( Boolean.valueOf( strExplicit ) );
				}
				
				// add condition to his parent Link
				conditionElement.setParent( parentElement );
				
				// push Condition on the stack
				this.stack.put( conditionElement );
			}
			
			// <Decision> always child of a Link (identified by isAndPath)
			else if( _localName.equalsIgnoreCase( XML_NODE_DECISION ) )
			{
				// get parent element... might be a Link
				CRS_GraphElement parentElement = ( CRS_GraphElement )this.stack.peek();
				boolean isAndPath = parentElement.isAndPath(); 
				
				CRS_Decision decisionElement = new CRS_Decision( this.rulesData.getElementIdGenerator(),
						_attributes.getValue( XML_ATTR_NAME ), new Integer( _attributes.getValue( XML_ATTR_SCORE ) ), _attributes.getValue( XML_ATTR_WEIGHT ), isAndPath );
				decisionElement.setComment( _attributes.getValue( XML_ATTR_COMMENT ) );
				
				// add decision to his parent Link
				decisionElement.setParent( parentElement );
				
				// update max decision ID number, which is used to add new decisions
				CRS_Workspace.reportDecisionIdNumber( _attributes.getValue( XML_ATTR_NAME ) );
				
				// push Decision on the stack
				this.stack.put( decisionElement );
			}
			
			// <RuleBlockReference> always child of a VLink
			else if( _localName.equalsIgnoreCase( XML_NODE_RULEBLOCK_REF ) )
			{
				// get parent element... must be a VLink, we don't check for it, since XML
				// must have previously been validated
				CRS_Link parentElement = ( CRS_Link )this.stack.peek();
				boolean isAndPath = parentElement.isAndPath(); 
				
				CRS_RuleBlockReference ruleBlockReference = new CRS_RuleBlockReference( this.rulesData.getElementIdGenerator(),
						_attributes.getValue( XML_ATTR_NAME ), isAndPath );
				// References are read back collapsed.
				ruleBlockReference.setExpanded( false );
				
				// add RuleBlockReference to its parent link
				ruleBlockReference.setParent( parentElement );
				
				// push RuleBlockReference on the stack
				this.stack.put( ruleBlockReference );
			}
			
			// <Target>, always the last child of Decision
			else if( _localName.equalsIgnoreCase( XML_NODE_TARGET ) )
			{
				// get parent element... must be an Decision, we don't check for it, since XML
				// must have been previously checked for valid semantic
				CRS_GraphElement parentElement = ( CRS_GraphElement )this.stack.peek();

				// Result and Priority are optional; getIntValue returns -1 when they are absent,
				// and buildTargetTag omits them again for -1, so the value survives a read/write
				// round trip.
				int intResultCode = getIntValue( _attributes.getValue( XML_ATTR_RESULT ) );
				int intPriority = getIntValue( _attributes.getValue( XML_ATTR_PRIORITY ) );
				
				CRS_Result resultElement = new CRS_Result( this.rulesData.getElementIdGenerator(),
						new Integer( _attributes.getValue( XML_ATTR_QUEUE ) ).intValue(), _attributes.getValue( XML_ATTR_TYPE ),
						intResultCode, intPriority, _attributes.getValue( XML_ATTR_COMMENT ) );

				// add Target as child to its parent Decision
				resultElement.setParent( parentElement );
			}
			
			// <InterimResult>
			else if( _localName.equalsIgnoreCase( XML_NODE_INTERIMRESULT ) )
			{
				// get parent element... must be an Decision, we don't check for it, since XML
				// must have previously been validated
				CRS_Decision parentElement = ( CRS_Decision )this.stack.peek();

				// create interim result and add it to current parent object
				CRS_InterimResult interimResult = new CRS_InterimResult( this.rulesData.getElementIdGenerator() );
				interimResult.setVariableId( getIntValue( _attributes.getValue( XML_ATTR_VARIABLE ) ) );
				interimResult.setValue( _attributes.getValue( XML_ATTR_VALUE ) );
				interimResult.setComment( _attributes.getValue( XML_ATTR_COMMENT ) );
				parentElement.addInterimResult( interimResult );
			}
			
			// <Variable>
			else if( _localName.equalsIgnoreCase( XML_NODE_VARIABLE ) )
			{
				// get Variable ID
				int intVariableId = new Integer( _attributes.getValue( XML_ATTR_ID ) ).intValue();
				CRS_Variable.SUBTYPE variableSubType = CRS_Variable.getSubtypeByVariableId( intVariableId );
				// Variables of any other subtype are ignored without an error.
				if( variableSubType == CRS_Variable.SUBTYPE.RISK_INDICATOR )
				{
					CRS_RiskIndicator riskIndicator = new CRS_RiskIndicator( this.rulesData.getElementIdGenerator(), 
							intVariableId, _attributes.getValue( XML_ATTR_NAME ) );
					riskIndicator.setXmlType( _attributes.getValue( XML_ATTR_TYPE ) );
					riskIndicator.setSelected( true );
					
					// add elo to list of element objects
					this.riskIndicators.add( riskIndicator );
				}
				else if( variableSubType == CRS_Variable.SUBTYPE.INTERIM_RESULT )
				{
					CRS_InterimResultVariable interimResultVariable = new CRS_InterimResultVariable( this.rulesData.getElementIdGenerator(),
							new Integer( _attributes.getValue( XML_ATTR_ID ) ).intValue(), _attributes.getValue( XML_ATTR_NAME ) );
					interimResultVariable.setXmlType( _attributes.getValue( XML_ATTR_TYPE ) );
					
					// add elo to list of element objects
					this.interimResults.add( interimResultVariable );
				}
			}
			
			// <Constant>
			else if( _localName.equalsIgnoreCase( XML_NODE_CONSTANT ) )
			{
				// create constant and add it to list of element objects
				this.constants.add( new CRS_Constant( this.rulesData.getElementIdGenerator(), 
						_attributes.getValue( XML_ATTR_NAME ), _attributes.getValue( XML_ATTR_DESCRIPTION ), _attributes.getValue( XML_ATTR_DEFAULT ) ) );
			}
			
			// <ResetPoint>
			else if( _localName.equalsIgnoreCase( XML_NODE_RESETPOINT ) )
			{
				// The reset point is added to resetPoints only in endElement, after its
				// <DoNotDelete> and <RouteFrom> children have filled it.
				CRS_ResetPoint resetPoint = new CRS_ResetPoint( this.rulesData.getElementIdGenerator(), 
						_attributes.getValue( XML_ATTR_NAME ) );
				// push current reset point on stack, so we have access to it while parsing 
				// <DoNotDelete> and <RouteFrom> tags ...
				this.stack.put( resetPoint );
			}
			
			// <DoNotDelete>
			else if( _localName.equalsIgnoreCase( XML_NODE_DONOTDELETE ) )
			{
				// temporarily store queue number in data buffer
				initDataBuffer();
			}
			
			// <RouteFrom>
			else if( _localName.equalsIgnoreCase( XML_NODE_ROUTEFROM ) )
			{
				// temporarily store queue number in data buffer
				initDataBuffer();
			}
			
			// <RuleBlock>
			else if( _localName.equalsIgnoreCase( XML_NODE_RULEBLOCK ) )
			{
				CRS_RuleBlock ruleBlock = new CRS_RuleBlock( this.rulesData.getElementIdGenerator(),
						true, _attributes.getValue( XML_ATTR_NAME ) );
				ruleBlock.setComment( _attributes.getValue( XML_ATTR_COMMENT ) );
				this.ruleBlocks.add( ruleBlock );
				this.stack.put( ruleBlock );
			}
			
			// <ReferenceVLink>
			else if( _localName.equalsIgnoreCase( XML_NODE_REF_VLINK ) )
			{
			}
		
		}
		catch( Exception ex )
		{
			Globals.getTraceLog().println( 1, "CRS_XMLHandler.startElement() - an ERROR occured when processing Tag " +
					_localName + ": " + ex.getClass().getSimpleName() + ", " + ex.getMessage() );
			// we do NOT know the original line and column number here ... we only use the 
			// inner exception to report it upwards
			throw new SAXException( ex );
		}
	}
	
	
	/**
	 * Parses an optional integer attribute; null gives -1, a non-numeric value throws
	 * NumberFormatException. Example: "7" gives 7, null gives -1.
	 */
	private int getIntValue( String _value )
	{
		int result = -1;
		if( _value != null )
		{
			result = new Integer( _value ).intValue();
		}
		return result;
	}
	
	
	/**
	 * Pops what startElement pushed for the same tag. Tags without a push (Queue, RuleTab, Target,
	 * InterimResult, Variable, Constant, DoNotDelete, RouteFrom, ReferenceVLink) must not pop, or
	 * the parent of following elements would be wrong.
	 */
	@Override
	public void endElement( String _uri, String _localName, String _qName ) throws SAXException
	{
		if( _localName.length() == 0 )
		{   // no namespace, return
			return;
		}
		
		try
		{
			// ends document
			if( _localName.equalsIgnoreCase( XML_NODE_RULES ) )
			{
				this.stack.get();
			}
			
			// pop BNo
			else if( _localName.equalsIgnoreCase( XML_NODE_BNO ) )
			{
				this.stack.get();
			}
			
			// Queue
			else if( _localName.equalsIgnoreCase( XML_NODE_QUEUE ) )
			{
			}
			
			// RuleTab, children are already added as children of <Rule>
			else if( _localName.equalsIgnoreCase( XML_NODE_RULETAB ) )
			{
			}
			
			// ends a Link
			else if( _localName.equalsIgnoreCase( XML_NODE_HLINK ) )
			{
				this.stack.get();
			}
			
			// ends a Link
			else if( _localName.equalsIgnoreCase( XML_NODE_VLINK ) )
			{
				this.stack.get();
			}
			
			// pops Condition object from stack
			else if( _localName.equalsIgnoreCase( XML_NODE_COMPARE ) )
			{
				this.stack.get();
			}
			
			// pops Decision object from stack
			else if( _localName.equalsIgnoreCase( XML_NODE_DECISION ) )
			{
				this.stack.get();
			}
			
			// pops RuleBlockReference object from stack
			else if( _localName.equalsIgnoreCase( XML_NODE_RULEBLOCK_REF ) )
			{
				this.stack.get();
			}
			
			// Target already added to parent
			else if( _localName.equalsIgnoreCase( XML_NODE_TARGET ) )
			{
			}
			
			// InterimResult already added to parent
			else if( _localName.equalsIgnoreCase( XML_NODE_INTERIMRESULT ) )
			{
			}
			
			// doNotDeleteList and routeFrom were already added to the ResetPoint;
			// we just get the reset point from stack and add it to the list
			else if( _localName.equalsIgnoreCase( XML_NODE_RESETPOINT ) )
			{
				this.resetPoints.add( ( CRS_ResetPoint )this.stack.get() );
			}
			
			// RuleBlock already added to list
			else if( _localName.equalsIgnoreCase( XML_NODE_RULEBLOCK ) )
			{
				this.stack.get();
			}
			
			// doNotDelete element must be added to ResetPoint
			else if( _localName.equalsIgnoreCase( XML_NODE_DONOTDELETE ) )
			{
				// The reset point stays on the stack here; it is only popped at </ResetPoint>.
				CRS_ResetPoint resetPoint = ( CRS_ResetPoint )this.stack.peek();
				// queue id of doNotDelete element is stored currently in data buffer
				// and is added to list of doNotDelete items of resetPoint               
				String strQueueNumber = this.data.toString();
				// Only queues under BNo "999" are searched; a number not found there fails the
				// whole parse. An empty or non-numeric buffer throws NumberFormatException.
				CRS_Queue doNotDeleteQueue = CRS_Helper.getQueueByNumber( new Integer( strQueueNumber ), this.queueMap.get( "999" ) );
				if( doNotDeleteQueue != null )
				{
					resetPoint.addDoNotDeleteItem( doNotDeleteQueue );
				}
				else
				{
					Globals.getTraceLog().println( 1, "CRS_XMLHandler.endElement() - doNotDelete queue with queueId=" + strQueueNumber + " not found in list of queues !" );
					throw new SAXException();
				}
			}
			
			// routeFrom element must be added to ResetPoint
			else if( _localName.equalsIgnoreCase( XML_NODE_ROUTEFROM ) )
			{
				CRS_ResetPoint resetPoint = ( CRS_ResetPoint )this.stack.peek();
				// queue id of routeFrom element is stored currently in data buffer
				// and is set as route from queue of resetPoint               
				String strQueueNumber = this.data.toString();
				// Same lookup as for DoNotDelete: only queues under BNo "999", and a missing queue
				// aborts the parse.
				CRS_Queue routeFromQueue = CRS_Helper.getQueueByNumber( new Integer( strQueueNumber ), this.queueMap.get( "999" ) );
				if( routeFromQueue != null )
				{
					resetPoint.setRouteFrom( routeFromQueue );
				}
				else
				{
					Globals.getTraceLog().println( 1, "CRS_XMLHandler.endElement() - routeFrom queue with queueId=" + strQueueNumber + " not found in list of queues !" );
					throw new SAXException();
				}
			}
		
		}
		catch( Exception ex )
		{
			Globals.getTraceLog().println( 1, "CRS_XMLHandler.endElement() - wrong (attribute) value in Tag:" + _localName );
			// logical error in XML file, as explained above we throw a SAXException
			throw new SAXException( ex );
		}
	}
	
	
	// START OF XML CREATION 
	private void buildXMLTree( CRS_GraphElement _element, Element _parentElement )
	{
		Element domElement = null;
		
		// create specific DOM Element for _element object
		if( _element instanceof CRS_Link )
		{
			domElement = buildLinkTag( ( CRS_Link )_element );
		}
		else if( _element instanceof CRS_Condition )
		{
			domElement = buildCompareTag( ( CRS_Condition )_element );
		}
		else if( _element instanceof CRS_Decision )
		{
			domElement = buildDecisionTag( ( CRS_Decision )_element );
		}
		else if( _element instanceof CRS_RuleBlockReference )
		{
			domElement = buildRuleBlockReferenceTag( ( CRS_RuleBlockReference )_element );
		}
		else if( _element instanceof CRS_Result )
		{
			domElement = buildTargetTag( ( CRS_Result )_element );
		}
		else if( _element instanceof CRS_ReferenceVLink )
		{
			domElement = buildReferenceVLinkTag( ( CRS_ReferenceVLink )_element );
		}
		
		// add specific element to parent
		_parentElement.addContent( domElement );
		
		// recursively create XML tree ....
		List children = _element.getChildren();
		for( int i = 0; i < children.size(); i++ )
		{
			buildXMLTree( ( CRS_GraphElement )children.get( i ), domElement );
		}
	}
	
	
	private Element buildLinkTag( CRS_Link _link )
	{
		if( _link.isAndPath() )
		{
			return new Element( XML_NODE_HLINK );
		}
		else
		{
			return new Element( XML_NODE_VLINK );
		}
	}
	
	
	private Element buildCompareTag( CRS_Condition _condition )
	{
		Element compareElement = new Element( XML_NODE_COMPARE );
		if( _condition.getVariable() != null )
		{
			compareElement.setAttribute( XML_ATTR_VARIABLE, String.valueOf( _condition.getVariable().getVariableId() ) );
		}
		else
		{
			// A condition without a variable is written with Integer.MIN_VALUE as its id.
			compareElement.setAttribute( XML_ATTR_VARIABLE, String.valueOf( Integer.MIN_VALUE ) );
		}
		compareElement.setAttribute( XML_ATTR_RANGE_MIN, String.valueOf( _condition.getRangeMin() ) );
		compareElement.setAttribute( XML_ATTR_RANGE_MAX, String.valueOf( _condition.getRangeMax() ) );
		compareElement.setAttribute( XML_ATTR_EXPLICIT, String.valueOf( _condition.isExplicit() ) );
		
		return compareElement;
	}
	
	
	private Element buildDecisionTag( CRS_Decision _decision )
	{
		Element decisionElement = new Element( XML_NODE_DECISION );
		decisionElement.setAttribute( XML_ATTR_NAME, adjust( _decision.getDecisionId() ) );
		decisionElement.setAttribute( XML_ATTR_SCORE, String.valueOf( _decision.getScore() ) );
		decisionElement.setAttribute( XML_ATTR_WEIGHT, adjust( _decision.getWeightFunction() ) );
		decisionElement.setAttribute( XML_ATTR_COMMENT, adjust( _decision.getComment() ) );
		// add interim result tags to decision tag
		List interimResults = _decision.getInterimResults();
		Iterator resultIterator = interimResults.iterator();
		while( resultIterator.hasNext() )
		{
			CRS_InterimResult interimResult = ( CRS_InterimResult )resultIterator.next();
			decisionElement.addContent( buildInterimResultTag( interimResult ) );
		}
		
		return decisionElement;
	}
	
	
	private Element buildRuleBlockReferenceTag( CRS_RuleBlockReference _ruleBlockReferenceElement )
	{
		Element ruleBlockReferenceElement = new Element( XML_NODE_RULEBLOCK_REF );
		ruleBlockReferenceElement.setAttribute( XML_ATTR_NAME, adjust( _ruleBlockReferenceElement.getName() ) );
		return ruleBlockReferenceElement;
	}
	
	
	private Element buildInterimResultTag( CRS_InterimResult _interimResult )
	{
		Element interimResultElement = new Element( XML_NODE_INTERIMRESULT );
		interimResultElement.setAttribute( XML_ATTR_VARIABLE, String.valueOf( _interimResult.getVariable().getVariableId() ) );
		interimResultElement.setAttribute( XML_ATTR_VALUE, adjust( _interimResult.getValue() ) );
		interimResultElement.setAttribute( XML_ATTR_COMMENT, adjust( _interimResult.getComment() ) );

		return interimResultElement;
	}
	
	
	private Element buildTargetTag( CRS_Result _result )
	{
		Element targetElement = new Element( XML_NODE_TARGET );
		targetElement.setAttribute( XML_ATTR_TYPE, adjust( _result.getType() ) );
		targetElement.setAttribute( XML_ATTR_QUEUE, String.valueOf( _result.getQueueNumber() ) );
		
		// -1 marks an absent value, matching the default getIntValue gives when reading.
		if( _result.getResultCode() != -1 )
		{
			targetElement.setAttribute( XML_ATTR_RESULT, String.valueOf( _result.getResultCode() ) );
		}
		if( _result.getPriority() != -1 )
		{
			targetElement.setAttribute( XML_ATTR_PRIORITY, String.valueOf( _result.getPriority() ) );
		}
		targetElement.setAttribute( XML_ATTR_COMMENT, adjust( _result.getComment() ) );

		return targetElement;
	}
	
	
	private Element buildRulesTag( CRS_Rule _rule )
	{
		Element rulesElement = new Element( XML_NODE_RULES );
		
		rulesElement.setAttribute( XML_ATTR_VERSION, adjust( _rule.getCRSVersion() ) );
		rulesElement.setAttribute( XML_ATTR_TIMESTAMP, _rule.getTimestamp().toString() );
		rulesElement.setAttribute( XML_ATTR_USER, adjust( _rule.getUser() ) );
		rulesElement.setAttribute( XML_ATTR_COMMENT, adjust( _rule.getComment() ) );
		rulesElement.setAttribute( XML_ATTR_NAME, adjust( _rule.getRuleId() ) );

		return rulesElement;
	}
	
	
	private Element buildReferenceVLinkTag( CRS_ReferenceVLink _referenceVLink )
	{
		return new Element( XML_NODE_REF_VLINK );
	}


	/**
	 * Writes the whole model as a <Rules> document to _os. The document is first written to memory
	 * and validated; _os is written only when validation passes, so invalid data never reaches the
	 * stream.
	 */
	public void buildXML( List<CRS_RiskIndicator> _interimRiskIndicatorsList, Map<String, List<CRS_Queue>> _interimQueueMap, List<CRS_Constant> _constants, 
			List<CRS_ResetPoint> _resetPoints, List<CRS_InterimResultVariable> _interimResultVariables, List<CRS_RuleBlock> _ruleBlocks, 
			CRS_GraphElement _rootElement, OutputStream _os ) throws SP_Exception
	{
		// declare parent tag, always <Rules>
		Document document = new Document();
		DocType docType = new DocType( XML_NODE_RULES );
		docType.setSystemID( "crs.dtd" );
		document.setDocType( docType );
		Element rules = buildRulesTag( ( CRS_Rule )_rootElement );
		document.setRootElement( rules );
		
		// build tree for BNo
		for( String strBNo : _interimQueueMap.keySet() )
		{
			Element bNo = new Element( XML_NODE_BNO );
			bNo.setAttribute( XML_ATTR_NUMBER, strBNo );
			List queueList = _interimQueueMap.get( strBNo );
			// A BNo without queues is skipped, so an empty group is not written back.
			if( queueList.size() == 0 )
			{
				// don't add a BNo without queues to XML
				continue;
			}
			
			// sort queue list
			Collections.sort( queueList, this.queueSorter );
			
			for( int k = 0; k < queueList.size(); k++ )
			{
				// add queue to rules
				CRS_Queue queue = ( CRS_Queue )queueList.get( k );
				Element queueElement = new Element( XML_NODE_QUEUE );
				queueElement.setAttribute( XML_ATTR_NUMBER, String.valueOf( queue.getNumber() ) );
				queueElement.setAttribute( XML_ATTR_NAME, adjust( queue.getName() ) );
				queueElement.setAttribute( XML_ATTR_TYPE, String.valueOf( queue.getType() ) );
				queueElement.setAttribute( XML_ATTR_COMMENT, adjust( queue.getComment() ) );
				bNo.addContent( queueElement );
			}
			
			// add bNo to rules
			rules.addContent( bNo );
		}

		//constants
		for( int j = 0; j < _constants.size(); j++ )
		{
			CRS_Constant constant = ( CRS_Constant )_constants.get( j );

			Element constantElement = new Element( XML_NODE_CONSTANT );
			constantElement.setAttribute( XML_ATTR_NAME, constant.getName() );
			constantElement.setAttribute( XML_ATTR_DESCRIPTION, adjust( constant.getDescription() ) );
			constantElement.setAttribute( XML_ATTR_DEFAULT, constant.getDefaultValue() );
			// add constant to rules
			rules.addContent( constantElement );
		}
		
		// build the rule tab from the children of the root element
		if( _rootElement.getChildren().size() > 0 )
		{
			// add <RuleTab> tag
			Element ruleTab = new Element( XML_NODE_RULETAB );
			// build recursively the tree of rootElement, except for the target tag ...
			CRS_Result targetElement = null;
			for( int i = 0; i < _rootElement.getChildren().size(); i++ )
			{
				CRS_GraphElement child = ( CRS_GraphElement )_rootElement.getChildren().get( i );
				if( !( child instanceof CRS_Result ) )
				{
					buildXMLTree( child, ruleTab );
				}
				else
				{   // save, since target must be last in sequence
					targetElement = ( CRS_Result )child;
				}
			}
			// add Target Tag to Rule Tab
			ruleTab.addContent( buildTargetTag( targetElement ) );
			// add rule tab to rules
			rules.addContent( ruleTab );
		}
		
		// temporary local variable
		CRS_RiskIndicator riskIndicator = null;
		// add selected risk indicators
		for( int i = 0; i < _interimRiskIndicatorsList.size(); i++ )
		{
			riskIndicator = ( CRS_RiskIndicator )_interimRiskIndicatorsList.get( i );
			Element variable = new Element( XML_NODE_VARIABLE );
			variable.setAttribute( XML_ATTR_ID, String.valueOf( riskIndicator.getVariableId() ) );
			variable.setAttribute( XML_ATTR_NAME, riskIndicator.getName() );
			variable.setAttribute( XML_ATTR_TYPE, riskIndicator.getXmlType() );
			// add variable to rules
			rules.addContent( variable );
		}
		
		// add the interim result variables
		CRS_InterimResultVariable interimResultVariable = null;
		for( int i = 0; i < _interimResultVariables.size(); i++ )
		{
			interimResultVariable = ( CRS_InterimResultVariable )_interimResultVariables.get( i );
			Element variable = new Element( XML_NODE_VARIABLE );
			variable.setAttribute( XML_ATTR_ID, String.valueOf( interimResultVariable.getVariableId() ) );
			variable.setAttribute( XML_ATTR_NAME, interimResultVariable.getName() );
			variable.setAttribute( XML_ATTR_TYPE, interimResultVariable.getXmlType() );
			// add variable to rules
			rules.addContent( variable );
		}

		//resetPoints
		for( int i = 0; i < _resetPoints.size(); i++ )
		{
			CRS_ResetPoint resetPoint = ( CRS_ResetPoint )_resetPoints.get( i );
			CRS_Queue queue;
			Element resetPointElement = new Element( XML_NODE_RESETPOINT );
			resetPointElement.setAttribute( XML_ATTR_NAME, resetPoint.getName() );
			for( int j = 0; j < resetPoint.getDoNotDeleteList().size(); j++ )
			{
				queue = ( CRS_Queue )resetPoint.getDoNotDeleteList().get( j );
				Element doNotDelete = new Element( XML_NODE_DONOTDELETE );
				doNotDelete.setText( String.valueOf( queue.getNumber() ) );
				resetPointElement.addContent( doNotDelete );
			}
			// Every reset point must have a routeFrom queue; a null value throws
			// NullPointerException.
			queue = resetPoint.getRouteFrom();
			Element routeFrom = new Element( XML_NODE_ROUTEFROM );
			routeFrom.setText( String.valueOf( queue.getNumber() ) );
			resetPointElement.addContent( routeFrom );
			// add resetPoint to rules
			rules.addContent( resetPointElement );
		}
		
		// add the template ruleBlocks
		CRS_RuleBlock ruleBlock = null;
		for( int i = 0; i < _ruleBlocks.size(); i++ )
		{
			ruleBlock = _ruleBlocks.get( i );
			Element ruleBlockElement = new Element( XML_NODE_RULEBLOCK );
			ruleBlockElement.setAttribute( XML_ATTR_NAME, ruleBlock.getName() );
			ruleBlockElement.setAttribute( XML_ATTR_COMMENT, adjust( ruleBlock.getComment() ) );
			// the template element of the ruleBlock is always the first element in its list
			buildXMLTree( ( CRS_GraphElement )ruleBlock.getChildren().get( 0 ), ruleBlockElement );
			// add rule block to rules
			rules.addContent( ruleBlockElement );
		}
		
		// finally, print complete tree to output stream
		Format xmlFormat = Format.getPrettyFormat();
		if( this.xmlFormat == XML_FORMAT.COMPACT )
		{
			xmlFormat = Format.getCompactFormat();			
		}
		// The encoding comes from the system property crs.file.encoding and defaults to UTF-8.
		xmlFormat.setEncoding( System.getProperties().getProperty( "crs.file.encoding", "UTF-8" ) );
		XMLOutputter xmlOut = new XMLOutputter( xmlFormat );
		ByteArrayOutputStream tmpOut = new ByteArrayOutputStream();
		try
		{
			xmlOut.output( document, tmpOut );
			// Validation happens on the serialized bytes; on success the document is serialized a
			// second time into _os.
			this.rulesValidation.validateXML( tmpOut.toByteArray() );
			xmlOut.output( document, _os );
		}
		catch( SP_Exception e )
		{
			// only in case of xml errors
			if( ( Boolean )Admin_MainWindow.getACInstance().getWorkspace().ph.getProperty( "CRS_Editor.CRS_RulesPanel.Display.Diagnostics", 0, null ) )
			{
				Globals.getTraceLog().println( 4, "CRS_XMLHandler.buildXML() - Invalid content of graph " + _rootElement.toString() + ": " + new String( tmpOut.toByteArray() ) );
			}
			throw e;
		}
		catch( IOException e )
		{
			Globals.getTraceLog().printStackTrace( 1, "CRS_XMLHandler.buildXML() an ERROR occured: ", e );
			throw new SP_Exception( 0, "SP_Exception.CRS.Error.ValidateXml" );			
		}

	}
	// END of XML creation
	
	
	private String adjust( String _value )
	{
		// Null attribute values become empty strings, because JDOM does not accept null as an
		// attribute value.
		if( _value == null )
		{
			return "";
		}
		
		return _value;
	}	
	
	
	@Override
	public void characters( char[] ch, int start, int length ) throws SAXException
	{
		// valid character data (with entities resolved) will be concatenated to data
		// first, remove trailing and leading \r, \n, \t, spaces
		this.data.append( new String( ch, start, length ).trim() );
	}
	
	
	/**
	 * Initialize the data buffer.
	 */
	protected void initDataBuffer()
	{
		this.data = new StringBuffer();
	}

	
	/**
	 * Minimal LIFO stack kept by the SAX callbacks; the top is index 0, so put/get/peek behave
	 * like push/pop/peek. Popping or peeking an empty stack returns null instead of throwing.
	 */
	class ObjectStack
	{
		Vector<Object> stack = new Vector<Object>();
		
		
		void put( Object _element )
		{
			// Inserting at index 0 shifts every element, so push costs grows with depth; the depth
			// is bounded by the XML nesting, which keeps this cheap.
			this.stack.insertElementAt( _element, 0 );
		}
		
		
		Object peek()
		{
			return get( false );
		}
		
		
		Object get()
		{
			return get( true );
		}
		
		
		private Object get( boolean _remove )
		{
			Object returnValue = null;
			if( !this.stack.isEmpty() )
			{
				returnValue = this.stack.elementAt( 0 );
				if( _remove )
				{
					this.stack.removeElementAt( 0 );
				}
			}
			// Null on an empty stack means a missing parent shows up later as a
			// NullPointerException or ClassCastException in startElement, which is then wrapped
			// into a SAXException.
			return returnValue;
		}
	}
}
