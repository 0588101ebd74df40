/*
 * Checks Bitmap's conversion between a Java image and BMP bytes: writing, reading with and without
 * the file header, and scaling down. The test image is a 40 by 20 one-bit image with a white
 * diagonal at (x, x/2), so each row has two set pixels and any mix-up of row order, padding or bit
 * order shows in the pixel comparison.
 */
package de.norrolio.signplus.client.utils.bmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;

class BitmapTest {

    private static BufferedImage checkImage() {
        BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_BYTE_BINARY);
        for (int x = 0; x < 40; x++) {
            image.setRGB(x, x / 2, 0xFFFFFF);
        }
        return image;
    }

    private static void assertSamePixels(BufferedImage expected, Bitmap actual) {
        // A factor of 1 gives the full size; the reduce test shows that 2 halves both dimensions.
        BufferedImage back = (BufferedImage) actual.BitmapToImage(1);
        assertEquals(expected.getWidth(), actual.getWidth());
        assertEquals(expected.getHeight(), actual.getHeight());
        for (int y = 0; y < expected.getHeight(); y++) {
            for (int x = 0; x < expected.getWidth(); x++) {
                assertEquals(expected.getRGB(x, y), back.getRGB(x, y), "pixel " + x + "," + y);
            }
        }
    }

    @Test
    void anImageSurvivesTheWayThroughBmpBytes() {
        BufferedImage image = checkImage();
        byte[] bmp = new Bitmap(image).getByteBitmap();
        // The standard 14-byte BMP file header begins with the signature BM.
        assertEquals('B', bmp[0]);
        assertEquals('M', bmp[1]);
        Bitmap back = new Bitmap(bmp);
        // A one-bit source image stays one bit per pixel in the written bitmap.
        assertEquals(1, back.biBitCount);
        assertSamePixels(image, back);
    }

    @Test
    void aDibWithoutFileHeaderIsRead() {
        BufferedImage image = checkImage();
        byte[] bmp = new Bitmap(image).getByteBitmap();
        // Skipping the 14-byte file header leaves a bare DIB, starting at the info header.
        Bitmap back = new Bitmap(Arrays.copyOfRange(bmp, 14, bmp.length));
        assertSamePixels(image, back);
        // The bytes written again match the original, so the missing file header is rebuilt
        // identically.
        assertTrue(Arrays.equals(bmp, back.getByteBitmap()));
    }

    @Test
    void reducingDividesTheSize() {
        Bitmap bitmap = new Bitmap(checkImage());
        // A factor of 2 takes 40 by 20 down to 20 by 10.
        ImageIcon half = new ImageIcon(bitmap.BitmapToImage(2));
        assertEquals(20, half.getIconWidth());
        assertEquals(10, half.getIconHeight());
        // The float form divides by 4.0 with smooth scaling, so 40 becomes 10 in width.
        ImageIcon scaled = new ImageIcon(bitmap.BitmapToImage(4.0f, Image.SCALE_SMOOTH));
        assertEquals(10, scaled.getIconWidth());
    }
}
