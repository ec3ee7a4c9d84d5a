/*
 * Extends the version-3 SFTP client to use protocol version 4, whose attribute records are
 * SftpFileAttributes2 and whose stat-family requests carry an attribute presence mask. The public
 * constructor passes VERSION up, registers the version-4 reply packet classes through setupReader,
 * and then runs initProtocol. The protected constructor does neither, so those steps fall to a
 * subclass. Attribute-writing and open calls cast the generic attributes to SftpFileAttributes2
 * and pass the built request to the inherited sendStatusRequest, getStat or open helpers. The file
 * objects handed out are SftpFile4 instances bound to this client.
 */
package com.elrorio.inet.sftp.v4;

import com.elrorio.files.Checks;
import com.elrorio.inet.file.OpenFlags;
import com.elrorio.inet.file.RemoteFile;
import com.elrorio.inet.file.OpenMode;
import com.elrorio.inet.codec.transport.Connector;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.v3.SftpClient3;
import com.elrorio.inet.sftp.v3.packets.SshFxpStatus2;
import com.elrorio.inet.sftp.v4.packets.AttributePresenceFlags;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes2;
import com.elrorio.inet.sftp.v4.packets.SshFxpAttrs2;
import com.elrorio.inet.sftp.v4.packets.SshFxpFsetstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpFstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpLstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpMkdir2;
import com.elrorio.inet.sftp.v4.packets.SshFxpName2;
import com.elrorio.inet.sftp.v4.packets.SshFxpOpen2;
import com.elrorio.inet.sftp.v4.packets.SshFxpSetstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpStat2;

import java.io.IOException;

public class SftpClient4
        extends SftpClient3 {

    public static final int VERSION = 4;
    public static boolean inFileOp = false;
    private static final String[] strings = decodeStrings();

    /**
     * setupReader has to run before initProtocol so the version-4 reply classes are registered
     * before any exchange that initProtocol performs.
     */
    public SftpClient4(Connector source, SftpConfiguration configuration) throws IOException {
        super(VERSION, source, configuration);
        setupReader();
        initProtocol();
    }

    /**
     * This constructor skips reader setup and protocol start, so a subclass must call setupReader
     * and then initProtocol itself once its own state is ready.
     */
    protected SftpClient4(int version, Connector source, SftpConfiguration configuration) throws IOException {
        super(version, source, configuration);
    }

    @Override
    protected void setupReader() {
        // The superclass registers its classes first, so the three version-4 registrations below
        // come after the version-3 ones for the same reply types.
        super.setupReader();
        registerPacket(SshFxpAttrs2.TYPE, SshFxpAttrs2.class);
        registerPacket(SshFxpName2.TYPE, SshFxpName2.class);
        registerPacket(SshFxpStatus2.TYPE, SshFxpStatus2.class);
    }

    @Override
    public RemoteFile getFile(String path) {
        Checks.notNull(path);
        return new SftpFile4(path, this);
    }

    @Override
    public RemoteFile getFile(RemoteFile file, String name) {
        boolean e1 = inFileOp;
        Checks.notNull(file);
        Checks.notNull(name);
        // The parent must be an SftpFile4, because the SftpFile4 constructor below takes one; any
        // other RemoteFile fails this check with message index 0.
        Checks.isTrue(file instanceof SftpFile4, strings[0]);
        RemoteFile nfile = new SftpFile4((SftpFile4) file, name, this);
        if (Checks.flag) inFileOp = !e1;
        return nfile;
    }

    @Override
    public RemoteFile getFile(RemoteFile file, String name, SftpFileAttributes attributes) {
        boolean _e = inFileOp;

        Checks.notNull(file);
        Checks.notNull(name);
        Checks.isTrue(file instanceof SftpFile4, strings[0]);
        // A version-3 or null attributes object fails here, since instanceof is false for null,
        // rather than failing later at the cast.
        Checks.isTrue(attributes instanceof SftpFileAttributes2, strings[1]);
        SftpFile4 _nfile = new SftpFile4((SftpFile4) file, name, (SftpFileAttributes2) attributes, this);
        if (_e) {
            Checks.flag = !Checks.flag;
        }
        return _nfile;
    }

    @Override
    public void mkdir(String path, SftpFileAttributes attributes) throws SftpException {
        // The cast throws ClassCastException for a non-version-4 attributes object, and null
        // passes the cast unchanged; setStat, setFstat and open cast the same way.
        sendStatusRequest(new SshFxpMkdir2(path, (SftpFileAttributes2) attributes));
    }

    @Override
    public SftpFileAttributes stat(String path) throws SftpException {
        return getStat(new SshFxpStat2(path, getStatFlags()));
    }

    /**
     * Each call builds a fresh mask requesting create time, owner and group, permissions and size.
     * stat, lstat and fstat all use it, so overriding this method changes what all three ask the
     * server for.
     */
    protected AttributePresenceFlags getStatFlags() {
        AttributePresenceFlags flags = new AttributePresenceFlags();
        flags.setCreateTimePresent();
        flags.setOwnerGroupPresent();
        flags.setPermissionsPresent();
        flags.setSizePresent();
        return flags;
    }

    @Override
    public SftpFileAttributes lstat(String path) throws SftpException {
        return getStat(new SshFxpLstat2(path, getStatFlags()));
    }

    @Override
    public SftpFileAttributes fstat(byte[] handle) throws SftpException {
        return getStat(new SshFxpFstat2(handle, getStatFlags()));
    }

    @Override
    public void setStat(String path, SftpFileAttributes attributes) throws SftpException {
        sendStatusRequest(new SshFxpSetstat2(path, (SftpFileAttributes2) attributes));
    }

    @Override
    public void setFstat(byte[] handle, SftpFileAttributes attributes) throws SftpException {
        sendStatusRequest(new SshFxpFsetstat2(handle, (SftpFileAttributes2) attributes));
    }

    @Override
    public byte[] open(String path, OpenMode mode, OpenFlags flags, SftpFileAttributes attributes) throws SftpException {
        // The inherited open overload sends the request and returns the handle bytes unchanged.
        return open(new SshFxpOpen2(path, mode, flags, (SftpFileAttributes2) attributes));
    }

    /**
     * Builds the message table for the argument checks in getFile: index 0 goes with the
     * parent-type check and index 1 with the attributes-type check.
     */
    private static String[] decodeStrings() {
        return new String[]{
                decode(""),
                decode("")
        };
    }

    // XOR-decodes an obfuscated literal with a fixed five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
