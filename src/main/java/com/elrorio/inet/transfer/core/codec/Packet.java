/*
 * Defines the packet type codes and the codec that turns a Packet into its wire frame and back. A
 * packet is a type plus three payload arrays (texts, values and data) that each request or reply
 * fills as it needs. read decodes the fields in wire order and builds a new Packet, while write
 * assembles the whole frame in memory and then copies it to the stream with one writeTo call.
 */
package com.elrorio.inet.transfer.core.codec;

import com.elrorio.files.serialization.Serializer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One framed packet of the standard protocol; the wire format is described in the package of
 * {@code com.elrorio.inet.transfer}.
 */
public class Packet {
    public static final int LOGIN = 1;
    public static final int STAT = 2;
    public static final int LIST = 3;
    public static final int CHECKSUM = 4;
    public static final int RENAME = 5;
    public static final int MKDIR = 6;
    public static final int DELETE = 7;
    public static final int SET_MODIFIED = 8;
    public static final int GET = 9;
    public static final int PUT = 10;
    public static final int UNIQUE = 11;
    public static final int START_TLS = 12;
    public static final int BYE = 13;
    public static final int OK = 20;
    public static final int DATA = 21;
    public static final int ERROR = 22;

    public static final Serializer<Packet> CODEC = new Serializer<Packet>() {
        public Packet read(InputStream in) throws IOException {
            DataInputStream data = new DataInputStream(in);
            // The type is one unsigned byte, so only codes 0 to 255 survive a round trip;
            // writeByte keeps only the low 8 bits.
            int type = data.readUnsignedByte();
            // Counts are unsigned shorts, so each array must hold at most 65535 entries for the
            // written count to match.
            String[] texts = new String[data.readUnsignedShort()];
            for (int i = 0; i < texts.length; i++) {
                texts[i] = data.readUTF();
            }
            long[] values = new long[data.readUnsignedShort()];
            for (int i = 0; i < values.length; i++) {
                values[i] = data.readLong();
            }
            // readInt is signed, so a length over 2^31-1 reads as negative and the allocation
            // throws; readFully throws EOFException if the stream ends first.
            byte[] bytes = new byte[data.readInt()];
            data.readFully(bytes);
            return new Packet(type, texts, values, bytes);
        }

        public void write(Packet packet, OutputStream out) throws IOException {
            // Building the frame first sends it to the stream in one write; the extra 64 bytes
            // cover the 9 header bytes and some text.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(packet.data.length + 64);
            DataOutputStream data = new DataOutputStream(buffer);
            data.writeByte(packet.type);
            data.writeShort(packet.texts.length);
            for (String text : packet.texts) {
                // writeUTF throws UTFDataFormatException when a text encodes to more than 65535
                // bytes.
                data.writeUTF(text);
            }
            data.writeShort(packet.values.length);
            for (long value : packet.values) {
                data.writeLong(value);
            }
            data.writeInt(packet.data.length);
            data.write(packet.data);
            buffer.writeTo(out);
        }
    };

    public final int type;
    public final String[] texts;
    public final long[] values;
    public final byte[] data;

    public Packet(int type, String[] texts, long[] values, byte[] data) {
        this.type = type;
        this.texts = texts;
        this.values = values;
        this.data = data;
    }

    /**
     * Form for requests made only of texts: new Packet(STAT, "a/b") gets empty values and data and
     * is encoded as type 2, one text, zero values and zero data bytes.
     */
    public Packet(int type, String... texts) {
        this(type, texts, new long[0], new byte[0]);
    }
}
