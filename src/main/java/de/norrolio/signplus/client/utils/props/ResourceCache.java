package de.norrolio.signplus.client.utils.props;

import de.norrolio.signplus.client.businessModel.PropertyHandler;

/**
 * The property files of the running client, looked up by file name.
 */
public class ResourceCache {

    /** kinds of client that use the resources */
    public enum InstanceType { AdminClient }

    /** the kind of client running, set at start */
    public static InstanceType INSTANCE_TYPE;

    /**
     * Created with the class; every get() returns this same instance.
     */
    private static final ResourceCache INSTANCE = new ResourceCache();

    public static ResourceCache get() {
        return INSTANCE;
    }

    /** The value of a full key in the named property file, or null. */
    public String getProperty(String key, String file) {
        // The lookup takes the file first and the key second, the reverse of this method's order.
        return PropertyHandler.lookup(file, key);
    }
}
