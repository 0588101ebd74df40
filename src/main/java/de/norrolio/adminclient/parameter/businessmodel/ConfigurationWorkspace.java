/*
 * Keeps the admin client's copy of configuration elements and address map items in step with a
 * server by exchanging messages over a Connection. Loading fills two DirtyCaches: getActiveMap
 * fetches address map items with one MessageAA0C request, and getActiveElements pages through
 * configuration elements with repeated MessageAA0A requests. Edits are staged in the caches
 * through the modify and remove methods. rollbackChanges discards them, and commitChanges sends
 * them as MessageAA02 messages and copies the server's oid and validity data back. Every send
 * method resets and sets the shared errorMessage, and the gotActiveMap and gotActiveElements flags
 * decide whether a getter contacts the server again.
 */
package de.norrolio.adminclient.parameter.businessmodel;

import de.norrolio.SPConst;
import de.norrolio.SPFormat;
import de.norrolio.SPResource;
import de.norrolio.SPTrace;
import de.norrolio.adminclient.serverinterface.ConfigurationMessage;
import de.norrolio.adminclient.serverinterface.MessageAA02;
import de.norrolio.adminclient.serverinterface.MessageAA03;
import de.norrolio.adminclient.serverinterface.MessageAA08;
import de.norrolio.adminclient.serverinterface.MessageAA09;
import de.norrolio.adminclient.serverinterface.MessageAA0A;
import de.norrolio.adminclient.serverinterface.MessageAA0B;
import de.norrolio.adminclient.serverinterface.MessageAA0C;
import de.norrolio.adminclient.serverinterface.MessageAA0D;
import de.norrolio.adminclient.utils.DataObjectSynchronizer;
import de.norrolio.adminclient.utils.UpdateObjectPattern;
import de.norrolio.adminclient.utils.cache.DirtyCache;
import de.norrolio.logging.XjLog;
import de.norrolio.signplus.client.businessModel.SB_Workspace;
import de.norrolio.signplus.client.exceptions.CommunicationException;
import de.norrolio.signplus.client.exceptions.NoDataException;
import de.norrolio.signplus.client.exceptions.ServerException;
import de.norrolio.signplus.client.serverinterface.Connection;
import de.norrolio.signplus.client.serverinterface.Message;
import de.norrolio.signplus.client.serverinterface.PackageInputStream;
import de.norrolio.signplus.client.serverinterface.PackageOutputStream;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.SP_Exception;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ConfigurationWorkspace implements SPConst
{

	/**
	 * Values for the type argument of searchElement and searchAddressMapItem: 0 puts the option
	 * into the lower bound of the request, 1 into the upper bound.
	 */
	public final static int VALIDFROM = 0;
	public final static int VALIDTO = 1;
	/**
	 * Set by the first getInstance call and returned on every later call, whatever workspace those
	 * calls pass.
	 */
	private static ConfigurationWorkspace INSTANCE = null;

	public  SB_Workspace      workspace = null;
	/**
	 * Set when getActiveMap finishes without an errorMessage. While it is true, getActiveMap and
	 * getActiveMapWithoutExceptionThrowing return activeMap without contacting the server; reload
	 * clears it.
	 */
	protected boolean         gotActiveMap;
	protected Vector          activeMap;
	protected Hashtable       activeCRSElements;
	/**
	 * getActiveElements sets it only when it loads a non-empty table, so an empty result leads to
	 * a new server request on the next call. The non-throwing variant sets it whenever it finishes
	 * without an errorMessage.
	 */
	protected volatile boolean gotActiveElements;
	/**
	 * Maps element id to ConfigurationElement. The load methods fill it, and
	 * getConfigurationElement adds to it on demand, apart from cachedConfigurationElements.
	 */
	protected Hashtable       activeElements;
	/**
	 * Reset to null at the start of send, sendWithErrorFeedback and commitChanges, so
	 * getErrorMessage reports only the outcome of the most recent exchange.
	 */
	protected String			errorMessage;
	/**
	 * Staging caches: the lookup and getter methods read their current elements, and the modify
	 * and remove methods record changes. commitChanges reads the new, modified and deleted sets
	 * and accepts them only on success.
	 */
	private DirtyCache<ConfigurationElement> cachedConfigurationElements;
	private DirtyCache<AddressMapItem> cachedAddressMapItems;
	private boolean configurationLoading = false;

	private static String DEFAULTPATH = "de/norrolio/adminclient/resources/";
	private static String CONFIGNAME = "adminConfig";

	public SPResource res;
	public SPTrace log;                               
	/**
	 * insertEntry increments it before each insert, and its low 16 bits become bytes 1 and 2 of
	 * the new element's oid.
	 */
	public int max;
	/**
	 * In solo mode the constructor builds dummy data and silences the trace log, and
	 * changeConfigurationData reports success without calling the server.
	 */
	public boolean solo;

	private static final XjLog logger = XjLog.getLogger(ConfigurationWorkspace.class);

	private final Random random = new Random();

	/**
	 * 36 characters used both for the random seed and to turn counter digits into text; each
	 * counter byte is an index into this array.
	 */
	private static final char[] ALPHANUM_CHARSET = "0123456789abcdefghijklmnopqrstuvwxyz".toCharArray();
	private static final int SEED_LENGTH = 10;
	/**
	 * Static, so all instances share one sequence. The bytes are base-36 digits, most significant
	 * first. The last one starts as (byte) 0xFF, which is -1, so the first increment turns it into
	 * 0 rather than 1.
	 */
	private static byte[] counter = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, (byte) 0xFF };
	/**
	 * Prefix of every id from getUniqueID. Null means getSeed must fetch or generate a new one,
	 * which happens at first use and after a counter overflow.
	 */
	private static String seed = null;

	public ConfigurationWorkspace(SB_Workspace workspace) {
		this(false,workspace);
	}

	/**
	 * The property ConfigurationWorkspace.ClassName may name a subclass that offers a constructor
	 * taking an SB_Workspace; that subclass is created through reflection. Any Throwable while
	 * loading or constructing it is logged, and the default class is used instead.
	 */
	public static ConfigurationWorkspace getInstance(SB_Workspace workspace) {
		if (INSTANCE == null) {
			String className = workspace.ph.getProperty("ConfigurationWorkspace.ClassName", null);
			boolean createNewInstance = true;
			if (className != null && className.length() > 0) {
				try {
					Constructor constructor = Class.forName(className).getDeclaredConstructor(new Class[]{SB_Workspace.class});
					INSTANCE = (ConfigurationWorkspace)constructor.newInstance(new Object[]{workspace});
					Globals.getTraceLog().println(4, "ConfigurationWorkspace.getInstance() - using customer specific configuration workspace class: " + INSTANCE.getClass().getName());
					createNewInstance = false;
				}
				catch (Throwable t) {
					Globals.getTraceLog().println(1, "ConfigurationWorkspace.getInstance() - can't create instance of configuration workspace class: " + className);
					Globals.getTraceLog().printStackTrace(1,"ConfigurationWorkspace.getInstance() - ",t);
				}

			}
			if (createNewInstance) {
				Globals.getTraceLog().println(4, "ConfigurationWorkspace.getInstance() - using default configuration workspace class: " + ConfigurationWorkspace.class.getName());
				INSTANCE = new ConfigurationWorkspace(workspace);
			}
		}
		return INSTANCE;
	}

	public ConfigurationWorkspace(boolean solo) 
	{
		this(solo,SB_Workspace.getCurrentWorkspace());
	}

	/**
	 * The resource path comes from the custom resource entry Globals.Resources.Path, with
	 * DEFAULTPATH used when that bundle is missing. Example: if the path is "x/" and x/adminConfig
	 * is missing, the constructor retries with DEFAULTPATH + "adminConfig". An empty path that
	 * fails is retried the same way, because it differs from DEFAULTPATH.
	 */
	public ConfigurationWorkspace(boolean solo,SB_Workspace workspace) 
	{
		this.solo = solo;
		this.workspace = workspace;
		
		this.cachedConfigurationElements = new DirtyCache<>();
		this.cachedAddressMapItems = new DirtyCache<>();

		try
		{
			log = Globals.getTraceLog();

			if (this.solo)
				log.setTraceLevel(-1);

			// read resources
			String resourcePath = null;
			try
			{
				resourcePath = (new SPResource(Globals.RSC_CUSTOM,log)).getString("Globals.Resources.Path", "");
			}
			catch (MissingResourceException mre)
			{
				log.println(1, "ConfigurationWorkspace: no resource " + Globals.RSC_CUSTOM + " found");
				resourcePath = DEFAULTPATH;
			}

			try
			{
				res = new SPResource(resourcePath + CONFIGNAME);
			}
			catch (MissingResourceException mre)
			{
				String message = "ConfigurationWorkspace: no resource " + resourcePath + CONFIGNAME + " found";
				if (!resourcePath.equals(DEFAULTPATH))
				{
					try
					{
						log.println(4, message);
						resourcePath = DEFAULTPATH;
						res = new SPResource(resourcePath + CONFIGNAME);
					}
					catch (MissingResourceException mre_d)
					{
						log.println(1, "ConfigurationWorkspace: no resource " + resourcePath + CONFIGNAME + " found");
					}
				}
				else
					log.println(1, message);
			}

			// The enclosing catch only prints this exception, so construction continues with res
			// left null.
			if (res == null)
				throw new RuntimeException("ConfigurationWorkspace cannot work without resource file " + CONFIGNAME);
		}
		catch (Throwable e)
		{
			this.log.printStackTrace(e);
		}

		// Dummy data goes into activeMap and activeElements only; the DirtyCaches stay empty
		// unless loadConfiguration fills them.
		if (this.solo)
		{
			// create dummy data
			String s = "description", c = "common", p = "private", st = "type", sm = "mach", si = "inst", sf = "file";

			// Address map
			activeMap = new Vector<>();
			// 27 items whose attributes are the prefix strings followed by the index; for example,
			// item 3 gets id "description3" and machine "mach3".
			for (int i = 0; i < 27; i++)
			{
				AddressMapItem ami = new AddressMapItem();
				ami.id = s + i;
				ami.machine = sm + i;
				ami.component = st + i;
				ami.file = sf + i;
				ami.instance = si + i;
				ami.commonElement = c + i;
				ami.privateElement = p + i;
				ami.oid[0] = 0;

				activeMap.addElement(ami);
			}

			// configuration elements
			activeElements = new Hashtable<>();
			String stype = c;
			// Two passes of 30 elements: the first with ids "common0" to "common29", the second
			// with "private0" to "private29". oid[1] is i + t * 30, so the 60 elements get the
			// distinct values 0 to 59.
			for (int t = 0; t < 2; t++)
			{
				for (int i = 0; i < 30; i++)
				{
					ConfigurationElement ce = new ConfigurationElement(0);
					ce.id = stype + i;
					ce.value = stype + "1\n2\n3\n" + i;
					ce.description = stype + " description" + i;
					ce.oid = new byte[26];
					ce.oid[0] = (byte) 0xFF;
					ce.oid[1] = (byte) (i + t * 30);
					activeElements.put(ce.id, ce);
				}
				stype = p;
			}
		}
	}

	/**
	 * Sends one MessageAA0C with the date range and accepts any number of replies. From each reply
	 * with responseType 48, every object in its obj array is appended. A failed send yields an
	 * empty Vector, with the reason in errorMessage.
	 */
	public Vector getHistory(Date from, Date to)
	{
		Vector oldCEs = new Vector();
		Vector vec = send(new MessageAA0C(from, to), 0);
		if (vec != null)
		{
			for (int i = 0; i < vec.size(); i++)
			{
				if (((MessageAA0D) vec.elementAt(i)).responseType == 48)
				{
					DataObject[] x = ((MessageAA0D) vec.elementAt(i)).obj;
					for (int j = 0; j < x.length; j++)
						oldCEs.addElement(x[j]);
				}
			}
		}
		return oldCEs;
	}

	public Collection<AddressMapItem> getAddressMapItems() {
		return cachedAddressMapItems.getElements();
	}

	/**
	 * Builds a new table keyed by id from the cache's current elements. If two elements share an
	 * id, the one met later replaces the earlier.
	 */
	public Hashtable<String, ConfigurationElement> getConfigurationElements() {
		Hashtable<String, ConfigurationElement> ht = new Hashtable<>();
		cachedConfigurationElements.getElements().stream().forEach((elem) -> {
			ConfigurationElement tmp = ht.put(elem.id, elem);
		});
		return ht;
	}

	/**
	 * Returns the first cached item for which ass.equals(item) holds, in the cache's iteration
	 * order, or null when none matches.
	 */
	public AddressMapItem lookupAddressMapItem(AddressMapAttributeSet ass) {
		AddressMapItem result = getAddressMapItems().stream().filter((item) -> {
			return ass.equals(item);
		}).findFirst().orElse(null);
		if (result != null) {
			logger.debug("AMI lookup result: " + result.toString());
		} else {
			logger.debug("AMI lookup - no results found");
		}
		return result;
	}

	public ConfigurationElement lookupConfElement(String id) {
		ConfigurationElement result = cachedConfigurationElements.getElements().stream()
				.filter((e) -> {return e.id.equals(id);})
				.findFirst().orElse(null);
		if (result != null) {
			logger.debug("CE lookup result: " + result.toString());
		} else {
			logger.debug("CE lookup - no results found");
		}
		return result;
	}

	/**
	 * Collects every cached item that names the element's id as its private or its common element.
	 */
	public ArrayList<AddressMapItem> getAssociatedAddressMapItems(ConfigurationElement ce) {
		ArrayList<AddressMapItem> items = new ArrayList<>();
		cachedAddressMapItems.getElements().stream().filter((e) -> (ce.id.equals(e.privateElement) || ce.id.equals(e.commonElement))).forEach((e) -> {
			items.add(e);
		});
		return items;
	}

	public void modifyConfigurationElements(Collection<ConfigurationElement> toAdd) {
		logger.debug("Adding configuration elements (" + toAdd.size() + ")");
		this.cachedConfigurationElements.modifyElements(toAdd);
	}

	public void modifyAddressMapItems(Collection<AddressMapItem> toAdd) {
		logger.debug("Adding address map items (" + toAdd.size() + ")");
		this.cachedAddressMapItems.modifyElements(toAdd);
	}

	/**
	 * True as soon as either cache reports changes.
	 */
	public boolean isDirty() {
		return this.cachedAddressMapItems.isDirty() || this.cachedConfigurationElements.isDirty();
	}

	/**
	 * Removes the given configuration elements.
	 */
	public void removeConfElements(List<ConfigurationElement> toRemove) {
		logger.debug("Removing elements (" + toRemove.size() + ")");
		this.cachedConfigurationElements.deleteElements(toRemove);
	}

	/**
	 * Items are deleted first, so the reference check below sees the cache without them. An
	 * element named by a removed item is then removed too if no remaining item names it. Null
	 * references are skipped because confElementIsDead returns false for null.
	 */
	public void removeItems(List<AddressMapItem> toRemove) {
		logger.debug("Removing items (" + toRemove.size() + ")");
		this.cachedAddressMapItems.deleteElements(toRemove);
		ArrayList<ConfigurationElement> cesToCheck = new ArrayList<>();
		toRemove.stream().filter((i) -> confElementIsDead(i.privateElement)).forEach((i) -> addConfElemIfNotNull(lookupConfElement(i.privateElement), cesToCheck));
		toRemove.stream().filter((i) -> confElementIsDead(i.commonElement)).forEach((i) -> addConfElemIfNotNull(lookupConfElement(i.commonElement), cesToCheck));
		removeConfElements(cesToCheck);
	}

	private void addConfElemIfNotNull(ConfigurationElement ce, ArrayList<ConfigurationElement> toAdd) {
		if (ce != null) {
			toAdd.add(ce);
		}
	}

	protected boolean confElementIsDead(String id) {
		if (id == null) {
			return false;
		} else {
			Collection<AddressMapItem> addressMapItems = cachedAddressMapItems.getElements();
			return !confElementIsReferenced(addressMapItems, id);
		}
	}

	/**
	 * An element counts as referenced when at least one item names the id as its private or common
	 * element.
	 */
	protected boolean confElementIsReferenced(Collection<AddressMapItem> addressMapItems, String id) {
		return addressMapItems.stream().filter((e) -> (id.equals(e.privateElement) || id.equals(e.commonElement))).findAny().isPresent();
	}

	/**
	 * Clearing both flags makes loadConfiguration fetch the address map and the elements from the
	 * server instead of returning the held tables.
	 */
	public void reload() throws SP_Exception{
		gotActiveMap = false;
		gotActiveElements = false;
		loadConfiguration();
	}

	/**
	 * After reloading, all address map items and all configuration elements except those of type
	 * ELEMENT_TYPE_TOPOGRAPHY are marked deleted in the caches. Nothing is sent until
	 * commitChanges.
	 */
	public void removeAllExceptTopography() throws SP_Exception {
		reload();
		ArrayList<AddressMapItem> itemsToRemove = new ArrayList<>(this.cachedAddressMapItems.getElements());
		this.cachedAddressMapItems.deleteElements(itemsToRemove);
		ArrayList<ConfigurationElement> ceToRemove = new ArrayList<>(this.cachedConfigurationElements.getElements());
		Iterator<ConfigurationElement> iterator = ceToRemove.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().elementType == ConfigurationElement.ELEMENT_TYPE_TOPOGRAPHY) {
				iterator.remove();
			}
		}
		removeConfElements(ceToRemove);
	}

	/**
	 * Only the caches are rolled back; the server is not contacted.
	 */
	public void rollbackChanges() {
		this.cachedAddressMapItems.rollBack();
		this.cachedConfigurationElements.rollBack();
	}

	/**
	 * All staged changes go out in one package on a single connection, which the finally block
	 * closes. ServerException and NoDataException are logged and rethrown with the caches left
	 * dirty. Both caches accept their changes only when a reply arrives and parseMessages reports
	 * no error. A missing reply sets errorMessage to msg002 and returns false, keeping the changes
	 * for another commit or for rollbackChanges.
	 */
	public boolean commitChanges() throws ServerException, NoDataException {
		Connection c = null;
		Vector v = null;
		PackageOutputStream po = null;
		this.errorMessage = null;

		DataObjectSynchronizer synchronizer = new DataObjectSynchronizer();
		try {
			c = Connection.getConnection(this.workspace, (short) 32);
			if (c == null) {
				throw new RuntimeException("no connection to server established");
			}
			po = new PackageOutputStream(c);
			createMessages(po,synchronizer);
			po.send();
			this.log.println(4, "ConfigurationWorkspace.commitChanges: configuration changes have been sent");
			PackageInputStream pi = new PackageInputStream(c);
			this.log.println(4, "ConfigurationWorkspace.commitChanges: pi=" + pi);
			pi.receive();
			v = pi.getMessages();
			if (v == null) {
				this.errorMessage = this.res.getString("msg002", "no response");
				this.log.println(1, "ConfigurationWorkspace.commitChanges: " + this.errorMessage);
			}
		} catch (ServerException | NoDataException e) {
			this.errorMessage = e.getMessage();
			this.log.println(1, "ConfigurationWorkspace.commitChanges: " + this.errorMessage);
			this.log.printStackTrace(e);
			throw e;
		} finally {
			if (c != null) {
				c.closeConnection();
			}
		}
		if (this.errorMessage == null && v != null) {
			errorMessage = parseMessages(v, synchronizer);
		}
		if (errorMessage != null) {
			return false;
		} else {
			this.cachedAddressMapItems.acceptChanges();
			this.cachedConfigurationElements.acceptChanges();
			return true;
		}
	}

	/**
	 * configurationLoading stays true only during this call. The address map goes into its cache
	 * first, then getActiveElements fills the element cache itself. Every SP_Exception propagates
	 * after logging, and except for NoDataException its message is also kept in errorMessage.
	 */
	protected void loadConfiguration () throws SP_Exception {
		this.configurationLoading = true;
		try {
			cachedAddressMapItems.setData(getActiveMap());
			getActiveElements();
		} catch (NoDataException e) {
			logger.info("No data loaded from server: ", e);
			throw e;
		} catch (SP_Exception e) {
			this.errorMessage = e.getMessage();
			logger.error("Can not load data from server: ", e);
			throw e;
		} finally {
			this.configurationLoading = false;
		}
	}

	/**
	 * Each non-null element is registered with the synchronizer. The returned cookie travels in
	 * the MessageAA02 so that parseMessages can match the reply back to that object. A null
	 * collection adds nothing.
	 */
	protected void updateElements(PackageOutputStream po, Collection<? extends DataObject> elements, char op, DataObjectSynchronizer synchronizer) {
		if (elements != null) {
			for (DataObject element: elements) {
				if (element != null) {
					int cookie = synchronizer.putObject(element);
					po.addMessage(new MessageAA02(op, element, cookie, 0));
				}
			}
		}
	}


	/**
	 * Adds delete, create and modify messages for all cached changes to the output stream.
	 */
	protected void createMessages(PackageOutputStream po,DataObjectSynchronizer synchronizer) {
		// New elements and items get generated oids before any message is written, so the create
		// messages carry them.
		setGeneratedOidsToCE(cachedConfigurationElements.getNewElements());
		setGeneratedOidsToAMI(cachedAddressMapItems.getNewElements());
		// Messages are written in this order: deleted items, new elements, new items, modified
		// elements, modified items, deleted elements. Elements are thus created before new items
		// that name them, and removed items go out before the elements they named are deleted.
		updateElements(po, cachedAddressMapItems.getDeletedElements(), 'D', synchronizer);
		updateElements(po, cachedConfigurationElements.getNewElements(), 'C', synchronizer);
		updateElements(po, cachedAddressMapItems.getNewElements(), 'C', synchronizer);
		updateElements(po, cachedConfigurationElements.getModifiedElements(), 'M', synchronizer);
		updateElements(po, cachedAddressMapItems.getModifiedElements(), 'M', synchronizer);
		updateElements(po, cachedConfigurationElements.getDeletedElements(), 'D', synchronizer);
	}

	/**
	 * Each new element gets a fresh oid from SB_Workspace.generateOid, copied into a 26-byte
	 * array. Arrays.copyOf pads a shorter oid with zero bytes and cuts a longer one.
	 */
	protected void setGeneratedOidsToCE (Collection<ConfigurationElement> collection) {
		collection.forEach((element) -> {
			element.oid = Arrays.copyOf(SB_Workspace.generateOid(), 26);
		});
	}

	/**
	 * Same as setGeneratedOidsToCE, for address map items.
	 */
	protected void setGeneratedOidsToAMI (Collection<AddressMapItem> collection) {
		collection.forEach((element) -> {
			element.oid = Arrays.copyOf(SB_Workspace.generateOid(), 26);
		});
	}


	/**
	 * Each reply is cast to MessageAA03. Its cookie finds the object sent in createMessages, and
	 * that object takes over the oid, validfrom and validto of the reply. The returned string
	 * stays null, which commitChanges treats as success.
	 */
	protected String parseMessages(Vector v,DataObjectSynchronizer synchronizer) {
		String result = null;
		for (Iterator i=v.iterator();i.hasNext();) {
			MessageAA03 m = (MessageAA03)i.next();
			synchronizer.updateObject(m.cookie, m, (UpdateObjectPattern<DataObject, MessageAA03>) (obj,msg) -> {
				obj.oid = msg.oid;
				obj.validfrom = msg.validfrom;
				obj.validto = msg.validto;
			});
		}
		return result;
	}

	/**
	 * Sends MessageAA0C with allowEmpty true and keeps obj[0] of every reply with responseType 57.
	 * If the send returns null, the previous activeMap stays. When nothing was ever loaded, an
	 * empty Vector is returned instead of null.
	 */
	public Vector getActiveMap() throws SP_Exception
	{
		if (gotActiveMap == false)
		{
			Vector vec = sendWithErrorFeedback(new MessageAA0C(), 0,true);
			if (vec != null)
			{
				activeMap = new Vector();
				for (int i = 0; i < vec.size(); i++)
					if (((MessageAA0D) vec.elementAt(i)).responseType == 57)
						activeMap.addElement(((MessageAA0D) vec.elementAt(i)).obj[0]);
			}

			if (errorMessage == null)
				gotActiveMap = true;
		}
		if (activeMap == null)
			activeMap = new Vector();
		return activeMap;
	}
	
	/**
	 * Same flow as getActiveMap but through send, so failures surface only through errorMessage
	 * and a possibly empty result.
	 */
	public Vector getActiveMapWithoutExceptionThrowing()
	{
		if (gotActiveMap == false)
		{
			Vector vec = send(new MessageAA0C(), 0,true);
			if (vec != null)
			{
				activeMap = new Vector();
				for (int i = 0; i < vec.size(); i++)
					if (((MessageAA0D) vec.elementAt(i)).responseType == 57)
						activeMap.addElement(((MessageAA0D) vec.elementAt(i)).obj[0]);
			}

			if (errorMessage == null)
				gotActiveMap = true;
		}
		if (activeMap == null)
			activeMap = new Vector();
		return activeMap;
	}

	/**
	 * Asks the server on every call. MessageAA08(4) lists names, and for every MessageAA09 with
	 * flags 2 each name is fetched with its own MessageAA0A(name, 4), which must get exactly one
	 * reply. A null result stops the remaining names of that message, and earlier entries stay in
	 * the table.
	 */
	public Hashtable getActiveCRSElements() throws SP_Exception
	{
		Vector v = sendWithErrorFeedback(new MessageAA08(4), 0,true);
		MessageAA09 m = null;
		activeCRSElements = new Hashtable();
		log.println(4, "ConfigurationWorkspace.getActiveCRSElements: v=" + v);
		if (v != null)
		{
			for (int i = 0; i < v.size(); i++)
			{
				m = (MessageAA09) v.elementAt(i);
				if (m.flags == 2)
				{
					String names[] = m.names;
					log.println(4, "ConfigurationWorkspace.getActiveCRSElements: names=" + names.length);
					for (int j = 0; j < names.length; j++)
					{
						log.println(4, "ConfigurationWorkspace.getActiveCRSElements: name[" + j + "]=" + names[j]);
						Vector vvv = sendWithErrorFeedback(new MessageAA0A(names[j], 4), 1);
						if (vvv == null)
							break;
						activeCRSElements.put(names[j], ((MessageAA0B) vvv.elementAt(0)).obj);
					}
				}
			}
		}
		if (activeCRSElements == null)
			activeCRSElements = new Hashtable();
		return activeCRSElements;
	}

	/**
	 * Serves the element from activeElements when present. Otherwise it asks the server for this
	 * id alone and stores the first MessageAA0B reply. Any exception is logged and an empty
	 * Optional is returned; since nothing is stored, the next call tries the server again.
	 */
	public synchronized Optional<ConfigurationElement> getConfigurationElement(String elementId) {
		Optional<ConfigurationElement> toReturn = Optional.empty();
		if (activeElements == null) {
			activeElements = new Hashtable();
		}
		if (!activeElements.containsKey(elementId)) {
			MessageAA0A request = new MessageAA0A(elementId);

			try {
				Optional<MessageAA0B> result = sendMessageAA0A(request).findFirst();
				if (result.isPresent()) {
					toReturn = Optional.of((ConfigurationElement) result.get().obj);
					activeElements.put(elementId, toReturn.get());
				}
			} catch (Exception e) {
				logger.error("Couldn't retrieve the configuraion element " + elementId, e);
			}
		} else {
			toReturn = Optional.of((ConfigurationElement) activeElements.get(elementId));
		}

		return toReturn;
	}

	/**
	 * Loads all elements through the paged sendMessageAA0A and keys them by id. On SP_Exception
	 * the table is cleared and the exception rethrown before the cache is touched. On success the
	 * element cache is replaced with the loaded values.
	 */
	public Hashtable getActiveElements() throws SP_Exception
	{
		if (gotActiveElements) {
			return activeElements;
		} else {
			activeElements = new Hashtable();

			try {
				Collection<MessageAA0B> received = sendMessageAA0A();
				// Collecting into a Set drops replies whose elements are equal. Distinct elements
				// with the same id still collide in the table, where the one put last stays.
				Set<ConfigurationElement> elements = received.stream().map((response) -> {
					return (ConfigurationElement) response.obj;
				}).collect(Collectors.toSet());
				Iterator<ConfigurationElement> iterator = elements.iterator();

				while (iterator.hasNext()) {
					ConfigurationElement e = iterator.next();
					activeElements.put(e.id, e);
				}
			} catch (SP_Exception e) {
				logger.error("Error loading configuration elements ", e);
				activeElements.clear();
				throw e;
			}

			cachedConfigurationElements.setData(activeElements.values());
			if (!activeElements.isEmpty()) {
				gotActiveElements = true;
			}

			return activeElements;
		}
	}

	/**
	 * Asks for names with MessageAA08(2), then fetches each name with its own MessageAA0A and
	 * expects one reply each. Unlike getActiveElements, it does not update
	 * cachedConfigurationElements.
	 */
	public Hashtable getActiveElementsWithoutExceptionThrowing()
	{
		if (gotActiveElements == false)
		{
			activeElements = new Hashtable();
			Vector v = send(new MessageAA08(2), 0,true);
			MessageAA09 m = null;
			log.println(4, "ConfigurationWorkspace.getActiveElements: v=" + v);
			if (v != null)
			{
				for (int i = 0; i < v.size(); i++)
				{
					m = (MessageAA09) v.elementAt(i);
					if (m.flags == 2)
					{
						String names[] = m.names;
						log.println(4, "ConfigurationWorkspace.getActiveElements: names=" + names.length);
						for (int j = 0; j < names.length; j++)
						{
							log.println(4, "ConfigurationWorkspace.getActiveElements: name[" + j + "]=" + names[j]);
							Vector vvv = send(new MessageAA0A(names[j]), 1);
							if (vvv == null)
								break;
							activeElements.put(names[j], ((MessageAA0B) vvv.elementAt(0)).obj);
						}
					}
				}
			}

			if (errorMessage == null)
				gotActiveElements = true;
		}
		if (activeElements == null)
			activeElements = new Hashtable();
		return activeElements;
	}

	/**
	 * Reloads both tables and only logs a failure, so callers get no exception.
	 */
	public void resetActiveItems() {
		try {
			this.reload();
		} catch (SP_Exception e) {
			logger.error("Error when reloading items: ", e);
		}
	}

	/**
	 * Requests the element id within the from and to bounds, either of which may be null. Returns
	 * null when the send fails, otherwise one element per reply in reply order.
	 */
	public ConfigurationElement[] getElements(String id, String from, String to)
	{
		MessageAA0A m = new MessageAA0A(id, from, to);
		Vector vec = send(m, 0);
		if (vec == null)
			return null;
		log.println(4, "ConfigurationWorkspace.getElement: got " + vec.size() + " responses for " + id + " (" + from + " - " + to + ')');
		ConfigurationElement[] ces = new ConfigurationElement[vec.size()];
		for (int i = 0; i < vec.size(); i++)
			ces[i] = (ConfigurationElement) ((MessageAA0B) vec.elementAt(i)).obj;
		return ces;
	}

	/**
	 *
	 * @param id id of ConfigurationElement to search for
	 * @param option the bound value
	 * @param type lower or upper bound 
	 * @return the requested ConfigurationElement or null
	 *
	 */
	public ConfigurationElement searchElement(String id, String option, int type)
	{
		// Type 0 sends option as from and null as to, type 1 the reverse, and any other type sends
		// both as null. Only the first element of the answer is returned.
		ConfigurationElement ce[] = getElements(id, (type == 0 ? option : null), (type == 1 ? option : null));
		if ((ce != null) && (ce.length > 0))
			return ce[0];
		return null;
	}

	/**
	 * Same request and responseType filter as getActiveMap, but for a bound range and without
	 * touching activeMap; returns null when the send fails.
	 */
	public AddressMapItem[] getAddressMapItems(String from, String to) {
		Vector vec = send(new MessageAA0C(from, to), 0);
		if (vec == null) {
			return null;
		}
		log.println(4, "ConfigurationWorkspace.getAddressMapItems: got " + vec.size() + " responses " + from + " - " + to);
		Vector newVec = new Vector();
		for (int i = 0; i < vec.size(); i++) {
			if (((MessageAA0D) vec.elementAt(i)).responseType == 57) {
				newVec.addElement(((MessageAA0D) vec.elementAt(i)).obj[0]);
			}
		}
		AddressMapItem[] ams = new AddressMapItem[newVec.size()];
		for (int i = 0; i < newVec.size(); i++) {
			ams[i] = (AddressMapItem) newVec.elementAt(i);
		}
		return ams;
	}

	/**
	 *
	 * @param option the bound value
	 * @param type VALIDFROM or VALIDTO
	 * @return the requested address map item or null
	 *
	 */
	public AddressMapItem searchAddressMapItem(String option, int type) {
		// As in searchElement: type 0 (VALIDFROM) fills the from bound, 1 (VALIDTO) the to bound.
		AddressMapItem ams[] = getAddressMapItems((type == 0 ? option : null), (type == 1 ? option : null));
		if ((ams != null) && (ams.length > 0)) {
			return ams[0];
		}
		return null;
	}

	/**
	 * Sends one MessageAA02 with the given operation and expects exactly one reply, whose
	 * validfrom, validto and oid are copied into o. In solo mode vec stays the empty Vector
	 * created above, so the method returns true without a server call. A failed send returns false
	 * with the reason in errorMessage.
	 */
	public boolean changeConfigurationData(char modifyop, DataObject o) {
		Vector vec = new Vector();

		if (!solo) {
			vec = send(new MessageAA02(modifyop, o), 1);
		}

		if ((vec != null) && !solo) {
			MessageAA03 m = (MessageAA03) vec.elementAt(0);
			o.validfrom = m.validfrom;
			o.validto = m.validto;
			o.oid = m.oid;
		}
		return vec != null;
	}

	/**
	 * Same as changeConfigurationData, but SP_Exceptions from the exchange reach the caller.
	 */
	public boolean changeConfigurationDataWithErrorFeedback(char modifyop, DataObject o) throws SP_Exception {
		Vector vec = new Vector();

		if (solo == false) {
			vec = sendWithErrorFeedback(new MessageAA02(modifyop, o), 1);
		}

		if ((vec != null) && (solo == false)) {
			MessageAA03 m = (MessageAA03) vec.elementAt(0);
			o.validfrom = m.validfrom;
			o.validto = m.validto;
			o.oid = m.oid;
		}
		return vec != null;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public synchronized Vector send(ConfigurationMessage message, int responses) {
		return send(message, responses, false);
	}

	/**
	 * Opens a connection, sends the single message, reads all replies and closes the connection.
	 * NoDataException gives an empty Vector when allowEmpty is set, and other SP_Exceptions set
	 * errorMessage and give null. Any other Throwable is only logged and leaves v null, which
	 * becomes the msg002 error. Synchronized because errorMessage is shared.
	 */
	public synchronized Vector send(ConfigurationMessage message, int responses, boolean allowEmpty) {
		Vector v = null;
		Connection c = null;
		PackageOutputStream po = null;
		errorMessage = null;
		try {
			c = Connection.getConnection(workspace, (short) 32);
			if (c == null) {
				throw new RuntimeException("no connection to server established");
			}
			po = new PackageOutputStream(c);
			po.addMessage(message);
			log.println(4, "ConfigurationWorkspace.send: added msg=" + message);
			po.send();
			log.println(4, "ConfigurationWorkspace.send: sent msg=" + message);
			PackageInputStream pi = new PackageInputStream(c);
			log.println(4, "ConfigurationWorkspace.send: pi=" + pi);
			pi.receive();
			v = pi.getMessages();
		} catch (NoDataException nde) {
			if (allowEmpty) {
				log.println(4, "ConfigurationWorkspace.send: " + nde);
				v = new Vector();
			} else {
				errorMessage = nde.getMessage();
				log.println(1, "ConfigurationWorkspace.send: " + errorMessage);
			}
		} catch (SP_Exception spe) {
			errorMessage = spe.getMessage();
			log.println(1, "ConfigurationWorkspace.send: " + errorMessage);
		} catch (Throwable t) {
			log.println(1, "ConfigurationWorkspace.send: " + t);
		}
		// Closed here rather than in a finally block; every catch above swallows its exception, so
		// this line is still reached.
		if (c != null) {
			c.closeConnection();
		}
		if (errorMessage != null) {
			return null;
		}

		if (v == null) {
			errorMessage = res.getString("msg002", "no response");
			log.println(1, "ConfigurationWorkspace.send: " + errorMessage);
			return null;
		} // else
		// When responses is 0, any count, including none, is accepted. Example: responses 1 with
		// two replies gives msg003 filled with "1" and "2", followed by the message numbers of
		// both replies.
		if ((v.size() > 0) || (responses > 0)) {
			if ((responses > 0) && (v.size() != responses)) {
				String[] msgPar = new String[2];
				String nos = "";
				msgPar[0] = "" + responses;
				msgPar[1] = "" + v.size();

				nos = ": ";
				for (int i = 0; i < v.size(); i++) {
					if (v.elementAt(i) instanceof ConfigurationMessage) {
						nos = nos + ((ConfigurationMessage) v.elementAt(i)).getMessageNumberAsString() + " ";
					} else {
						nos = nos + Message.getMessageNumberAsString(((Message) v.elementAt(i)).type) + " ";
					}
				}
				errorMessage = SPFormat.substitute(res.getString("msg003", "received " + v.size() + " messages, expected " + responses + " messages"), msgPar) + nos;
			} else {
				for (int i = 0; i < v.size(); i++) {
					if (v.elementAt(i) instanceof ConfigurationMessage) {
						log.println(4, "ConfigurationWorkspace.send: response " + i + " subType=" + ((ConfigurationMessage) v.elementAt(i)).subType);
					}
					// A valid reply must be a ConfigurationMessage whose subType is the request's
					// subType plus one. The loop keeps going, so errorMessage ends up naming the
					// last mismatching reply.
					if (((v.elementAt(i) instanceof ConfigurationMessage) == false) || (((ConfigurationMessage) v.elementAt(i)).subType != (message.subType + 1))) {
						String nos = null;
						if (v.elementAt(i) instanceof ConfigurationMessage) {
							nos = ((ConfigurationMessage) v.elementAt(i)).getMessageNumberAsString();
						} else {
							nos = Message.getMessageNumberAsString(((Message) v.elementAt(i)).type);
						}
						log.println(4, "ConfigurationWorkspace.send: Message[" + i + "]=" + (v.elementAt(i)).getClass().getName());
						errorMessage = SPFormat.substitute(res.getString("msg012", "wrong message type received (" + nos + ")"), nos);
					}
				}
			}
		}

		if (errorMessage != null) {
			log.println(1, "ConfigurationWorkspace.send: " + errorMessage);
			return null;
		}
		if (v == null) {
			v = new Vector();
		}
		return v;
	}

	public synchronized Vector sendWithErrorFeedback(ConfigurationMessage message, int responses) throws SP_Exception {
		return sendWithErrorFeedback(message, responses, false);
	}

	/**
	 * Same checks as send, but SP_Exceptions are rethrown to the caller after errorMessage is set,
	 * and the finally block closes the connection. NoDataException is rethrown in both branches,
	 * so allowEmpty only changes how it is logged and whether errorMessage is set.
	 */
	public synchronized Vector sendWithErrorFeedback(ConfigurationMessage message, int responses, boolean allowEmpty) throws SP_Exception {
		Vector v = null;
		Connection c = null;
		PackageOutputStream po = null;
		errorMessage = null;
		try {
			c = Connection.getConnection(workspace, (short) 32);
			if (c == null) {
				throw new RuntimeException("no connection to server established");
			}
			po = new PackageOutputStream(c);
			po.addMessage(message);
			log.println(4, "ConfigurationWorkspace.send: added msg=" + message);
			po.send();
			log.println(4, "ConfigurationWorkspace.send: sent msg=" + message);
			PackageInputStream pi = new PackageInputStream(c);
			log.println(4, "ConfigurationWorkspace.send: pi=" + pi);
			pi.receive();
			v = pi.getMessages();
		} catch (NoDataException nde) {
			if (allowEmpty) {
				log.println(4, "ConfigurationWorkspace.send: " + nde);
				v = new Vector();
			} else {
				errorMessage = nde.getMessage();
				log.println(1, "ConfigurationWorkspace.send: " + errorMessage);
			}
			throw nde;
		} catch (SP_Exception spe) {
			errorMessage = spe.getMessage();
			log.println(1, "ConfigurationWorkspace.send: " + errorMessage);
			throw spe;
		} catch (Throwable t) {
			// Other throwables are logged only; v stays null and leads to the msg002 error below.
			log.println(1, "ConfigurationWorkspace.send: " + t);
		} finally {
			if (c != null) {
				c.closeConnection();
			}
		}
		if (errorMessage != null) {
			return null;
		}

		if (v == null) {
			errorMessage = res.getString("msg002", "no response");
			log.println(1, "ConfigurationWorkspace.send: " + errorMessage);
			return null;
		} // else
		if ((v.size() > 0) || (responses > 0)) {
			if ((responses > 0) && (v.size() != responses)) {
				String[] msgPar = new String[2];
				String nos = "";
				msgPar[0] = "" + responses;
				msgPar[1] = "" + v.size();

				nos = ": ";
				for (int i = 0; i < v.size(); i++) {
					if (v.elementAt(i) instanceof ConfigurationMessage) {
						nos = nos + ((ConfigurationMessage) v.elementAt(i)).getMessageNumberAsString() + " ";
					} else {
						nos = nos + Message.getMessageNumberAsString(((Message) v.elementAt(i)).type) + " ";
					}
				}
				errorMessage = SPFormat.substitute(res.getString("msg003", "received " + v.size() + " messages, expected " + responses + " messages"), msgPar) + nos;
			} else {
				for (int i = 0; i < v.size(); i++) {
					if (v.elementAt(i) instanceof ConfigurationMessage) {
						log.println(4, "ConfigurationWorkspace.send: response " + i + " subType=" + ((ConfigurationMessage) v.elementAt(i)).subType);
					}
					if (((v.elementAt(i) instanceof ConfigurationMessage) == false) || (((ConfigurationMessage) v.elementAt(i)).subType != (message.subType + 1))) {
						String nos = null;
						if (v.elementAt(i) instanceof ConfigurationMessage) {
							nos = (((ConfigurationMessage) v.elementAt(i)).getMessageNumberAsString());
						} else {
							nos = Message.getMessageNumberAsString(((Message) v.elementAt(i)).type);
						}
						log.println(4, "ConfigurationWorkspace.send: Message[" + i + "]=" + v.elementAt(i).getClass().getName());
						errorMessage = SPFormat.substitute(res.getString("msg012", "wrong message type received (" + nos + ")"), nos);
					}
				}
			}
		}

		if (errorMessage != null) {
			log.println(1, "ConfigurationWorkspace.send: " + errorMessage);
			return null;
		}
		if (v == null) {
			v = new Vector();
		}
		return v;
	}

	/**
	 * Sends the MessageAA0A to the server and returns the received messages filtered 
	 * by MessageAA0B.
	 * @throws SP_Exception
	 */
	Stream<MessageAA0B> sendMessageAA0A(MessageAA0A m) throws SP_Exception {
		// The filter drops replies that are not MessageAA0B. A missing connection raises
		// CommunicationException, which the SP_Exception catch rethrows; other exceptions are
		// logged and give an empty stream.
		Connection c = null;

		try {
			c = Connection.getConnection(workspace, (short) 32);
			if (c == null) {
				throw new CommunicationException(10, workspace);
			}

			PackageOutputStream po = new PackageOutputStream(c);
			po.addMessage(m);
			logger.debug("ConfigurationWorkspace.send: added msg=" + m);
			po.send();
			logger.debug("ConfigurationWorkspace.send: sent msg=" + m);
			PackageInputStream pi = new PackageInputStream(c);
			pi.receive();
			return pi.getMessages().stream().filter(MessageAA0B.class::isInstance);
		} catch (SP_Exception e) {
			logger.debug("ConfigurationWorkspace.send: ", e);
			throw e;
		} catch (Exception e) {
			logger.debug("ConfigurationWorkspace.send: ", e);
		} finally {
			if (c != null) {
				c.closeConnection();
			}
		}
		return Stream.empty();
	}

	/**
	 * Pages through all elements. The first request uses id "" and flags 512, and each following
	 * request starts at the largest element id received so far. Paging stops when a page is empty,
	 * when the flags of the checked reply lack bit 0x10000, or when the largest id does not exceed
	 * the previous start id, which would otherwise repeat the same request forever. Example: a
	 * first page with ids "a" to "m" and the bit set leads to MessageAA0A("m").
	 */
	public Collection<MessageAA0B> sendMessageAA0A() throws SP_Exception {
		Set<MessageAA0B> filtered = new HashSet();

		String msgID = "";
		while (true) {
			MessageAA0A m = new MessageAA0A(msgID);
			m.flags = 512;
			List<MessageAA0B> messages = sendMessageAA0A(m).collect(Collectors.toList());
			if (messages.isEmpty()) {
				return filtered;
			}

			filtered.addAll(messages);
			// Only one reply of the page is checked, whichever findAny returns.
			boolean moreMessages = (messages.stream().findAny().get().flags & 0x10000) != 0;
			if (!moreMessages) {
				return filtered;
			}

			String lastReceivedId = messages.stream()
					.map((message) -> {
						return (ConfigurationElement) message.obj;
					})
					.map((ce) -> ce.id)
					.collect(Collectors.maxBy(String::compareTo))
					.get();
			if (lastReceivedId.compareTo(msgID) > 0) {
				msgID = lastReceivedId;
			} else {
				logger.error("MessageAA0A: Protocol of commumication between client and server was broken, answer messages (MessageAA0B) must be sortred by configuration element id", new RuntimeException());
				break;
			}

		}

		return filtered;
	}

	/**
	 * Builds a seven-slot row: 0 id, 1 description, 3 value, 4 the same object as slot 0, slots 2
	 * and 5 false and slot 6 the integer 0. A null element gives empty strings in slots 0, 1 and
	 * 3.
	 */
	public Object[] getElement(ConfigurationElement ce) {
		Object ret[] = new Object[7];
		ret[6] = new Integer(0);
		ret[2] = new Boolean(false);
		ret[5] = new Boolean(false);

		if(ce == null) {
			ret[0] = "";
			ret[1] = "";
			ret[3] = "";
		} else {
			ret[0] = ce.id;
			ret[1] = ce.description;
			ret[3] = ce.value;
		}     
		
		ret[4] = ret[0];
		
		
		return ret;
	}

	/**
	 * Reads slots 0, 1 and 3 of a row as built by getElement. max is raised before use, and its
	 * low 16 bits go big-endian into oid[1] and oid[2]: for max 299 the new value 300 is 0x012C,
	 * so oid[1] = 1 and oid[2] = 44. After a successful create, the element is added to
	 * activeElements and slot 2 is set to false.
	 */
	public boolean insertEntry(Object e[]){
		
		ConfigurationElement ce = new ConfigurationElement(0);
		ce.id = (String)e[0];
		ce.description = (String)e[1];
		ce.value = (String)e[3];
		max += 1;
		ce.oid[1] = (byte) ((max>>8) & 0xFF);
		ce.oid[2] = (byte) (max & 0xFF);
		
		if (changeConfigurationData('C',ce)) {
			try {
				// getActiveElements may first load from the server; if that fails, the failure is
				// logged and the insert still returns true.
				getActiveElements().put(ce.id,ce);	
			} catch (SP_Exception t) {
				Globals.getTraceLog().println(1, "ConfigurationWorkspace.insertEntry() - ", t);
			}
			e[2] = new Boolean(false);
			return true;
		} else {
			return false;
		}		
	}

	/**
	 * Checks, if the new element would overwrite an already existing one.
	 * @param newAttributeSet the attribute set of the new address map item.
	 * @param newElementId the new element Id.
	 * @return true, if a conflict was found
	 */
	public boolean checkForConflicts (AddressMapAttributeSet newAttributeSet, String newElementId) {
		AddressMapItem existingOther = lookupAddressMapItem(newAttributeSet);
		boolean result = false;
		// The element handling attribute decides which slots of the matching item are compared:
		// PRIVATE checks the private element, COMMON the common one and BOTH both. A slot
		// conflicts when it holds an id that differs ignoring case; with an existing private
		// element "Foo", the new id "foo" passes while "bar" conflicts. No matching item means no
		// conflict.
		if (existingOther != null) {
			String handling = newAttributeSet.getAttributeValue(AddressMapAttribute.ELEMENT_HANDLING);
			if (ConfigurationElementHandlingType.PRIVATE.getId().equals(handling) || ConfigurationElementHandlingType.BOTH.getId().equals(handling)) {
				result = result || overwritesOtherElement(existingOther, newElementId, true);
			}
			if (ConfigurationElementHandlingType.COMMON.getId().equals(handling) || ConfigurationElementHandlingType.BOTH.getId().equals(handling)) {
				result = result || overwritesOtherElement(existingOther, newElementId, false);
			}
		}
		return result;
	}

	/**
	 * First looks for an item equal to ami with INSTANCE and MACHINE set to "*". If that gives no
	 * usable common element, INSTANCE_TYPE is also set to "*" on the same attribute set and the
	 * lookup repeated. Returns null when neither lookup yields a non-empty common element.
	 */
	public String findBestMatchingCommonElement(AddressMapItem ami) {
		logger.debug("Finding best matching element for AMI " + ami);
		AddressMapAttributeSet ams = new AddressMapAttributeSet(ami);
		ams.setAttributeValue(AddressMapAttribute.INSTANCE, "*");
		ams.setAttributeValue(AddressMapAttribute.MACHINE, "*");
		AddressMapItem result = lookupAddressMapItem(ams);
		String ce = extractCommonElement(result);
		if (ce == null) {
			ams.setAttributeValue(AddressMapAttribute.INSTANCE_TYPE, "*");
			result = lookupAddressMapItem(ams);
			ce = extractCommonElement(result);
		}
		logger.debug("returned CE " + ce + " from AMI " + result);
		return ce;
	}

	private String extractCommonElement(AddressMapItem item) {
		if (item == null) {
			return null;
		} else {
			if (item.commonElement == null || item.commonElement.length() <= 0) {
				return null;
			} else {
				return item.commonElement;
			}
		}
	}

	/**
	 * A null slot never conflicts.
	 */
	private boolean overwritesOtherElement (AddressMapItem item, String newElementId, boolean privateElement) {
		if (privateElement) {
			return item.privateElement != null && !item.privateElement.equalsIgnoreCase(newElementId);
		} else {
			return item.commonElement != null && !item.commonElement.equalsIgnoreCase(newElementId);
		}
	}

	/**
	 * The result is the seed followed by the ten counter digits as characters. On the first call
	 * the last digit goes from -1 to 0, then getSeed fetches a seed and resets all digits to 0. So
	 * the first id is seed + "0000000000" and the next ends in "01". When incrementCounter
	 * overflows, the seed is dropped so getSeed fetches another.
	 */
	public String getUniqueID() {
		if (!incrementCounter(counter.length - 1)){
			logger.debug("Counter overflow, getting new seed");
			seed = null;
		}
		StringBuilder sb = new StringBuilder(getSeed());
		for (int i = 0 ; i < counter.length ; i++) {
			sb.append(ALPHANUM_CHARSET[counter[i]]);
		}
		return sb.toString();
	}

	// private methods

	private String getSeed() {
		// The counter is reset only when the server call returns without an exception. If it
		// throws, a random ten-character seed is used and the counter keeps its digits.
		if (seed == null) {
			try {
				seed = this.workspace.getServerInterface().getWebServerIdentifier();
				logger.debug("Got new seed: " + seed);
				for (int i = 0 ; i < counter.length ; i++) {
					counter[i] = 0;
				}
			} catch (SP_Exception e) {
				logger.error("Can not get seed from server: ", e);
			} finally {
				if (seed == null) {
					seed = getRandomSequence();
				}
			}
		}
		return seed;
	}

	private String getRandomSequence() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0 ; i < SEED_LENGTH ; i++) {
			sb.append(ALPHANUM_CHARSET[random.nextInt(ALPHANUM_CHARSET.length)]);
		}
		logger.debug("Generated new seed: " + sb);
		return sb.toString();
	}

	/**
	 * Adds one to the digit at pos, carrying into pos - 1 when it passes 35. Example: digits
	 * ending in 0,35 become 1,0. Each digit passed on the way is set to 0, so when the carry runs
	 * past position 0 the counter is all zeros and false is returned.
	 */
	private boolean incrementCounter(int pos) {
		if (pos >= 0 && pos < counter.length) {
			counter[pos] = (byte) (counter[pos] + 1);
			if (counter[pos] > ALPHANUM_CHARSET.length - 1) {
				counter[pos] = 0;
				return incrementCounter(pos - 1);
			}
			return true;
		} else {
			//max counter count is reached, need to get new seed
			return false;
		}
	}

	/** true while the configuration is being loaded */
	public boolean isConfigurationLoading() {
		return configurationLoading ;
	}
	
	/**
	 * Loaded means getActiveMap succeeded at least once since the last reload and the element
	 * table holds at least one entry.
	 */
	public boolean isConfigurationLoaded() {
		return this.gotActiveMap && this.activeElements != null && ! this.activeElements.isEmpty() ;
	}
	
	/** 
	 * Resets all caches. Use with great care.
	 */
	public void forgetAll() {
		// New empty caches drop all staged changes. gotActiveMap and gotActiveElements are not
		// cleared, so until reload getActiveMap keeps returning the held activeMap and
		// getActiveElements returns the new empty table.
		this.activeElements = new Hashtable<>();
		cachedConfigurationElements = new DirtyCache<>();
		cachedAddressMapItems = new DirtyCache<>();
	}

}
