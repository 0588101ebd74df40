/*
 * Sends blacklist requests over a mode-2 server connection and turns the replies into
 * SB_NCStockImage objects. selectAll and selectWithImages each build one request message, hand it
 * to the shared server interaction and map the replies through toStockImages, which keeps only
 * Message20 replies. delete builds one 1A message per image, tags each with the image's cookie as
 * object id, and sends them all in one call. Each private message class writes the base header
 * through super.writeObject and then its own fields, casting the stream to IntelDataOutputStream,
 * so the stream it gets must be one.
 */
package de.norrolio.signplus.client.businessModel;

import de.norrolio.signplus.client.exceptions.NoDataException;
import de.norrolio.signplus.client.exceptions.ServerException;
import de.norrolio.signplus.client.serverinterface.Connection;
import de.norrolio.signplus.client.serverinterface.IntelDataOutputStream;
import de.norrolio.signplus.client.serverinterface.Message;
import de.norrolio.signplus.client.serverinterface.Message20;
import de.norrolio.signplus.client.serverinterface.SB_ServerInterface;
import de.norrolio.signplus.client.utils.Globals;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Server operations (mode 2) on the global fraud signatures: blacklist records of image type
 * {@link #IMAGE_TYPE_NC}. They use the blacklist messages: the list request A910 with the flag
 * {@link SB_ServerInterface#REQ0_NC_STOCKIMAGE}, the image request A911 and the record message 1A
 * (delete); the records come back as {@link Message20}.
 */
public class BlacklistOperations {

    /** image type of a global fraud signature */
    private static final int IMAGE_TYPE_NC = 4;

    /**
     * getConnection looks up the current workspace each time it is called, so a connection follows
     * whichever workspace is current then, not the one current when this object was made.
     */
    private final ServerInteraction server = new SB_ServerInteraction() {
        public Connection getConnection() throws ServerException {
            return Connection.getConnection(SB_Workspace.getCurrentWorkspace(), (short) 2);
        }
    };

    /**
     * All global fraud signatures of the bank number ("" for all), without their images.
     *
     * @param limit most records to return; -1 for all
     */
    public List<SB_NCStockImage> selectAll(String bno, int limit) throws NoDataException, ServerException {
        // Because toStockImages drops every reply that is not a Message20, an answer holding other
        // message kinds gives a shorter or empty list rather than an error.
        return toStockImages(server.sendAndReceive(new SelectMessage(bno, limit)));
    }

    /**
     * The global fraud signatures with the given idents, with their images, in the order of the
     * idents; idents the server does not know are left out.
     */
    public List<SB_NCStockImage> selectWithImages(String bno, List<byte[]> idents)
            throws NoDataException, ServerException {
        return toStockImages(server.sendAndReceive(new ImagesMessage(bno, idents)));
    }

    /** Deletes the global fraud signatures on the server. */
    public void delete(List<SB_NCStockImage> images) throws NoDataException, ServerException {
        List<Message> requests = new ArrayList<>();
        for (SB_NCStockImage image : images) {
            // One delete message per image; the cookie set as object id is the same value
            // DeleteMessage writes into its body.
            Message m = new DeleteMessage(image);
            m.setObjId(image.getImage().getCookie());
            requests.add(m);
        }
        // An empty input list sends nothing, so no request without messages reaches the server.
        if (!requests.isEmpty()) {
            server.sendAndReceive(requests);
        }
    }

    private static List<SB_NCStockImage> toStockImages(List<Message> replies) {
        List<SB_NCStockImage> list = new ArrayList<>();
        for (Message m : replies) {
            if (m instanceof Message20) {
                Message20 r = (Message20) m;
                // The workspace argument is not used by this constructor, so null is passed.
                SB_CheckstockImage si = new SB_CheckstockImage(null);
                si.setDocumentId(r.strDocId);
                si.setImageFormat(r.bImgFormat);
                si.setCheckstockImageType(Byte.valueOf(r.bImgType));
                si.setOpIdEntry(r.strOpidEntry);
                si.setImageData(r.imageData);
                // Width, height and image number are narrowed to short, so a value above 32767
                // wraps, e.g. 40000 becomes -25536.
                si.setWidth((short) r.iImgWidth);
                si.setHeight((short) r.iImgHeight);
                si.setTimestampEntry(r.tsTimestampEntry);
                si.setIdent(r.bIdent);
                si.setValidFrom(r.tsValidFrom);
                si.setValidTo(r.tsValidTo);
                si.setCounterUsed(r.iCounterUsed);
                si.setImgDateExpiry(r.imgDateExpiry);
                si.setImgDateScanned(r.imgDateScanned);
                si.setImgValidFrom(r.imgDateValid);
                si.setImageNo((short) r.iImgNo);
                // Bank number and source come from the reply and are kept on the wrapper, not on
                // the image record.
                list.add(new SB_NCStockImage(r.strBankNo, r.strSource, si));
            }
        }
        return list;
    }

    /** A910 (version 2): list request. */
    private static class SelectMessage extends Message {
        private final String bno;
        private final int limit;

        SelectMessage(String bno, int limit) {
            // Type 0xA9 with subtype 0x10 is the A910 list request; the body below must keep the
            // field order the server reads.
            type = (byte) 0xA9;
            subType = 0x10;
            version = 2;
            this.bno = bno;
            this.limit = limit;
        }

        @Override
        public void writeObject(DataOutputStream d) throws IOException {
            super.writeObject(d);
            IntelDataOutputStream out = (IntelDataOutputStream) d;
            out.writeIntelInt(0);                                   // flags
            // The bank number goes into a 3-byte field followed by a zero byte; the same pattern
            // is used for every string field in these messages.
            out.write(Globals.createByteArrayFromString(bno, 3));
            out.writeByte(0);
            out.write(new byte[27]);                                // date from, empty
            // The limit is written as given, so -1 reaches the server unchanged and means all
            // records.
            out.writeIntelInt(limit);
            // This flag restricts the list to global fraud signatures.
            out.writeIntelInt(SB_ServerInterface.REQ0_NC_STOCKIMAGE);
            out.writeIntelInt(0);
            out.writeIntelInt(0);
            out.writeIntelInt(0);
            out.writeIntelInt(0);                                   // image number
            out.write(new byte[30]);                                // document id
        }
    }

    /** A911 (version 1): images by ident. */
    private static class ImagesMessage extends Message {
        private final String bno;
        private final List<byte[]> idents;

        ImagesMessage(String bno, List<byte[]> idents) {
            type = (byte) 0xA9;
            subType = 0x11;
            version = 1;
            this.bno = bno;
            this.idents = idents;
        }

        @Override
        public void writeObject(DataOutputStream d) throws IOException {
            super.writeObject(d);
            IntelDataOutputStream out = (IntelDataOutputStream) d;
            // The count comes first and is taken from the same list the loop below walks, so it
            // always matches the number of idents written.
            out.writeIntelInt(idents.size());
            out.writeByte('T');
            out.write(Globals.createByteArrayFromString(bno, 3));
            out.writeByte(0);
            for (byte[] ident : idents) {
                // Each ident is followed by a zero byte.
                out.writeIdent(ident);
                out.writeByte(0);
            }
        }
    }

    /** 1A (version 7), action delete: the record of a global fraud signature, without image. */
    private static class DeleteMessage extends Message {
        private final SB_NCStockImage image;

        DeleteMessage(SB_NCStockImage image) {
            // Only type and version are set here; the subtype keeps whatever the base class gives
            // it.
            type = 0x1A;
            version = 7;
            this.image = image;
        }

        @Override
        public void writeObject(DataOutputStream d) throws IOException {
            super.writeObject(d);
            IntelDataOutputStream out = (IntelDataOutputStream) d;
            SB_CheckstockImage si = image.getImage();
            out.writeByte(0);                                       // update flag
            // The action byte 4 marks the record for deletion; the fields after it describe the
            // record so the server can match it.
            out.writeByte(4);                                       // action: delete
            out.writeByte('T');                                     // object type
            out.writeIntelInt(si.getCookie());
            out.write(new byte[4]);                                 // create type
            out.writeByte('T');                                     // key type
            out.write(Globals.createByteArrayFromString(image.getBankNo(), 3));
            out.writeByte(0);
            // The image number is stored as a short but written as a 4-byte int.
            out.writeIntelInt(si.getImageNo());
            out.write(Globals.createByteArrayFromString(si.getDocumentId(), 30));
            out.writeByte(0);
            out.write(Globals.createByteArrayFromString(image.getSource(), 120));
            out.writeByte(0);
            // The image type is always written as 4, whatever type the image record holds.
            out.writeIntelShort((short) IMAGE_TYPE_NC);
            out.writeIntelShort((short) si.getImageFormat());
            out.writeIntelInt(0);                                   // unused
            // Size, height and width are sent as zero because a delete carries no image data.
            out.writeIntelInt(0);                                   // image size
            out.writeIntelInt(0);                                   // height
            out.writeIntelInt(0);                                   // width
            out.writeIntelInt(0);                                   // resolution
            out.writeIntelInt(0);                                   // unused
            // Counter, dates, operator id and timestamps are copied from the record as
            // toStockImages filled it.
            out.writeIntelInt(si.getCounterUsed());
            out.writeIntelInt(0);                                   // PAR length
            out.writeDate(si.getImgDateScanned());
            out.writeDate(si.getImgValidFrom());
            out.writeDate(si.getImgDateExpiry());
            out.write(Globals.createByteArrayFromString(si.getOpIdEntry(), 20));
            out.writeByte(0);
            out.writeTimestamp(si.getValidFrom());
            out.writeTimestamp(si.getValidTo());
            // SB_CheckstockImage has no setter for status, so this writes the field's default 0.
            out.writeByte(si.getStatus());
            out.writeTimestamp(si.getTimestampEntry());
            out.writeIdent(si.getIdent());
        }
    }
}
