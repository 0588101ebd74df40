package de.norrolio.tiff;

/**
 * TIFF support of the client. Creating one shows that the support is present; TIFF images
 * themselves are decoded by javax.imageio (see the image loader).
 */
public class SPTiff {

    /**
     * Nothing to do here: the check is that the class loads and an instance can be created.
     */
    public SPTiff() {
    }
}
