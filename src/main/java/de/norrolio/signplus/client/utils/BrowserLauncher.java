package de.norrolio.signplus.client.utils;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;

/**
 * Opens a page in the desktop's browser.
 */
public class BrowserLauncher {

    /**
     * @param url a URL, or the path of a local file
     * @throws IOException when there is no desktop browser or it cannot be started
     */
    public static void openURL(String url) throws IOException {
        // Checked first, so a missing desktop or browse action becomes the declared IOException
        // and not an unchecked error from getDesktop.
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            throw new IOException("no desktop browser");
        }
        // a scheme has two characters or more, so "C:\\..." is a path
        URI uri = url.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:.*") ? URI.create(url) : new File(url).toURI();
        Desktop.getDesktop().browse(uri);
    }
}
