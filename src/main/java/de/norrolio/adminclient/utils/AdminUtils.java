package de.norrolio.adminclient.utils;

import de.norrolio.adminclient.parameter.businessmodel.AddressMapItem;
import de.norrolio.signplus.client.utils.Globals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers with no state of their own.
 */
public class AdminUtils
{
	// return all elements names from a list of string arrays
	public static ArrayList getAllElementNames(ArrayList elements)
	{
		// Flattens the arrays in list order, so {"a","b"} and {"c"} give [a, b, c]; an empty list
		// gives an empty result.
		ArrayList result = new ArrayList();
		
		for (int i = 0; i < elements.size(); i++)
		{
			// Every element must be a String array, otherwise the cast throws ClassCastException.
			String[] currentNamespaceElementName = (String[]) elements.get(i);

			for (int j = 0; j < currentNamespaceElementName.length; j++)
				result.add(currentNamespaceElementName[j]);
		}

		return result;
	}

	// determines whether the element of the given AddressMapItem is one of the given crs elements
	public static boolean isCrsAddressMapItem(AddressMapItem item, List<String> crsElements)
	{
		boolean addressIsCRSAdress = false;

		for (int i = 0; i < crsElements.size(); i++)
		{
			String crsElement = (String) crsElements.get(i);

			// The match ignores case, and item.privateElement must not be null or this throws.
			if (item.privateElement.equalsIgnoreCase(crsElement))
			{
				addressIsCRSAdress = true;
				break;
			}
		}

		// An empty crsElements list always gives false.
		return addressIsCRSAdress;
	}
	
	/**
	 * The method returns the given inputstream as an byte array.
	 * The stream is closed by this method after it has been read.
	 * @param stream The stream from which the data shall be read
	 * @return The bytearray containing the contents of the stream, or null if an error occured
	 */
	public static byte[] getByteArrayFromInputStream(InputStream stream)
	{
		byte[] result = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// The buffer size only sets how many bytes each read call may return; the whole stream is
		// still read.
		byte[] buffer = new byte[128];
		int bytesread=0;

		try
		{
			while ((bytesread = stream.read(buffer)) != -1)
				baos.write(buffer, 0, bytesread);

			result = baos.toByteArray();
			
			// The stream is closed only after a full read; if reading throws, it stays open and
			// null is returned.
			stream.close();
		}
		catch (Exception e)
		{
			Globals.getTraceLog().println(1, "AdminUtils.getByteArrayFromInputStream() - an error occured:",e);
		}
		
		return result;
	}
}
