/*
 * Restores a java.security.KeyPair from private key data whose format is not known in advance. It
 * tries each registered KeyPairFormat in the order it was added and returns the first successful
 * result. The default constructor registers eight readers, an RSA and a DSA reader from each of
 * four keyreader packages. The File, InputStream and String overloads all end in the byte[]
 * version. The file is opened and closed here, the stream is read fully into memory, and the
 * string is encoded as UTF-8. The format list belongs to each instance and can be changed after
 * construction.
 */
package com.elrorio.inet.ssh.util;

import com.elrorio.files.Checks;
import com.elrorio.files.SocketUtil;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.openssh.DSAFormat;
import com.elrorio.inet.ssh.util.keyreader.openssh.RSAFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KeyPairAssembler {

    /**
     * Size of each read from the stream. It changes only how many read calls are made, not the
     * bytes collected.
     */
    private static final int BUFFER_SIZE = 128;
    private static final String charsetName;
    /**
     * Trial order is list order. addFormat keeps entries unique by equals.
     */
    private final List formats = new ArrayList();
    private static final String[] decodedStrings;

    // XOR-decodes the string constants
    static {

      String[] result = new String[2];

      int length, index;
      char c;
      int mask;

      {
        char[] target = "".toCharArray();
        int len = target.length;
        char[] copy = target;
        for(index = 0; (length = len) > index; ++index) {
          c = copy[index];
          switch(index % 5) {
            case 0: mask = 'l'; break;
            case 1: mask = 'F'; break;
            case 2: mask = 'e'; break;
            case 3: mask = '@'; break;
            default: mask = '%';
          }
          copy[index] = (char)(c ^ mask);
        }
        String _decoded = new String(copy).intern();
        index = length;
        charsetName = _decoded;
      }

      {
        char[] target = "".toCharArray();
        int len = target.length;
        char[] copy = target;
        for(index = 0; (length = len) > index; ++index) {
          c = copy[index];
          switch(index % 5) {
            case 0: mask = 'l'; break;
            case 1: mask = 'F'; break;
            case 2: mask = 'e'; break;
            case 3: mask = '@'; break;
            default: mask = '%';
          }
          copy[index] = (char)(c ^ mask);
        }
        String s = new String(copy).intern();
        index = length;
        result[0] = s;
      }

      {
        char[] target = "".toCharArray();
        int len = target.length;
        char[] copy = target;
        for(index = 0; (length = len) > index; ++index) {
          c = copy[index];
          switch(index % 5) {
            case 0: mask = 'l'; break;
            case 1: mask = 'F'; break;
            case 2: mask = 'e'; break;
            case 3: mask = '@'; break;
            default: mask = '%';
          }
          copy[index] = (char)(c ^ mask);
        }
        String s = new String(copy).intern();
        index = length;
        result[1] = s;
      }

      decodedStrings = result;
    }

    /**
     * Order matters because the first format that parses wins. The readers from the openssh
     * package are tried first, RSA before DSA in each pair.
     */
    public KeyPairAssembler() {
        addFormat(new RSAFormat());
        addFormat(new DSAFormat());
        addFormat(new com.elrorio.inet.ssh.util.keyreader.putty.RSAFormat());
        addFormat(new com.elrorio.inet.ssh.util.keyreader.putty.DSAFormat());
        addFormat(new com.elrorio.inet.ssh.util.keyreader.sshcom.RSAFormat());
        addFormat(new com.elrorio.inet.ssh.util.keyreader.sshcom.DSAFormat());
        addFormat(new com.elrorio.inet.ssh.util.keyreader.vandyke.RSAFormat());
        addFormat(new com.elrorio.inet.ssh.util.keyreader.vandyke.DSAFormat());
    }

    /**
     * Relies on List.contains, so membership means equals, not identity. A null format is rejected
     * first.
     */
    public boolean containsFormat(KeyPairFormat format) {
        Checks.checkNotNull(format);
        return formats.contains(format);
    }

    /**
     * Checks.checkArgument fails, with decodedStrings[1] as message, if an equal format is already
     * listed. For example, adding another openssh RSAFormat to a default-built assembler fails if
     * RSAFormat instances compare equal.
     */
    public void addFormat(KeyPairFormat format) {
        Checks.checkArgument(!containsFormat(format), decodedStrings[1]);
        formats.add(format);
    }

    /**
     * Uses List.remove(Object), which drops only the first equal entry and does nothing if none is
     * present.
     */
    public void removeFormat(KeyPairFormat format) {
        formats.remove(format);
    }

    /**
     * Each format gets the same bytes and passphrase. Any Exception it throws, checked or runtime,
     * is caught and the next format is tried, so the individual failure is not carried on. If
     * every format fails, or the list is empty, a FormatException with decodedStrings[0] is
     * thrown.
     */
    public KeyPair restoreKeyPair(byte[] data, String passphrase) throws FormatException {

        boolean exceptionIfNull = ReadUtil.flag;

        Checks.checkNotNull(data);
        Checks.checkNotNull(passphrase);

        Iterator iterator = formats.iterator();
        while (true) {
            Object next = iterator;
            // While ReadUtil.flag is false, this is the normal path: stop when the iterator is
            // exhausted, otherwise take the next format.
            if (!exceptionIfNull) {
                if (!iterator.hasNext()) {
                    break;
                }
                next = iterator.next();
            }
            KeyPairFormat format = (KeyPairFormat)next;
            try {
                return format.restoreKeyPair(data, passphrase);
            } catch (Exception e) {
                if (exceptionIfNull) break;
            }
        }

        throw new FormatException(decodedStrings[0]);
    }

    /**
     * Copies the stream in BUFFER_SIZE chunks until read returns -1, then parses the whole buffer.
     * The stream is not closed here; the caller owns it.
     */
    public KeyPair restoreKeyPair(InputStream data, String passphrase) throws FormatException, IOException {

        boolean exceptionIfNull = ReadUtil.flag;

        Checks.checkNotNull(data);
        Checks.checkNotNull(passphrase);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        byte[] _read = new byte[BUFFER_SIZE];
        int _readLength = data.read(_read);
        while (_readLength != -1) {
            bos.write(_read, 0, _readLength);
            _readLength = data.read(_read);
            if (exceptionIfNull) break;
        }

        return restoreKeyPair(bos.toByteArray(), passphrase);
    }

    /**
     * The finally block closes the file quietly whether parsing succeeds or throws. A missing file
     * fails in the FileInputStream constructor before any format is tried.
     */
    public KeyPair restoreKeyPair(File privateKeyFile, String passphrase) throws FormatException, IOException {

        FileInputStream fis = new FileInputStream(privateKeyFile);
        try {
            return restoreKeyPair(fis, passphrase);
        } finally {
            SocketUtil.closeQuietly(fis);
        }
    }

    /**
     * UTF-8 is always supported, so the UnsupportedEncodingException branch only maps to
     * FormatException. FormatException passes through unchanged. A null data string fails in
     * getBytes before the null checks.
     */
    public KeyPair restoreKeyPair(String data, String passphrase) throws FormatException {
        try {
            return restoreKeyPair(data.getBytes("UTF-8"), passphrase);
        } catch (UnsupportedEncodingException e) {
            throw new FormatException(e.getMessage());
        } catch (FormatException e) {
            throw e;
        }
    }

}
