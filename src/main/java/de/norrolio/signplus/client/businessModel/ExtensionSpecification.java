package de.norrolio.signplus.client.businessModel;

/**
 * Which extended fields the client itself defines for users and groups: none. Extended fields the
 * server sends are kept as they come and sent back with their owner.
 */
public class ExtensionSpecification {

    private ExtensionSpecification() {
    }

    /**
     * Every workspace gets the same empty specification; the argument plays no part.
     */
    public static ExtensionSpecification createExtensionSpecification(SB_Workspace workspace) {
        return new ExtensionSpecification();
    }
}
