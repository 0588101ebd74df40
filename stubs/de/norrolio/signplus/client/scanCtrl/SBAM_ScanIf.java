/*
 * Stand-in for the scanner control, which drives a document scanner through native code and
 * cannot be had here. Only the setting the client reads is kept.
 */
package de.norrolio.signplus.client.scanCtrl;

/**
 * Scanner control settings.
 */
public class SBAM_ScanIf {

    /** what to do with an image whose resolution is not the scanner's: 0, accept it */
    public static int resolutionErrorAction = 0;
}
