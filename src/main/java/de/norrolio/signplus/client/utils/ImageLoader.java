package de.norrolio.signplus.client.utils;

import de.norrolio.signplus.client.utils.bmp.Bitmap;
import de.norrolio.signplus.client.utils.bmp.SP_ImageData;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

/**
 * Loads an image file (BMP, TIFF or any other format javax.imageio reads) chosen by the user.
 */
public class ImageLoader {

    private final Frame owner;
    private final String source;

    /**
     * @param owner the window the file dialog belongs to
     * @param source the name of the image source, used in trace lines
     */
    public ImageLoader(Frame owner, String source) {
        this.owner = owner;
        this.source = source;
    }

    /**
     * Lets the user choose a file.
     * @param mode FileDialog.LOAD or FileDialog.SAVE
     * @return the path chosen, null when cancelled
     */
    public String queryFileName(String title, int mode) {
        FileDialog dialog = new FileDialog(owner, title, mode);
        // setVisible blocks until the modal dialog is closed.
        dialog.setVisible(true);
        // getFile is null when the user cancelled.
        if (dialog.getFile() == null) {
            return null;
        }
        return new File(dialog.getDirectory(), dialog.getFile()).getPath();
    }

    /**
     * Reads the image file. A file that can't be read is reported to the user and gives null.
     * @param resolutionErrorAction what to do when the resolution is not the scanner's; there is
     *        no scanner (see SBAM_ScanIf), so the loader checks no resolution
     */
    public SP_ImageData loadImage(Frame parent, String path, int resolutionErrorAction) {
        try {
            BufferedImage image = ImageIO.read(new File(path));
            // ImageIO.read gives null, not an exception, when no reader knows the format; as an
            // IOException it is reported like any unreadable file.
            if (image == null) {
                throw new IOException("unknown image format");
            }
            Globals.getTraceLog().println(4, "ImageLoader(" + source + ") - loaded " + path + ", "
                    + image.getWidth() + "x" + image.getHeight());
            return new SP_ImageData(new Bitmap(image));
        }
        catch (IOException e) {
            // Every failure ends in a level 1 trace line, an error dialog and null; the caller
            // gets no exception.
            Globals.getTraceLog().println(1, "ImageLoader(" + source + ") - cannot read " + path, e);
            MsgBox.showMessageDialog(parent, path + ": " + e.getMessage(), JOptionPane.ERROR_MESSAGE);
            return null;
        }
    }
}
