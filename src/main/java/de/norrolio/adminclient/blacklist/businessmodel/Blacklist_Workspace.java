/*
 * Singleton workspace that the admin client uses to read and write blacklist data: checkstock
 * entries, payee categories, categories and a payee-name list. The first four are fetched from and
 * sent through the Admin_ServerInterface. The payee-name list is stored as one properties-format
 * ConfigurationElement through a ConfigurationWorkspace. Bank number "999" is swapped for the
 * "Bno.All.Label" display text after every read, and back to "999" before every write, so callers
 * only ever see the label. Server fetches set the static Message20 image counter and limit first
 * and reset the limit to -1 in a finally block.
 */
package de.norrolio.adminclient.blacklist.businessmodel;

import de.norrolio.adminclient.Admin_Workspace;
import de.norrolio.adminclient.parameter.businessmodel.AddressMapItem;
import de.norrolio.adminclient.parameter.businessmodel.ConfigurationElement;
import de.norrolio.adminclient.parameter.businessmodel.ConfigurationWorkspace;
import de.norrolio.adminclient.serverinterface.Admin_ServerInterface;
import de.norrolio.signplus.client.businessModel.BlacklistOperations;
import de.norrolio.signplus.client.businessModel.SB_NCStockImage;
import de.norrolio.signplus.client.exceptions.NoDataException;
import de.norrolio.signplus.client.exceptions.ServerException;
import de.norrolio.signplus.client.serverinterface.Message20;
import de.norrolio.signplus.client.serverinterface.SB_ServerInterface;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.SP_Exception;
import de.norrolio.signplus.client.utils.bmp.Bitmap;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;

public class Blacklist_Workspace 
{
	/**
	 * Colour depth used for every placeholder and error Bitmap built from an ImageIcon below.
	 */
	public static final int BITS_PER_PIXEL = 8;
	/**
	 * Created lazily by getInstance and then shared by all callers.
	 */
	private static Blacklist_Workspace INSTANCE = null;
	private static final String LINE_SEPARATOR = "\n";
	/**
	 * Static counter shared by all callers; it is reset only through resetCookieNo.
	 */
	private static int cookieNo = 0;
	/**
	 * Id, description and type of the configuration element that holds the payee-name list.
	 */
	private static final String CELEMENT_ID = "PayeeList";
	private static final String CELEMENT_DESC = "Payee name blacklist";
	private static final int CELEMENT_TYPE = 0;
	
	/**
	 * Address map entry created together with the configuration element the first time the payee
	 * list is saved; its file name is derived from CELEMENT_ID, giving "PayeeList.properties".
	 */
	private static final String AMAP_ID = "PayeeBl";
	private static final String AMAP_MACHINE_NAME = "*";
	private static final String AMAP_FILE_NAME = CELEMENT_ID + ".properties";
	private static final String AMAP_INSTANCE_TYPE = "*";
	private static final String AMAP_INSTANCE_NAME = "*";
	private static final String AMAP_COMMON_ID = null;
	private static final String AMAP_PRIVATE_ID = CELEMENT_ID;
	
	private Admin_Workspace adminWorkspace = null;
	private ConfigurationWorkspace cws = null;
	
	/**
	 * Only the first call uses adminWorkspace; later calls return the existing instance and ignore
	 * their argument.
	 */
	public static Blacklist_Workspace getInstance(Admin_Workspace adminWorkspace) throws SP_Exception
	{
		if (INSTANCE == null) {
			INSTANCE = new Blacklist_Workspace(adminWorkspace);
		}
		
		return INSTANCE; 
	}
	
	private Blacklist_Workspace(Admin_Workspace adminWorkspace)
	{
		this.adminWorkspace = adminWorkspace;
		this.cws = new ConfigurationWorkspace(false, this.adminWorkspace);
	}
	
	public void initialize() throws SP_Exception
	{
	}
	
	/**
	 * Post-increment, so after a reset the calls return 0, 1, 2 and so on.
	 */
	public static int getNextCookieNo()
	{
		return cookieNo++;
	}

	public static void resetCookieNo()
	{
		cookieNo=0;
	}
	
	/**
	 * Passes the request straight to the server interface; a NoDataException is traced at level 8
	 * and any other SP_Exception at level 1, and both are rethrown to the caller.
	 */
	public Blacklist_Checkstock getBlacklistStockImage(String bno, byte[] ident) throws SP_Exception
	{
		Blacklist_Checkstock bc = null;

		try
		{
			bc = ((Admin_ServerInterface) this.getAdminWorkspace().getServerInterface()).getBlacklistStockImage(bno, ident);
		}
		catch (SP_Exception spe)
		{
			if (spe instanceof NoDataException) 
			{
				Globals.getTraceLog().println(8, "BlacklistWorkspace.getBlacklistStockImage() - ", spe);
			}
			else 
			{
				Globals.getTraceLog().println(1, "BlacklistWorkspace.getBlacklistStockImage() - ", spe);
			}
			
			throw spe;
		}
		
		return bc;
	}
	
	/**
	 * Zeroes the static Message20 counter and sets its limit; callers pass the configured limit
	 * before a server request and -1 in a finally block, so the limit covers only that one request
	 * even when it throws.
	 */
	private void initMessage20ForBlacklistObject(int limit)
	{
		Message20.blacklistStockImageCounter = 0;
		Message20.blacklistStockImageLimit = limit;
	}

	/**
	 * Reads "Blacklist.Checkstock.Limit" from the settings through the admin workspace's property
	 * handler and unboxes it; the same lookup is repeated inline in the fetch methods below.
	 */
	private int getBlacklistLimit() 
	{
		return ((Integer) this.adminWorkspace.ph.getProperty(
				"Blacklist.Checkstock.Limit", 
				5, 
				null, 
				"settings")).intValue();
	}

	private Admin_ServerInterface getServerInterface()
	{
		return (Admin_ServerInterface)this.getAdminWorkspace().getServerInterface();
	}

	/**
	 * Lists the stock images for bno, filling images in only up to the configured limit. Because
	 * the limit check runs before count is incremented, a limit of 5 gives real images to the
	 * first six entries, and every later entry gets the not-loaded placeholder. The result holds
	 * the entries returned by updateImages first, then the placeholder entries. A ServerException
	 * or NoDataException from the listing is traced and yields an empty list.
	 */
	public List<SB_NCStockImage> getGlobalBlacklist(String bno) 
	{
		int blacklistLimit = getBlacklistLimit();
		int count = 0;
		List<SB_NCStockImage> blacklist = new ArrayList<SB_NCStockImage>();
		List<SB_NCStockImage> imagesWithoutImages = new ArrayList<SB_NCStockImage>();
		List<SB_NCStockImage> imagesNotLoaded = new ArrayList<SB_NCStockImage>();
		try 
		{
			BlacklistOperations bgb = new BlacklistOperations();
			List<SB_NCStockImage> blacklistWithoutImages = bgb.selectAll(bno,-1);
			SB_NCStockImage stockImage = null;
			for ( int i = 0 ; i < blacklistWithoutImages.size(); i++ )
			{
				stockImage = ( SB_NCStockImage ) blacklistWithoutImages.get( i );
				// A limit of -1 turns the cutoff off, so every entry is treated as within the
				// limit.
				if(blacklistLimit != -1 && count > blacklistLimit)
				{
					// The placeholder is marked imageLoaded=false so it can be told apart from a
					// real signature.
					ImageIcon notLoadedImage = (ImageIcon) adminWorkspace.getProperty("ImageSignatureNotLoaded");
					Bitmap bitmap = new Bitmap (notLoadedImage.getImage(), notLoadedImage.getIconWidth (), notLoadedImage.getIconHeight (), BITS_PER_PIXEL);
					stockImage.getImage().setImage(bitmap, (byte)1);
					stockImage.getImage().imageLoaded=false;
					imagesNotLoaded.add( stockImage );
				}
				else
				{
					// Only entries without image data are queued for loading; imageLoaded is set
					// true here before any data has been fetched.
					if(stockImage.getImage().getImage() == null)
					{
						imagesWithoutImages.add(stockImage);
					}
					stockImage.getImage().imageLoaded=true;
					count++;
				}
			}
			blacklist.addAll( updateImages ( imagesWithoutImages ) );
			blacklist.addAll( imagesNotLoaded );
		}
		catch(ServerException se)
		{
			Globals.getTraceLog().println(8, "BlacklistWorkspace.getGlobalBlacklist() - ", se);
		}
		catch(NoDataException nde)
		{
			Globals.getTraceLog().println(8, "BlacklistWorkspace.getGlobalBlacklist() - ", nde);  
		}
		return blacklist;
	}

	/**
	 * Fills in image data for the given stock images with one selectWithImages call per bank
	 * number. The two Hashtables hold parallel lists, so index i of the ident list belongs to
	 * index i of the image list. A null bank number throws NullPointerException, because Hashtable
	 * rejects null keys. Banks come out in Hashtable key order, not in input order.
	 */
	public List<SB_NCStockImage> updateImages(List<SB_NCStockImage> imagesWithoutImages ) 
	{
		List<SB_NCStockImage> imagesWithImages = new ArrayList<SB_NCStockImage>();
		Hashtable<String,List<byte[]>> hBankNoIdents = new Hashtable<String,List<byte[]>>();
		Hashtable<String,List<SB_NCStockImage>> hBankNoImages = new Hashtable<String,List<SB_NCStockImage>>();
		SB_NCStockImage stockImage = null;
		ImageIcon notLoadedImage = null;
		ImageIcon errorImage = null;
		Bitmap bitmap = null;
		// Build hashtable with bank number as key and a list containing all the idents of all stockimages belonging to that bank number
		for ( SB_NCStockImage snsi: imagesWithoutImages )
		{
			byte[] ident = snsi.getImage().getIdent();
			String bno = snsi.getBankNo();
			if(!hBankNoIdents.containsKey(bno))
			{
				hBankNoIdents.put(bno, new ArrayList<>());
				hBankNoImages.put(bno, new ArrayList<>());
			}
			
			hBankNoIdents.get(bno).add(ident);
			hBankNoImages.get(bno).add(snsi);
		}
		// Load in Images to all SB_NCImages
		for ( String bankNo: hBankNoIdents.keySet())
		{
			List<SB_NCStockImage> signaturesLoaded = new ArrayList<SB_NCStockImage>();
			try
			{
				BlacklistOperations bgb = new BlacklistOperations();
				signaturesLoaded.addAll( bgb.selectWithImages(bankNo, hBankNoIdents.get(bankNo)));//this can deliver less signatures than sent in
				for (SB_NCStockImage image : signaturesLoaded)
				{
					image.getImage().imageLoaded = true;
				}
			}
			catch(Exception e)
			{
				Globals.getTraceLog().printStackTrace(e);
			}
			finally
			{
				//Add error image to rest of list
				if(signaturesLoaded.size() < hBankNoIdents.get(bankNo).size())
				{
					int count = signaturesLoaded.size();
					for(int i = count; i < hBankNoIdents.get(bankNo).size(); i++)
					{
						stockImage = hBankNoImages.get(bankNo).get(i);
						if(i == count)
						{
							errorImage = (ImageIcon) adminWorkspace.getProperty("ImageSignatureError");
							bitmap = new Bitmap (errorImage.getImage(), errorImage.getIconWidth (), errorImage.getIconHeight (), BITS_PER_PIXEL);
							stockImage.getImage().setImage(bitmap, (byte)1);
							stockImage.getImage().imageLoaded=true;
						}
						else
						{
							notLoadedImage = (ImageIcon) adminWorkspace.getProperty("ImageSignatureNotLoaded");
							bitmap = new Bitmap (notLoadedImage.getImage(), notLoadedImage.getIconWidth (), notLoadedImage.getIconHeight (), BITS_PER_PIXEL);
							stockImage.getImage().setImage(bitmap, (byte)1);
							stockImage.getImage().imageLoaded=false;
						}
						signaturesLoaded.add(stockImage);
					}
				}
				
				imagesWithImages.addAll( signaturesLoaded );
			}
		}
		return imagesWithImages;
	}
	
	/**
	 * Fetches all checkstock entries with an empty bank number and keeps only those the current
	 * user may see. A server SP_Exception is traced and swallowed, leaving prepareCs as the empty
	 * Vector created above, so the result is empty rather than an exception.
	 */
	public Vector<Blacklist_Object> getBlacklistCheckstock() throws SP_Exception
	{
		Vector<Blacklist_Object> prepareCs = new Vector<Blacklist_Object>();		
		Vector<Blacklist_Object> cs = new Vector<Blacklist_Object>();
		String bno = "";
		// The visible list contains the label in place of "999", which is why the filter below
		// checks "999" entries against the label.
		Vector<String> bnosVisible = this.getVisibleBankNumbers(false);
		int[] errorCodes = new int[] {
				SB_ServerInterface.REQ0_BL_STOCKIMAGE,
				SB_ServerInterface.REQ1_NCB_IMAGE,
				0,
				0};

		int blacklistStockImageLimit = ((Integer) this.adminWorkspace.ph.getProperty(
				"Blacklist.Checkstock.Limit", 
				5, 
				null, 
				"settings")).intValue();

		this.initMessage20ForBlacklistObject(blacklistStockImageLimit);
		
		try
		{
			prepareCs = ((Admin_ServerInterface) this.getAdminWorkspace().getServerInterface()).getBlacklistCheckstock(errorCodes, bno, blacklistStockImageLimit);
		}
		catch (SP_Exception spe)
		{
			if (spe instanceof NoDataException) 
			{
				Globals.getTraceLog().println(8, "BlacklistWorkspace.getBlacklistCheckstock() - ", spe);
			}
			else 
			{
				Globals.getTraceLog().println(1, "BlacklistWorkspace.getBlacklistCheckstock() - ", spe);
			}
		}
		finally
		{
			// Runs even when the request throws, so the Message20 limit never stays set after this
			// call.
			this.initMessage20ForBlacklistObject(-1);
		}

		// Only add checkstocks with allowed banknumbers to list
		for ( Blacklist_Object bo: prepareCs )
		{
			if(bnosVisible.contains(bo.getBno()))
			{
				cs.add(bo);
			}
			else if(bo.getBno().equalsIgnoreCase("999") && bnosVisible.contains((String) this.adminWorkspace.ph.getProperty("Bno.All.Label", "Blacklist_Panel")))
			{
				cs.add(bo);
			}
		}
		
		// Converts the kept "999" entries to the label only after filtering, because the filter
		// compares the raw server values.
		this.prepareBlacklistObjectsToRead(cs);
		
		return cs;
	}
	
	/**
	 * Same visibility filter as getBlacklistCheckstock, applied to the categories returned by
	 * getPayeeCategories(""). Unlike that method, server errors propagate here, because the
	 * overload rethrows them.
	 */
	public Vector<PayeeCategory> getPayeeCategories() throws SP_Exception
	{
		Globals.getTraceLog().println(4, "BlacklistWorkspace.getPayeeCategories() - ");

		Vector<PayeeCategory> validPayeeCategories = new Vector<PayeeCategory>();
		Vector<String> bnosVisible = this.getVisibleBankNumbers(false);
		Vector<PayeeCategory> payeeCategories = this.getPayeeCategories("");
		
		for (PayeeCategory payeeCategory : payeeCategories)
		{
			if (bnosVisible.contains(payeeCategory.getBno()))
			{
				validPayeeCategories.add(payeeCategory);
			}
			else if (payeeCategory.getBno().equalsIgnoreCase("999") && 
					bnosVisible.contains((String) this.adminWorkspace.ph.getProperty("Bno.All.Label", "Blacklist_Panel")))
			{
				validPayeeCategories.add(payeeCategory);
			}
		}
		
		return validPayeeCategories;
	}

	
	/**
	 * Fetches payee categories for bno while the Message20 limit is in force, then replaces "999"
	 * with the label; every SP_Exception is traced and rethrown.
	 */
	public Vector<PayeeCategory> getPayeeCategories(String bno) throws SP_Exception
	{
		Globals.getTraceLog().println(4, "BlacklistWorkspace.getPayeeCategories() - " + "getting payee categories for bno:" + bno);

		Vector<PayeeCategory> payeeCategories = null;

		int[] errorCodes = new int[] {
				SB_ServerInterface.REQ0_BL_STOCKIMAGE,
				SB_ServerInterface.REQ1_NCB_IMAGE,
				0,
				0};

		int blacklistStockImageLimit = ((Integer) this.adminWorkspace.ph.getProperty(
				"Blacklist.Checkstock.Limit", 
				5, 
				null, 
				"settings")).intValue();

		this.initMessage20ForBlacklistObject(blacklistStockImageLimit);
		
		try
		{
			payeeCategories = ((Admin_ServerInterface) this.getAdminWorkspace().getServerInterface()).getPayeeCategories(errorCodes, bno, blacklistStockImageLimit);
		}
		catch (SP_Exception spe)
		{
			if (spe instanceof NoDataException) 
			{
				Globals.getTraceLog().println(8, "BlacklistWorkspace.getPayeeCategories() - ", spe);
			}
			else 
			{
				Globals.getTraceLog().println(1, "BlacklistWorkspace.getPayeeCategories() - ", spe);
			}
			
			throw spe;
		}
		finally
		{
			this.initMessage20ForBlacklistObject(-1);
		}

		this.preparePayeeCategoriesToRead(payeeCategories);
		
		return payeeCategories;
	}
	
	/**
	 * Returns the categories from the server with state 0. If the server returns null or throws
	 * NoDataException, it returns a new Categories("999") with state 1 instead, so
	 * updateCategories will later send it as a change. Any other SP_Exception is rethrown.
	 */
	public Categories getCategories() throws SP_Exception
	{
		String bno = "";
		Categories categories = null;
		int[] errorCodes = new int[] {
				SB_ServerInterface.REQ0_BL_STOCKIMAGE,
				SB_ServerInterface.REQ1_NCB_IMAGE,
				0,
				0};

		int blacklistStockImageLimit = ((Integer) this.adminWorkspace.ph.getProperty(
				"Blacklist.Checkstock.Limit", 
				5, 
				null, 
				"settings")).intValue();
		
		this.initMessage20ForBlacklistObject(blacklistStockImageLimit);
		
		try
		{
			categories = ((Admin_ServerInterface) this.getAdminWorkspace().getServerInterface()).getCategories(errorCodes, bno, blacklistStockImageLimit);
			
			if (categories == null)
			{
				Globals.getTraceLog().println(4, "BlacklistWorkspace.getCategories() - " + "no categories found, creating new one...");
				categories = new Categories("999");
				categories.setState(1);
			}
			else
			{
				categories.setState(0);
			}
		}
		catch (SP_Exception spe)
		{
			if (!(spe instanceof NoDataException)) 
			{
				Globals.getTraceLog().println(1, "BlacklistWorkspace.getCategories() - ", spe);
				
				throw spe;
			}
			
			Globals.getTraceLog().println(4, "BlacklistWorkspace.getCategories() - " + "no categories found, creating new one...");
			categories = new Categories("999");
			categories.setState(1);
		}
		finally
		{
			this.initMessage20ForBlacklistObject(-1);
		}
		
		Globals.getTraceLog().println(4, "BlacklistWorkspace.getCategories() - " + "returning " + categories);
		
		return categories;
	}

	/**
	 * Sends only the entries whose state is not 0, with the label turned back into "999". After a
	 * successful call, entries with state 3 are removed from the caller's vector; the others get
	 * the label back and are untouched. The same objects sit in both vectors, so these changes
	 * show up in cs.
	 */
	public void updateBlacklistCheckstock(Vector<Blacklist_Checkstock> cs) throws SP_Exception
	{
		Vector<Blacklist_Checkstock> prepareCs = new Vector<Blacklist_Checkstock>();

		// prepare list for server interface
		for (int i=0; i < cs.size(); i++)
		{
			Blacklist_Checkstock bc = (Blacklist_Checkstock) cs.get(i);
			
			// State 0 entries are left out of the request and keep their label.
			if (bc.getState() == 0) continue;
			
			prepareCs.add(bc);
			
			if (bc.getBno().equalsIgnoreCase((String) this.adminWorkspace.ph.getProperty("Bno.All.Label", "Blacklist_Panel")))
			{
				bc.setBno("999");
			}
		}
		
		try
		{
			((Admin_ServerInterface) this.getAdminWorkspace().getServerInterface()).updateBlacklistCheckstock(prepareCs);

			// ensures resetting the right objects in checkstock
			for (int i=0; i<prepareCs.size(); i++)
			{
				Blacklist_Checkstock bc = (Blacklist_Checkstock) prepareCs.get(i);
				
				if (bc.getState() == 3)
				{
					cs.remove(bc);
					continue;
				}
				
				if (bc.getBno().equalsIgnoreCase("999"))
				{
					bc.setBno((String) this.adminWorkspace.ph.getProperty("Bno.All.Label", "Blacklist_Panel"));
				}

				bc.untouch();
			}
		}
		catch (SP_Exception spe)
		{ 
			Globals.getTraceLog().println(1, "BlacklistWorkspace.updateBlacklistCheckstock() - ", spe);
			
			throw spe;
		}
	}
	
	/**
	 * Same flow as updateBlacklistCheckstock, applied to payee categories: skip state 0, send with
	 * "999", then remove state 3 and untouch the rest in the caller's vector.
	 */
	public void updatePayeeCategories(Vector<PayeeCategory> payeeCategories) throws SP_Exception
	{
		Vector<PayeeCategory> validPayeeCategories = new Vector<PayeeCategory>();

		// prepare list for server interface
		for (int i=0; i < payeeCategories.size(); i++)
		{
			PayeeCategory payeeCategory = (PayeeCategory) payeeCategories.get(i);
			
			if (payeeCategory.getState() == 0) continue;
			
			validPayeeCategories.add(payeeCategory);
			
			if (payeeCategory.getBno().equalsIgnoreCase((String) this.adminWorkspace.ph.getProperty("Bno.All.Label", "Blacklist_Panel")))
			{
				payeeCategory.setBno("999");
			}
		}
		
		try
		{
			((Admin_ServerInterface) this.getAdminWorkspace().getServerInterface()).updatePayeeCategories(validPayeeCategories);

			// ensures resetting the sent payee categories
			for (int i=0; i<validPayeeCategories.size(); i++)
			{
				PayeeCategory payeeCategory = (PayeeCategory) validPayeeCategories.get(i);
				
				if (payeeCategory.getState() == 3)
				{
					payeeCategories.remove(payeeCategory);
					continue;
				}
				
				if (payeeCategory.getBno().equalsIgnoreCase("999"))
				{
					payeeCategory.setBno((String) this.adminWorkspace.ph.getProperty("Bno.All.Label", "Blacklist_Panel"));
				}

				payeeCategory.untouch();
			}
		}
		catch (SP_Exception spe)
		{ 
			Globals.getTraceLog().println(1, "BlacklistWorkspace.updatePayeeCategories() - ", spe);
			
			throw spe;
		}
	}
	
	/**
	 * A state of 0 means no change, so no server call is made; after a successful update, untouch
	 * resets the state.
	 */
	public void updateCategories(Categories categories) throws SP_Exception
	{
		// only update if necessary
		if (categories.getState() != 0)
		{
			try
			{
				((Admin_ServerInterface) this.getAdminWorkspace().getServerInterface()).updateCategories(categories);
				
				categories.untouch();
			}
			catch (SP_Exception spe)
			{ 
				Globals.getTraceLog().println(1, "BlacklistWorkspace.updateCategories() - ", spe);
				
				throw spe;
			}
		}
	}
	
	/**
	 * Reads the payee-name list from the configuration element's value, parsed as properties text.
	 * If the element does not exist, the result is an empty Vector. An IOException while loading
	 * the text becomes an InvalidConfiguration SP_Exception.
	 */
	public Vector loadBlacklistPayeeNames() throws SP_Exception
	{
		Optional<ConfigurationElement> optional = cws.getConfigurationElement(CELEMENT_ID);
		if (optional.isPresent())
		{
			Properties props = new Properties();
			try
			{
				props.load(new StringReader(optional.get().value));
				
				// payee: bno-payeeName
				Vector payeeList = getPayeeListFromProperties(props);
				
				prepareBlacklistObjectsToRead(payeeList);
				
				return payeeList;
			}
			catch (IOException ex) 
			{
				Globals.getTraceLog().println(1,
						"Blacklist_Workspace.loadBlacklistPayeeNames()", ex);
				throw new SP_Exception(0, "SP_Exception.Blacklist.Error.InvalidConfiguration");
			}
		}
		return new Vector();
	}
	
	/**
	 * Expects "BNO.List" to hold bank numbers separated by spaces. For each bank, "<bno>.Name.0"
	 * holds a count n and the names are at .Name.1 to .Name.n. For example, "BNO.List=100" with
	 * "100.Name.0=2", "100.Name.1=A" and "100.Name.2=B" yields two entries for bank 100.
	 */
	protected Vector getPayeeListFromProperties(Properties props) throws SP_Exception
	{
		Vector payeeList = new Vector();
		try
		{
			StringTokenizer st = new StringTokenizer(props.getProperty("BNO.List"), " ");
			ArrayList<String> bnoList = new ArrayList<String>();
			while(st.hasMoreTokens())
			{
				bnoList.add(st.nextToken());
			}
			
			for (int i = 0; i < bnoList.size(); i++)
			{
				String bno = (String) bnoList.get(i);			
				int size = Integer.valueOf((String) props.get(bno+".Name.0")).intValue();
				for(int j = 1; j <= size; j++)
				{
					String name = props.getProperty(bno+".Name."+j);
					if(name != null)
					{
						payeeList.add(new Blacklist_PayeeName(bno, name));
					}
					else
					{
						// A missing name within the counted range is turned into the common error
						// path below.
						throw new Exception();
					}
					
				}
			}
		}
		catch(Exception e)
		{
			Globals.getTraceLog().println(1,
					"Blacklist_Workspace.getPayeeListFromProperties()", e);
			throw new SP_Exception(0, "SP_Exception.Blacklist.Error.InvalidConfiguration");
		}
		
		return payeeList;
	}
	
	/**
	 * Builds the text that getPayeeListFromProperties reads back. Entries with state 3 are left
	 * out, and names are grouped by bank number. For bank 100 with names A and B the text is
	 * "BNO.List=100 " followed by the lines "100.Name.0=2", "100.Name.1=A" and "100.Name.2=B". A
	 * bank whose names are all in state 3 does not appear at all.
	 */
	protected String getPayeeListContent(Vector payeeList)
	{
		StringBuffer sbProps = new StringBuffer();
		Hashtable<String, ArrayList> hTableBnoAndNames = new Hashtable<String, ArrayList>();
		for (int i = 0; i < payeeList.size(); i++)
		{
			Blacklist_PayeeName Blacklist_PayeeName = (Blacklist_PayeeName) payeeList.get(i);
			if(Blacklist_PayeeName.getState() == 3)
			{
				continue;
			}
			ArrayList<String> bnoNames = hTableBnoAndNames.get(Blacklist_PayeeName.getBno());
			if(bnoNames == null)
			{
				ArrayList<String> bnoList = new ArrayList<String>();
				bnoList.add(Blacklist_PayeeName.getName());
				hTableBnoAndNames.put(Blacklist_PayeeName.getBno(), bnoList);
			}
			else
			{
				bnoNames.add(Blacklist_PayeeName.getName());
			}
		}
		sbProps.append("BNO.List=");
		// Both loops enumerate the same unchanged Hashtable, so the banks in BNO.List and the name
		// blocks come out in the same order.
		for(Enumeration<String> e = hTableBnoAndNames.keys(); e.hasMoreElements();)
		{
			String bno = (String) e.nextElement();
			sbProps.append(bno);
			sbProps.append(" ");
		}
		sbProps.append(LINE_SEPARATOR);
		for(Enumeration<String> e = hTableBnoAndNames.keys(); e.hasMoreElements();)
		{
			String bno = (String) e.nextElement();
			ArrayList bnoList = hTableBnoAndNames.get(bno);
			sbProps.append(bno+".Name.0="+bnoList.size());
			sbProps.append(LINE_SEPARATOR);
			for(int j = 0; j < bnoList.size(); j++)
			{
				sbProps.append(bno+".Name."+(j+1)+"="+ ((String) bnoList.get(j)));
				sbProps.append(LINE_SEPARATOR);
			}
		}
		return sbProps.toString();
	}
	
	/**
	 * Writes the payee names into the configuration element: 'C' creates it if it is absent, 'M'
	 * modifies it otherwise. The "999" conversion must run before getPayeeListContent so the
	 * stored text never contains the label. A newly created element also gets its address map
	 * entry.
	 */
	public void saveBlacklistPayeeNames(Vector payeeNames) throws SP_Exception
	{
		Optional<ConfigurationElement> optional = cws.getConfigurationElement(CELEMENT_ID);
		ConfigurationElement element = optional.orElse(null);
		
		prepareBlacklistObjectsToSave(payeeNames);
		
		String payeeListContent = getPayeeListContent(payeeNames);
		boolean addressMapNeedsUpdate = false;

		if (element == null)
		{
			// The element is sized from the generated content's length; the modify branch updates
			// that length the same way.
			element = new ConfigurationElement(payeeListContent.length());
			element.id = CELEMENT_ID;
			element.description = CELEMENT_DESC;
			element.elementType = CELEMENT_TYPE;
			element.value = payeeListContent;
			cws.changeConfigurationDataWithErrorFeedback('C', element);
			addressMapNeedsUpdate = true;
		}
		else
		{
			element.value = payeeListContent;
			element.updateLength(payeeListContent.length());
			cws.changeConfigurationDataWithErrorFeedback('M', element);
		}
		
		// Keep the values the same for local use
		prepareBlacklistObjectsToRead(payeeNames);
		
		if (addressMapNeedsUpdate) 
		{
			// create address map
			AddressMapItem addressMapItem = new AddressMapItem();
			addressMapItem.commonElement = AMAP_COMMON_ID;
			addressMapItem.id = AMAP_ID;
			addressMapItem.file = AMAP_FILE_NAME;
			addressMapItem.instance = AMAP_INSTANCE_TYPE;
			addressMapItem.machine = AMAP_MACHINE_NAME;
			addressMapItem.privateElement = AMAP_PRIVATE_ID;
			addressMapItem.component = AMAP_INSTANCE_NAME;

			try 
			{
				// If creating the address map fails, the element created above is deleted again
				// with 'D' and the original exception is rethrown. If the delete also throws, that
				// exception is the one that propagates.
				cws.changeConfigurationDataWithErrorFeedback(
						'C', addressMapItem);
			} 
			catch (SP_Exception exception) 
			{
				
				// Roll back configuration item
				cws.changeConfigurationDataWithErrorFeedback(
						'D', element);

				throw exception;
			}
		}

		// drop deleted payee names and reset the state of the others
		Iterator iterator = payeeNames.iterator();
		// Runs only after all the configuration changes have succeeded: deleted names leave the
		// caller's vector and the rest go back to state 0.
		while (iterator.hasNext())
		{
			Blacklist_PayeeName cs = (Blacklist_PayeeName) iterator.next();
			
			if (cs.getState() == 3)
			{
				iterator.remove();
				continue;
			}
			
			cs.setState(0);
		}
	}

	
	public Admin_Workspace getAdminWorkspace()
	{
		return this.adminWorkspace;
	}
	
	/**
	 * The label is compared ignoring case, so any capitalization of it is stored as "999".
	 */
	protected void prepareBlacklistObjectsToSave(Vector<Blacklist_Object> blacklistObjects) 
	{
		for (int i=0; i < blacklistObjects.size(); i++)
		{
			Blacklist_Object blacklistObject = (Blacklist_Object) blacklistObjects.get(i);
			
			if (blacklistObject.getBno().equalsIgnoreCase((String) this.adminWorkspace.ph.getProperty("Bno.All.Label", "Blacklist_Panel")))
			{
				blacklistObject.setBno("999");
			}
		}
		
	}

	/**
	 * Mirror of prepareBlacklistObjectsToSave for payee categories: a "999" bank number becomes
	 * the display label.
	 */
	protected void preparePayeeCategoriesToRead(Vector<PayeeCategory> blacklistObjects) 
	{
		for (int i=0; i < blacklistObjects.size(); i++)
		{
			Blacklist_Object blacklistObject = (Blacklist_Object) blacklistObjects.get(i);
			
			if (blacklistObject.getBno().equalsIgnoreCase("999"))
			{
				blacklistObject.setBno((String) this.adminWorkspace.ph.getProperty("Bno.All.Label", "Blacklist_Panel"));
			}
		}
		
	}

	/**
	 * Also applied to payee names after loading and after saving, so callers keep working with the
	 * label.
	 */
	protected void prepareBlacklistObjectsToRead(Vector<Blacklist_Object> blacklistObjects) 
	{
		for (int i=0; i < blacklistObjects.size(); i++)
		{
			Blacklist_Object blacklistObject = (Blacklist_Object) blacklistObjects.get(i);
			
			if (blacklistObject.getBno().equalsIgnoreCase("999"))
			{
				blacklistObject.setBno((String) this.adminWorkspace.ph.getProperty("Bno.All.Label", "Blacklist_Panel"));
			}
		}
		
	}
	
	/**
	 * Copies the session's bank numbers and keeps those for which the current user has the
	 * "SB_Administrator" right. "999" itself is never returned: it is replaced by the label, and
	 * only when the "Use.999" blacklist setting is true.
	 */
	public Vector<String> getVisibleBankNumbers(boolean forAdd)
	{
		Vector<String> tmpSessionBankNos = new Vector<String>(this.adminWorkspace.getBankNumbers());
		Vector<String> bnos = new Vector<String>();
		String right = "SB_Administrator";
		
		for (int i=0; i<tmpSessionBankNos.size(); i++)
		{
			String bno = (String) tmpSessionBankNos.get(i);
			if (this.adminWorkspace.getCurrentUser().hasEffectiveRight(right, bno))
			{
				if (bno.equalsIgnoreCase("999"))
				{
					if ((Boolean) this.adminWorkspace.ph.getProperty("Use.999", 
												0, 
												"Blacklist", 
												"settings"))
					{
						bnos.add((String) this.adminWorkspace.ph.getProperty("Bno.All.Label", "Blacklist_Panel"));
					}
				}
				else
				{
					bnos.add(bno);
				}
			}
		}
		
		return bnos;
	}
}
