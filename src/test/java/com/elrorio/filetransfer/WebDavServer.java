/*
 * Starts an embedded Tomcat serving a writable WebdavServlet over a new temporary folder. The
 * constructor configures and starts everything. Each connector asks for port 0, so url and
 * httpsUrl report the ports actually bound. All paths require Basic authentication and the role
 * "dav", which is given to user "u". stop shuts Tomcat down and destroys it.
 */
package com.elrorio.filetransfer;

import java.io.File;
import java.nio.file.Files;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.authenticator.BasicAuthenticator;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.servlets.WebdavServlet;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.LoginConfig;
import org.apache.tomcat.util.descriptor.web.SecurityCollection;
import org.apache.tomcat.util.descriptor.web.SecurityConstraint;
import org.apache.tomcat.util.net.SSLHostConfig;
import org.apache.tomcat.util.net.SSLHostConfigCertificate;

/** Tomcat's WebdavServlet on 127.0.0.1 (free port) at /dav over a temporary folder; Basic auth, user "u", password "p". */
public class WebDavServer {
    final Tomcat tomcat = new Tomcat();
    /**
     * Served at /dav; tests write files here directly and read back what the server wrote.
     */
    public final File root;

    public WebDavServer() throws Exception {
        // Tomcat's base is the temporary folder and the served root is its subfolder "root", so
        // Tomcat's own files under the base stay out of the listings.
        File base = Files.createTempDirectory("dav").toFile();
        root = new File(base, "root");
        root.mkdir();
        tomcat.setBaseDir(base.getPath());
        // Port 0 binds a free port, which url reads back through getLocalPort.
        tomcat.getConnector().setPort(0);
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        Context ctx = tomcat.addContext("/dav", root.getPath());
        Wrapper dav = Tomcat.addServlet(ctx, "dav", new WebdavServlet());
        // readonly false allows writes such as PUT, DELETE, MKCOL, MOVE and LOCK; listings let
        // folders be read.
        dav.addInitParameter("readonly", "false");
        dav.addInitParameter("listings", "true");
        ctx.addServletMappingDecoded("/*", "dav");
        ctx.setLoginConfig(new LoginConfig("BASIC", null, null, null));
        ctx.getPipeline().addValve(new BasicAuthenticator());
        SecurityConstraint constraint = new SecurityConstraint();
        constraint.addAuthRole("dav");
        SecurityCollection all = new SecurityCollection();
        all.addPatternDecoded("/*");
        constraint.addCollection(all);
        ctx.addConstraint(constraint);
        ctx.addSecurityRole("dav");
        tomcat.addUser("u", "p");
        tomcat.addRole("u", "dav");
        tomcat.start();
    }

    /** Adds an https connector with a new key in the given PKCS12 file (password "secret"); returns its URL. */
    String httpsUrl(File keyStore) throws Exception {
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", keyStore.getPath(),
            "-storetype", "PKCS12", "-storepass", "secret", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-alias", "dav",
            "-validity", "2").start().waitFor();
        Connector https = new Connector();
        https.setPort(0);
        https.setProperty("address", "127.0.0.1");
        https.setSecure(true);
        https.setScheme("https");
        https.setProperty("SSLEnabled", "true");
        SSLHostConfig ssl = new SSLHostConfig();
        SSLHostConfigCertificate certificate = new SSLHostConfigCertificate(ssl, SSLHostConfigCertificate.Type.RSA);
        certificate.setCertificateKeystoreFile(keyStore.getAbsolutePath());
        certificate.setCertificateKeystorePassword("secret");
        ssl.addCertificate(certificate);
        https.addSslHostConfig(ssl);
        // The connector is added to the running service, so by the next line it has bound and
        // getLocalPort gives its port.
        tomcat.getService().addConnector(https);
        return "https://127.0.0.1:" + https.getLocalPort() + "/dav/";
    }

    public String url() {
        return "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/dav/";
    }

    public void stop() throws Exception {
        tomcat.stop();
        // Tomcat is destroyed after being stopped, so its connectors and threads are released.
        tomcat.destroy();
    }
}
