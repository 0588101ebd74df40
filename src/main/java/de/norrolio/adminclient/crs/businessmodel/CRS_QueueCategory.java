package de.norrolio.adminclient.crs.businessmodel;

/**
 * A queue category of the rule server configuration (QueueCategory node of crsConfig.xml): its id
 * is stored in a queue, its type "visual" or another (technical) decides which queues offer it, and
 * its name is what the category combo box shows.
 */
public class CRS_QueueCategory
{
    private String id = null;

    private String type = null;

    private String name = null;

    /**
     * All three are stored as given; none is checked.
     */
    public CRS_QueueCategory(String id, String type, String name)
    {
        this.id = id;
        this.type = type;
        this.name = name;
    }

    public String getId()
    {
        return id;
    }

    public String getType()
    {
        return type;
    }

    /**
     * The name, as shown in the category combo box.
     */
    public String toString()
    {
        // The combo box shows this text, so changing it changes what users see.
        return name;
    }
}
