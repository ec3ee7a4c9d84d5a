package com.elrorio.inet.ssh;

import com.elrorio.inet.codec.ConnectionParameters;
import com.elrorio.inet.codec.transport.Connector;
import com.elrorio.inet.ssh.auth.UserAuthentication;
import com.elrorio.inet.ssh.connection.SessionChannel;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.TransportConfiguration;
import com.elrorio.inet.ssh.transport.TransportException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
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
        Socket socket = createSocket(parameters);
        try {
            Transport transport = new Transport(socket, configuration);
            transport.connect();
            new UserAuthentication(transport, user).authenticate(keyPair, password);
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
        boolean proxied = proxyHost != null && proxyHost.length() > 0;
        boolean http = proxied && "HTTP".equalsIgnoreCase(p.getProxyType());
        Socket socket = proxied && !http
                ? new Socket(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(proxyHost, p.getProxyPort())))
                : new Socket();
        if (p.getTrafficClass() != null) {
            socket.setTrafficClass(p.getTrafficClass());
        }
        // requests and window adjustments are small writes that should not wait for an ACK
        socket.setTcpNoDelay(p.getTcpNoDelay() == null || p.getTcpNoDelay());
        if (p.getSendBufferSize() > 0) {
            socket.setSendBufferSize(p.getSendBufferSize());
        }
        if (p.getReceiveBufferSize() > 0) {
            socket.setReceiveBufferSize(p.getReceiveBufferSize());
        }
        socket.setSoTimeout((int) p.getReadingTimeout());
        InetSocketAddress target = proxied
                ? InetSocketAddress.createUnresolved(p.getHostname(), p.getPort())
                : new InetSocketAddress(p.getHostname(), p.getPort());
        try {
            if (http) {
                socket.connect(new InetSocketAddress(proxyHost, p.getProxyPort()), (int) p.getConnectionTimeout());
                connectThroughHttpProxy(socket, p);
            } else {
                socket.connect(target, (int) p.getConnectionTimeout());
            }
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        return socket;
    }

    // HTTP CONNECT (RFC 9110 section 9.3.6), with Basic proxy authentication when a user id is set
    private static void connectThroughHttpProxy(Socket socket, ConnectionParameters p) throws IOException {
        String authority = p.getHostname() + ":" + p.getPort();
        StringBuilder request = new StringBuilder("CONNECT " + authority + " HTTP/1.1\r\nHost: " + authority + "\r\n");
        if (p.getProxyUserId() != null && p.getProxyUserId().length() > 0) {
            String credentials = p.getProxyUserId() + ":" + (p.getProxyPassword() == null ? "" : p.getProxyPassword());
            request.append("Proxy-Authorization: Basic ")
                    .append(Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8))).append("\r\n");
        }
        OutputStream out = socket.getOutputStream();
        out.write(request.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        InputStream in = socket.getInputStream();
        String status = readLine(in);
        while (readLine(in).length() > 0) {
            // headers of the proxy's answer
        }
        String[] parts = status.split(" ");
        if (parts.length < 2 || !parts[1].equals("200")) {
            throw new TransportException(status);
        }
    }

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
