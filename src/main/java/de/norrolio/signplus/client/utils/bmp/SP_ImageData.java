package de.norrolio.signplus.client.utils.bmp;

/**
 * An image loaded from a file, held as a {@link Bitmap}.
 */
public class SP_ImageData {

    private final Bitmap bitmap;

    public SP_ImageData(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The BMP file bytes of the image. */
    public byte[] getImageData() {
        // Bitmap encodes on the first call and caches the result; BMP input gives back its
        // original bytes.
        return bitmap.getByteBitmap();
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }
}
