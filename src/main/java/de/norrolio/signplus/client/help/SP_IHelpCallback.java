package de.norrolio.signplus.client.help;

/**
 * Supplies the help topic at the moment help is requested, and hears of help errors.
 */
public interface SP_IHelpCallback {

    /**
     * @param source the component help was requested on
     * @return the topic to show; null or empty for the main topic
     */
    String getHelpTopic(Object source);

    /**
     * Called instead of tracing when getting or showing the topic throws a runtime exception.
     */
    void onHelpError(SP_HelpException e);
}
