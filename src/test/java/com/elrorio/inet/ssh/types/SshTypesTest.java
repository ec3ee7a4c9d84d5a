/*
 * Checks the SSH wire-type encoders and decoders against byte strings written in hex, in both
 * directions: each case asserts the exact encoding and that decoding it gives back the input.
 * First come the mpint examples, then uint32, uint64, string and name-list written one after
 * another to a single stream and read back in the same order. Last comes name-list negotiation.
 */
package com.elrorio.inet.ssh.types;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.HexFormat;

import org.junit.Test;

public class SshTypesTest {
    private static byte[] hex(String s) {
        // Spaces only group the hex for reading and are removed before parsing, so "00000002 0080"
        // gives the six bytes 00 00 00 02 00 80.
        return HexFormat.of().parseHex(s.replace(" ", ""));
    }

    private static byte[] mpint(BigInteger v) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SshMpint.writeBigIntegerTo(v, out);
        return out.toByteArray();
    }

    /** The mpint examples of RFC 4251 section 5, both ways. */
    @Test
    public void mpintMatchesTheRfcExamples() throws IOException {
        // Each pair is a value in signed hex and its encoding: a 4-byte big-endian length, then
        // two's-complement bytes. 0x80 needs a leading 00 so it is not read as negative, -0x1234
        // becomes edcc, and zero is a zero length with no bytes.
        String[][] cases = {{"0", "00000000"}, {"9a378f9b2e332a7", "00000008 09a378f9b2e332a7"},
                {"80", "00000002 0080"}, {"-1234", "00000002 edcc"}, {"-deadbeef", "00000005 ff21524111"}};
        for (String[] c : cases) {
            BigInteger v = new BigInteger(c[0], 16);
            // The hex value is the assertion message, so a failure names its case.
            assertArrayEquals(c[0], hex(c[1]), mpint(v));
            assertEquals(v, SshMpint.readBigIntegerFrom(new ByteArrayInputStream(hex(c[1]))));
        }
    }

    @Test
    public void integersStringsAndNameLists() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SshUint32.writeLongTo(0x29b7f4aaL, out);
        SshUint64.writeLongTo(0x0102030405060708L, out);
        SshString.writeValue("testing", "US-ASCII", out);
        // An empty name list is written as a bare zero length, the 00000000 in the expected bytes.
        new SshNameList(new String[0]).writeTo(out);
        new SshNameList(new String[] {"zlib", "none"}).writeTo(out);
        assertArrayEquals(hex("29b7f4aa 0102030405060708 00000007 74657374696e67 00000000"
                + "00000009 7a6c69622c6e6f6e65"), out.toByteArray());

        // Reading back from one stream in the written order also checks that each reader consumes
        // exactly its own bytes. One byte too many or too few would shift every later value.
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        assertEquals(0x29b7f4aaL, SshUint32.readLongFrom(in));
        assertEquals(0x0102030405060708L, SshUint64.readLongFrom(in));
        assertEquals("testing", SshString.readValue(in, "US-ASCII"));
        assertEquals(0, SshNameList.readFrom(in).getNames().length);
        assertArrayEquals(new String[] {"zlib", "none"}, SshNameList.readFrom(in).getNames());
    }

    /** The client's first name that the server also lists wins (RFC 4253 section 7.1). */
    @Test
    public void negotiationTakesTheClientsFirstMatch() {
        SshNameList client = new SshNameList(new String[] {"aes128-ctr", "aes256-ctr"});
        // The client's first choice, aes128-ctr, is not in the server's list, so its next name,
        // aes256-ctr, is the match. The server's earlier "x" does not count, because it is not on
        // the client's list.
        assertEquals("aes256-ctr", client.getFirstMatch(new SshNameList(new String[] {"x", "aes256-ctr", "aes128-cbc"})));
        // With no common name, the result is null rather than an exception.
        assertNull(client.getFirstMatch(new SshNameList(new String[] {"3des-cbc"})));
    }
}
