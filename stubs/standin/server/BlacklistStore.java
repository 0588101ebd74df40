/*
 * Stand-in for the product's server: its blacklist records (check-stock images, payee categories,
 * categories and the global fraud signatures), in memory.
 */
package standin.server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Blacklist records ('T') per bank number ("999" = all bank numbers), every version kept. A record is
 * active while its validTo is null. Image types: 1 check-stock image, 2 payee category (blob: the
 * payees, ";"-separated), 3 categories (blob: the category names, ";"-separated), 4 global fraud
 * signature. The store starts with a few global fraud signatures, whose images are drawn here; the
 * client has no editor for them. The methods lock the store.
 */
public class BlacklistStore {

    /** image type of a global fraud signature */
    public static final short GLOBAL_FRAUD_SIGNATURE = 4;

    /** One version of a record, with its image or blob. */
    public static class Record implements Cloneable {
        public String bno = "";
        public int imageNo;
        public String docId = "";
        public String source = "";
        public short imageType;
        public short imageFormat;
        public int height;
        public int width;
        /** x and y resolution as sent (two shorts) */
        public byte[] resolution = new byte[4];
        public int counterUsed;
        public Date dateScanned;
        public Date dateValid;
        public Date dateExpiry;
        public String opIdEntry = "";
        public Timestamp validFrom;
        public Timestamp validTo;
        public byte status;
        public Timestamp tsEntry;
        public byte[] ident = new byte[27];
        public byte[] data = new byte[0];

        public boolean isActive() {
            return validTo == null;
        }

        Record copy() {
            try {
                return (Record) clone();
            }
            catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private final List<Record> records = new ArrayList<>();
    private int lastImageNo = 0;

    BlacklistStore() {
        String[][] seeds = {
            { "999", "GF-1001", "Central fraud desk" },
            { "999", "GF-1002", "Branch scanner" },
            { "001", "GF-2001", "Online banking" },
            { "001", "GF-2002", "Branch scanner" },
            { "001", "GF-2003", "Central fraud desk" },
        };
        for (int i = 0; i < seeds.length; i++) {
            Record r = new Record();
            r.bno = seeds[i][0];
            r.docId = seeds[i][1];
            r.source = seeds[i][2];
            r.imageType = GLOBAL_FRAUD_SIGNATURE;
            r.data = signature(i);
            r.width = 240;
            r.height = 80;
            r.counterUsed = 3 * i + 1;
            r.dateScanned = new Date();
            r.dateValid = new Date();
            insert(r, "system");
        }
    }

    /** The active records of the image types ("" bank number: all), in the order of their numbers. */
    public synchronized List<Record> active(String bno, short... imageTypes) {
        List<Record> list = new ArrayList<>();
        for (Record r : records) {
            if (r.isActive() && (bno.isEmpty() || bno.equals(r.bno)) && isOneOf(r.imageType, imageTypes)) {
                list.add(r);
            }
        }
        return list;
    }

    /** The active record with the ident, or null. */
    public synchronized Record find(byte[] ident) {
        for (Record r : records) {
            if (r.isActive() && Arrays.equals(r.ident, ident)) {
                return r;
            }
        }
        return null;
    }

    /** Stores a new record: a new number and ident, valid and entered now, entered by the user. */
    public synchronized Record insert(Record r, String userId) {
        r.imageNo = ++lastImageNo;
        r.ident = String.format("BL%025d", r.imageNo).getBytes(StandardCharsets.US_ASCII);
        r.validFrom = now();
        r.validTo = null;
        r.tsEntry = r.validFrom;
        r.opIdEntry = userId;
        records.add(r);
        return r;
    }

    /**
     * Replaces the active record with the ident (or else with the same bank number, image type and
     * document id) by the new content; with historize its old version is kept as ended now.
     *
     * @return the stored record, null when there is no such record
     */
    public synchronized Record update(Record r, boolean historize, String userId) {
        Record old = match(r);
        if (old == null) {
            return null;
        }
        if (historize) {
            Record ended = old.copy();
            ended.validTo = now();
            records.add(records.indexOf(old), ended);
        }
        old.bno = r.bno;
        old.docId = r.docId;
        old.source = r.source;
        old.imageFormat = r.imageFormat;
        old.height = r.height;
        old.width = r.width;
        old.resolution = r.resolution;
        old.counterUsed = r.counterUsed;
        old.dateScanned = r.dateScanned;
        old.dateValid = r.dateValid;
        old.dateExpiry = r.dateExpiry;
        old.status = r.status;
        old.data = r.data;
        old.validFrom = now();
        old.tsEntry = old.validFrom;
        old.opIdEntry = userId;
        return old;
    }

    /**
     * Ends the active record with the ident (or else with the same bank number, image type and
     * document id) now.
     *
     * @return the ended record, null when there is no such record
     */
    public synchronized Record delete(Record r) {
        Record old = match(r);
        if (old != null) {
            old.validTo = now();
        }
        return old;
    }

    private Record match(Record r) {
        Record found = find(r.ident);
        if (found == null) {
            for (Record x : records) {
                if (x.isActive() && x.bno.equals(r.bno) && x.imageType == r.imageType && x.docId.equals(r.docId)) {
                    return x;
                }
            }
        }
        return found;
    }

    private static boolean isOneOf(short type, short[] types) {
        for (short t : types) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }

    private static Timestamp now() {
        return new Timestamp(System.currentTimeMillis());
    }

    /** A scribbled signature, 240 x 80, black on white, as BMP file bytes. */
    private static byte[] signature(int seed) {
        BufferedImage image = new BufferedImage(240, 80, BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 240, 80);
        g.setColor(Color.BLACK);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setStroke(new BasicStroke(2f));
        Random random = new Random(seed);
        int x = 15;
        int y = 45;
        while (x < 220) {
            int nx = x + 8 + random.nextInt(14);
            int ny = 20 + random.nextInt(45);
            g.drawLine(x, y, nx, ny);
            x = nx;
            y = ny;
        }
        g.drawLine(15, 68, 225, 66);
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "bmp", out);
            return out.toByteArray();
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
