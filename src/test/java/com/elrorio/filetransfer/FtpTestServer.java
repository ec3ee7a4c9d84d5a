package com.elrorio.filetransfer;

import java.io.File;
import java.util.Arrays;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfiguration;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/** Apache FtpServer on 127.0.0.1 and a free port, with one user whose home is a given folder. */
public class FtpTestServer {
    public static final String USER = "user";
    public static final String PASSWORD = "secret";
    public static final String STORE_PASSWORD = "secret123";
    final FtpServer server;
    public final int port;
    public final String home;

    public FtpTestServer(File home, SslConfiguration ssl, boolean implicit) throws Exception {
        this.home = home.getAbsolutePath();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        listener.setIdleTimeout(10);
        if (ssl != null) {
            listener.setSslConfiguration(ssl);
            listener.setImplicitSsl(implicit);
        }
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(PASSWORD);
        user.setHomeDirectory(home.getAbsolutePath());
        user.setAuthorities(Arrays.asList(new WritePermission()));
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();
        port = factory.getListener("default").getPort();
    }

    /** A self-signed key pair in a PKCS12 file, made by the JDK's keytool. */
    public static File keyStore(File dir) throws Exception {
        File store = new File(dir, "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "ftp",
                "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2", "-keystore", store.getPath(), "-storetype",
                "PKCS12", "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD).inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException();
        }
        return store;
    }

    /** TLS with the key store's key; with clientAuth the client must present the same certificate. */
    public static SslConfiguration tls(File store, boolean clientAuth) {
        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(store);
        ssl.setKeystoreType("PKCS12");
        ssl.setKeystorePassword(STORE_PASSWORD);
        if (clientAuth) {
            // TLS 1.2: with a client certificate over TLS 1.3 the server's greeting at times comes before
            // the client has finished its handshake, which the JDK refuses, when the machine is busy
            ssl.setSslProtocol("TLSv1.2");
            ssl.setTruststoreFile(store);
            ssl.setTruststoreType("PKCS12");
            ssl.setTruststorePassword(STORE_PASSWORD);
            ssl.setClientAuthentication("NEED");
        }
        return ssl.createSslConfiguration();
    }

    public void stop() {
        server.stop();
    }
}
