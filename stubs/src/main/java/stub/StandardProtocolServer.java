/*
 * Stand-in for the server of the standard protocol (the packet protocol of FileTransferClient), which can't be had.
 * It serves a local folder over the packets described in com.elrorio.inet.transfer, plain or TLS, to one user.
 */
package stub;

import com.elrorio.inet.transfer.ConnectionException;
import com.elrorio.inet.transfer.core.Checksums;
import com.elrorio.inet.transfer.core.ErrorType;
import com.elrorio.inet.transfer.core.codec.Packet;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Usage: {@code StandardProtocolServer port folder user password [keystore.p12 storepassword [implicit]]}. With a
 * key store it offers START_TLS, or with "implicit" speaks TLS from the first byte. It listens on the loopback
 * address only.
 */
public class StandardProtocolServer {
    private final ServerSocket server;
    private final File root;
    private final String user;
    private final String password;
    private final SSLContext context;
    private final boolean implicit;
    private final Thread acceptor;

    public StandardProtocolServer(int port, File root, String user, String password, SSLContext context, boolean implicit) throws IOException {
        this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.root = root.getCanonicalFile();
        this.user = user;
        this.password = password;
        this.context = context;
        this.implicit = implicit;
        this.acceptor = new Thread(this::accept);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static void main(String[] args) throws Exception {
        SSLContext context = null;
        if (args.length > 5) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(args[4])) {
                keyStore.load(in, args[5].toCharArray());
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, args[5].toCharArray());
            context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
        }
        new StandardProtocolServer(Integer.parseInt(args[0]), new File(args[1]), args[2], args[3], context,
                args.length > 6 && args[6].equals("implicit")).acceptor.join();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }

    private void accept() {
        try {
            while (true) {
                Socket socket = server.accept();
                Thread thread = new Thread(() -> serve(socket));
                thread.setDaemon(true);
                thread.start();
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void serve(Socket socket) {
        boolean loggedIn = false;
        try {
            if (implicit) {
                socket = tls(socket);
            }
            while (true) {
                InputStream in = socket.getInputStream();
                OutputStream out = new BufferedOutputStream(socket.getOutputStream());
                Packet request = Packet.CODEC.read(in);
                try {
                    if (request.type == Packet.BYE) {
                        break;
                    } else if (request.type == Packet.START_TLS && context != null && !loggedIn && !(socket instanceof SSLSocket)) {
                        send(out, new Packet(Packet.OK));
                        socket = tls(socket);
                    } else if (request.type == Packet.LOGIN) {
                        loggedIn = user.equals(request.texts[0]) && password.equals(request.texts[1]);
                        check(loggedIn, ErrorType.AUTHENTICATION, request.texts[0]);
                        send(out, new Packet(Packet.OK));
                    } else {
                        check(loggedIn, ErrorType.AUTHENTICATION, null);
                        send(out, handle(request, in, out));
                    }
                } catch (ConnectionException e) {
                    send(out, error(e.reason, e.getMessage()));
                } catch (NoSuchFileException e) {
                    send(out, error(ErrorType.NOT_FOUND, e.getMessage()));
                } catch (IOException e) {
                    send(out, error(ErrorType.IO_ERROR, e.toString()));
                }
            }
        } catch (Exception e) {
            // the client went away
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private Packet handle(Packet request, InputStream in, OutputStream out) throws Exception {
        File file = resolve(request.texts[0]);
        switch (request.type) {
            case Packet.STAT:
                check(file.exists(), ErrorType.NOT_FOUND, request.texts[0]);
                return new Packet(Packet.OK, new String[] {file.getName()}, describe(file), new byte[0]);
            case Packet.LIST:
                File[] files = file.listFiles();
                check(files != null, ErrorType.NOT_FOUND, request.texts[0]);
                String[] names = new String[files.length];
                long[] values = new long[3 * files.length];
                for (int i = 0; i < files.length; i++) {
                    names[i] = files[i].getName();
                    System.arraycopy(describe(files[i]), 0, values, 3 * i, 3);
                }
                return new Packet(Packet.OK, names, values, new byte[0]);
            case Packet.CHECKSUM:
                return new Packet(Packet.OK, new String[0], new long[0], Checksums.of(new FileInputStream(file)));
            case Packet.RENAME:
                Files.move(file.toPath(), resolve(request.texts[1]).toPath());
                break;
            case Packet.MKDIR:
                Files.createDirectories(file.toPath());
                break;
            case Packet.DELETE:
                delete(file, request.values[0] == 1);
                break;
            case Packet.SET_MODIFIED:
                check(file.setLastModified(request.values[0]), ErrorType.NOT_FOUND, request.texts[0]);
                break;
            case Packet.GET:
                try (RandomAccessFile data = new RandomAccessFile(file, "r")) {
                    data.seek(request.values[0]);
                    byte[] buffer = new byte[(int) request.values[1]];
                    for (int n = data.read(buffer); n > 0; n = data.read(buffer)) {
                        send(out, new Packet(Packet.DATA, new String[0], new long[0], Arrays.copyOf(buffer, n)));
                    }
                } catch (IOException e) {
                    check(false, file.exists() ? ErrorType.IO_ERROR : ErrorType.NOT_FOUND, request.texts[0]);
                }
                return new Packet(Packet.DATA);
            case Packet.PUT:
                try (RandomAccessFile data = new RandomAccessFile(file, "rw")) {
                    data.seek(request.values[0]);
                    send(out, new Packet(Packet.OK));
                    for (Packet packet = Packet.CODEC.read(in); packet.data.length > 0; packet = Packet.CODEC.read(in)) {
                        data.write(packet.data);
                    }
                    data.setLength(data.getFilePointer());
                }
                break;
            case Packet.UNIQUE:
                String name = request.texts[1];
                for (int i = 1; new File(file, name).exists(); i++) {
                    name = request.texts[1] + "." + i;
                }
                return new Packet(Packet.OK, name);
            default:
                check(false, ErrorType.REFUSED, Integer.toString(request.type));
        }
        return new Packet(Packet.OK);
    }

    private File resolve(String path) throws IOException {
        File file = new File(root, path).getCanonicalFile();
        check(file.toPath().startsWith(root.toPath()), ErrorType.REFUSED, path);
        return file;
    }

    private static long[] describe(File file) {
        long flags = (file.isDirectory() ? 1 : 0) | (file.canRead() ? 2 : 0) | (file.canWrite() ? 4 : 0);
        return new long[] {file.isDirectory() ? 0 : file.length(), file.lastModified(), flags};
    }

    private static void delete(File file, boolean recursive) throws IOException {
        File[] children = recursive ? file.listFiles() : null;
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i], true);
        }
        Files.delete(file.toPath());
    }

    private Socket tls(Socket socket) throws IOException {
        SSLSocket secure = (SSLSocket) context.getSocketFactory().createSocket(socket, null, true);
        secure.setUseClientMode(false);
        return secure;
    }

    private static void check(boolean condition, ErrorType reason, String message) throws ConnectionException {
        if (!condition) {
            throw new ConnectionException(reason, message, null);
        }
    }

    private static Packet error(ErrorType reason, String message) {
        return new Packet(Packet.ERROR, new String[] {String.valueOf(message)}, new long[] {reason.ordinal()}, new byte[0]);
    }

    private static void send(OutputStream out, Packet packet) throws Exception {
        Packet.CODEC.write(packet, out);
        out.flush();
    }
}
