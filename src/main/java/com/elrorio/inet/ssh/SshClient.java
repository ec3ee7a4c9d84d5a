/*
 * Builds an SFTP channel over a new TCP socket. createSocket applies the socket options from the
 * connection parameters and connects, either directly or through a proxy that then opens a tunnel
 * to the target. openSftp runs the SSH transport over that socket, authenticates the user and
 * opens the session channel. If any step fails after the socket exists, the socket is closed
 * before the exception propagates.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.codec.ConnectionParameters;
import com.elrorio.inet.codec.transport.Connector;
import com.elrorio.inet.ssh.auth.UserAuthentication;
import com.elrorio.inet.ssh.connection.SessionChannel;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.TransportConfiguration;
import com.elrorio.inet.ssh.transport.TransportException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.Base64;

/**
 * Opens the SFTP subsystem of an SSH session: socket (directly, through a SOCKS proxy or an HTTP CONNECT
 * proxy), transport, user authentication, session channel.
 */
public class SshClient {
    /**
     * @param keyPair   the user's key pair, or null
     * @param wantReply whether to wait for the server's answer to the subsystem request
     */
    public static Connector openSftp(ConnectionParameters parameters, String user, String password, KeyPair keyPair,
                                     TransportConfiguration configuration, boolean wantReply) throws IOException {
        // Any IOException or RuntimeException from the SSH steps closes the socket here, since no
        // caller holds it yet.
        Socket socket = createSocket(parameters);
        try {
            Transport transport = new Transport(socket, configuration);
            transport.connect();
            new UserAuthentication(transport, user).authenticate(keyPair, password);
            // Authentication has to finish before the channel opens; wantReply is passed on as
            // given.
            return SessionChannel.open(transport, "sftp", wantReply);
        } catch (IOException e) {
            socket.close();
            throw e;
        } catch (RuntimeException e) {
            socket.close();
            throw e;
        }
    }

    static Socket createSocket(ConnectionParameters p) throws IOException {
        String proxyHost = p.getProxyHost();
        // An empty proxy host counts as no proxy, the same as null.
        boolean proxied = proxyHost != null && proxyHost.length() > 0;
        Socket socket = new Socket();
        if (p.getTrafficClass() != null) {
            socket.setTrafficClass(p.getTrafficClass());
        }
        // requests and window adjustments are small writes that should not wait for an ACK
        socket.setTcpNoDelay(p.getTcpNoDelay() == null || p.getTcpNoDelay());
        // Zero or negative sizes leave the system defaults.
        if (p.getSendBufferSize() > 0) {
            socket.setSendBufferSize(p.getSendBufferSize());
        }
        if (p.getReceiveBufferSize() > 0) {
            socket.setReceiveBufferSize(p.getReceiveBufferSize());
        }
        // Set before connecting, so it also bounds the reads of the proxy handshakes below.
        socket.setSoTimeout((int) p.getReadingTimeout());
        try {
            if (!proxied) {
                socket.connect(new InetSocketAddress(p.getHostname(), p.getPort()), (int) p.getConnectionTimeout());
            } else {
                // Only the proxy address is dialled. The target host name is sent to the proxy,
                // which resolves it.
                socket.connect(new InetSocketAddress(proxyHost, p.getProxyPort()), (int) p.getConnectionTimeout());
                // Any proxy type other than HTTP, including null, falls back to SOCKS.
                if ("HTTP".equalsIgnoreCase(p.getProxyType())) {
                    connectThroughHttpProxy(socket, p);
                } else {
                    connectThroughSocksProxy(socket, p);
                }
            }
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        return socket;
    }

    // SOCKS version 5 (RFC 1928), with user name and password (RFC 1929) when a user id is set
    private static void connectThroughSocksProxy(Socket socket, ConnectionParameters p) throws IOException {
        OutputStream out = socket.getOutputStream();
        DataInputStream in = new DataInputStream(socket.getInputStream());
        String user = p.getProxyUserId();
        // Greeting: version 5, then the offered methods, either no authentication alone or also
        // user name and password when a user id is set.
        out.write(user != null && user.length() > 0 ? new byte[] {5, 2, 0, 2} : new byte[] {5, 1, 0});
        out.flush();
        // The reply's version byte is skipped; the second byte is the method the proxy chose.
        in.readUnsignedByte();
        int method = in.readUnsignedByte();
        // Method 2 is user name and password: subnegotiation version 1, then each field preceded
        // by its one-byte length.
        if (method == 2) {
            byte[] name = user.getBytes(StandardCharsets.UTF_8);
            byte[] password = (p.getProxyPassword() == null ? "" : p.getProxyPassword()).getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            b.write(1);
            b.write(name.length);
            b.write(name);
            b.write(password.length);
            b.write(password);
            out.write(b.toByteArray());
            out.flush();
            in.readUnsignedByte();
            // The subnegotiation status is reused as method, so zero means success on both paths
            // below.
            method = in.readUnsignedByte();
        }
        // Any method other than no authentication, or a login that failed, ends the handshake
        // here.
        if (method != 0) {
            throw new TransportException(String.valueOf(method));
        }
        byte[] host = p.getHostname().getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // CONNECT with address type 3, a domain name after its length byte, then the port
        // big-endian; for example, port 22 goes out as 0x00 0x16.
        b.write(new byte[] {5, 1, 0, 3, (byte) host.length});
        b.write(host);
        b.write(p.getPort() >> 8);
        b.write(p.getPort());
        out.write(b.toByteArray());
        out.flush();
        byte[] reply = new byte[4];
        in.readFully(reply);
        // The second reply byte is the status; zero means the tunnel is open.
        if (reply[1] != 0) {
            throw new TransportException(String.valueOf(reply[1]));
        }
        // Skips the bound address and port: 4 bytes for type 1, 16 for type 4, otherwise a length
        // byte followed by that many bytes, each plus 2 port bytes; type 1 thus reads 6 bytes.
        in.readFully(new byte[(reply[3] == 1 ? 4 : reply[3] == 4 ? 16 : in.readUnsignedByte()) + 2]);
    }

    // HTTP CONNECT (RFC 9110 section 9.3.6), with Basic proxy authentication when a user id is set
    private static void connectThroughHttpProxy(Socket socket, ConnectionParameters p) throws IOException {
        String authority = p.getHostname() + ":" + p.getPort();
        // The target appears as host:port in both the request line and the Host header.
        StringBuilder request = new StringBuilder("CONNECT " + authority + " HTTP/1.1\r\nHost: " + authority + "\r\n");
        if (p.getProxyUserId() != null && p.getProxyUserId().length() > 0) {
            String credentials = p.getProxyUserId() + ":" + (p.getProxyPassword() == null ? "" : p.getProxyPassword());
            request.append("Proxy-Authorization: Basic ")
                    .append(Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8))).append("\r\n");
        }
        OutputStream out = socket.getOutputStream();
        // A blank line ends the request. It goes out as ISO-8859-1 bytes, while the credentials
        // were Base64-encoded from UTF-8.
        out.write(request.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        InputStream in = socket.getInputStream();
        String status = readLine(in);
        // Headers are read and discarded up to the blank line, so the next bytes on the socket are
        // tunnel data.
        while (readLine(in).length() > 0) {
            // headers of the proxy's answer
        }
        String[] parts = status.split(" ");
        // Only the status code is checked; for example, "HTTP/1.1 200 Connection established"
        // splits so that parts[1] is "200". Any other code, or a line without a space, fails.
        if (parts.length < 2 || !parts[1].equals("200")) {
            throw new TransportException(status);
        }
    }

    /**
     * Reads bytes up to LF, dropping every CR, and decodes them as ISO-8859-1, one char per byte.
     * End of stream before LF throws with the partial line as the message.
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != '\n') {
            if (b < 0) {
                throw new TransportException(line.toString(StandardCharsets.ISO_8859_1));
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }
}
