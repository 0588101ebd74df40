package de.norrolio.signplus.client.utils.bmp;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/**
 * An image held as a Windows bitmap (BMP file bytes). It can be built from BMP bytes, from a
 * DIB (the bitmap without its 14-byte file header), from the bytes of any image file that
 * javax.imageio reads, or from an image; decoding and encoding are done by javax.imageio.
 */
public class Bitmap {

    private static final int FILE_HEADER_SIZE = 14;

    /** width in pixels */
    public int biWidth;
    /** height in pixels */
    public int biHeight;
    /** bits per pixel */
    public int biBitCount;

    private final BufferedImage image;
    private byte[] bmp;

    /**
     * @param data the bytes of a BMP file, of a DIB, or of another image file
     * @throws IllegalArgumentException if the bytes are no readable image
     */
    public Bitmap(byte[] data) {
        byte[] bytes = data;
        // A BMP file starts with the two bytes 'B' 'M'.
        boolean isBmp = data.length > 1 && data[0] == 'B' && data[1] == 'M';
        // Otherwise a leading little-endian 40 is taken as the size of a BITMAPINFOHEADER, i.e. a
        // DIB, which gets a file header so that ImageIO can read it.
        if (!isBmp && data.length >= 40 && readInt(data, 0) == 40) {
            bytes = addFileHeader(data);
            isBmp = true;
        }
        try {
            image = ImageIO.read(new ByteArrayInputStream(bytes));
        }
        catch (IOException e) {
            throw new IllegalArgumentException("not a readable image: " + e.getMessage(), e);
        }
        if (image == null) {
            throw new IllegalArgumentException("not a readable image");
        }
        // Only BMP input is kept as bytes; other formats are encoded on the first call to
        // getByteBitmap.
        if (isBmp) {
            bmp = bytes;
        }
        setInfo();
    }

    /** A bitmap of the image as it is. */
    public Bitmap(BufferedImage image) {
        this.image = image;
        setInfo();
    }

    /**
     * The image drawn on white at the given size and colour depth (1: black and white, up to 8:
     * 256 colours, more: true colour).
     */
    public Bitmap(Image source, int width, int height, int bitsPerPixel) {
        int type = bitsPerPixel <= 1 ? BufferedImage.TYPE_BYTE_BINARY
                : bitsPerPixel <= 8 ? BufferedImage.TYPE_BYTE_INDEXED : BufferedImage.TYPE_3BYTE_BGR;
        // At least 1x1, because BufferedImage rejects zero or negative sizes.
        image = new BufferedImage(Math.max(1, width), Math.max(1, height), type);
        Graphics2D g = image.createGraphics();
        // White is filled first, so transparent parts of the source come out white.
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.drawImage(source, 0, 0, image.getWidth(), image.getHeight(), null);
        g.dispose();
        setInfo();
    }

    private void setInfo() {
        biWidth = image.getWidth();
        biHeight = image.getHeight();
        // The pixel size of the colour model, e.g. 24 for TYPE_3BYTE_BGR.
        biBitCount = image.getColorModel().getPixelSize();
    }

    public int getWidth() {
        return biWidth;
    }

    public int getHeight() {
        return biHeight;
    }

    /** The BMP file bytes of the image. */
    public byte[] getByteBitmap() {
        if (bmp == null) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                BufferedImage img = image;
                // ImageIO.write returns false, and does not throw, when no BMP writer takes the
                // image.
                if (!ImageIO.write(img, "bmp", out)) {
                    // e.g. images with alpha: write them as true colour
                    img = new BufferedImage(biWidth, biHeight, BufferedImage.TYPE_3BYTE_BGR);
                    Graphics2D g = img.createGraphics();
                    g.drawImage(image, 0, 0, Color.WHITE, null);
                    g.dispose();
                    // Drops whatever the failed attempt may have written.
                    out.reset();
                    ImageIO.write(img, "bmp", out);
                }
                // Cached, so every later call returns this same array.
                bmp = out.toByteArray();
            }
            catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return bmp;
    }

    /** The image reduced by the whole factor (0 or 1: full size). */
    public Image BitmapToImage(int factor) {
        if (factor <= 1) {
            return image;
        }
        // Integer division with at least 1 pixel: 1000x10 by 3 gives 333x3.
        return image.getScaledInstance(Math.max(1, biWidth / factor), Math.max(1, biHeight / factor),
                Image.SCALE_SMOOTH);
    }

    /**
     * The image reduced by the factor (width and height divided by it; 0 or less: full size),
     * scaled with the given {@link Image} hints.
     */
    public Image BitmapToImage(float factor, int hints) {
        if (factor <= 0) {
            return image;
        }
        // Rounded, e.g. 1000 by 1.5 gives 667; a factor between 0 and 1 enlarges.
        return image.getScaledInstance(Math.max(1, Math.round(biWidth / factor)),
                Math.max(1, Math.round(biHeight / factor)), hints);
    }

    private static int readInt(byte[] b, int pos) {
        // Little-endian as in BMP headers: bytes 28 00 00 00 give 40.
        return (b[pos] & 0xff) | (b[pos + 1] & 0xff) << 8 | (b[pos + 2] & 0xff) << 16 | (b[pos + 3] & 0xff) << 24;
    }

    /** A BMP file from a DIB: file header, then the DIB (info header, colour table, pixels). */
    private static byte[] addFileHeader(byte[] dib) {
        // In the info header the bit count is the 2 bytes at 14, compression is at 16 and the
        // number of colours used is at 32.
        int bitCount = (dib[14] & 0xff) | (dib[15] & 0xff) << 8;
        int compression = readInt(dib, 16);
        int colours = readInt(dib, 32);
        // 0 colours with 8 bits or fewer means the full table, e.g. 8 bits give 256 entries.
        if (colours == 0 && bitCount <= 8) {
            colours = 1 << bitCount;
        }
        // Pixels start after the file header, the info header and the colour table; compression 3
        // (BI_BITFIELDS) adds three 4-byte masks. 8 bits: 14 + 40 + 1024 = 1078.
        int offset = FILE_HEADER_SIZE + 40 + colours * 4 + (compression == 3 ? 12 : 0);
        int size = FILE_HEADER_SIZE + dib.length;
        byte[] file = new byte[size];
        file[0] = 'B';
        file[1] = 'M';
        // Bytes 6 to 9 stay zero.
        writeInt(file, 2, size);
        writeInt(file, 10, offset);
        System.arraycopy(dib, 0, file, FILE_HEADER_SIZE, dib.length);
        return file;
    }

    private static void writeInt(byte[] b, int pos, int v) {
        b[pos] = (byte) v;
        b[pos + 1] = (byte) (v >> 8);
        b[pos + 2] = (byte) (v >> 16);
        b[pos + 3] = (byte) (v >> 24);
    }
}
