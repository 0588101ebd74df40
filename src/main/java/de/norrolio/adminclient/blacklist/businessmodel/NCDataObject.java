package de.norrolio.adminclient.blacklist.businessmodel;

import de.norrolio.signplus.client.businessModel.SB_Object;

/** 
* This class represents the business object for the NonChiffredData.
**/

public class NCDataObject extends SB_Object {
}
