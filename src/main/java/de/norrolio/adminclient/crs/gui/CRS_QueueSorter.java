/*
 * Orders queues by ascending getNumber: numbers 5 and 2 return 1, so 2 sorts first; equal numbers
 * return 0. Any non-queue argument makes the cast throw ClassCastException.
 */
package de.norrolio.adminclient.crs.gui;

import de.norrolio.adminclient.crs.businessmodel.CRS_Queue;

import java.util.Comparator;

public class CRS_QueueSorter implements Comparator
{
    public int compare(Object objReg1, Object objReg2)
    {
        CRS_Queue queue1 = (CRS_Queue)objReg1;
        CRS_Queue queue2 = (CRS_Queue)objReg2;

        int iReturnValue = 0;
    
        if (queue1.getNumber() > queue2.getNumber())
        {
            iReturnValue = 1;
        }
        else if (queue1.getNumber() < queue2.getNumber())
        {
            iReturnValue = -1;
        }
        

        return iReturnValue;
    }
}
