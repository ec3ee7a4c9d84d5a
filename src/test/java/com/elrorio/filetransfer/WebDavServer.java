package com.elrorio.filetransfer;

import java.io.File;
import java.nio.file.Files;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.authenticator.BasicAuthenticator;
import org.apache.catalina.servlets.WebdavServlet;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.LoginConfig;
import org.apache.tomcat.util.descriptor.web.SecurityCollection;
import org.apache.tomcat.util.descriptor.web.SecurityConstraint;

/** Tomcat's WebdavServlet on 127.0.0.1 (free port) at /dav over a temporary folder; Basic auth, user "u", password "p". */
class WebDavServer {
    final Tomcat tomcat = new Tomcat();
    final File root;

    WebDavServer() throws Exception {
        File base = Files.createTempDirectory("dav").toFile();
        root = new File(base, "root");
        root.mkdir();
        tomcat.setBaseDir(base.getPath());
        tomcat.getConnector().setPort(0);
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        Context ctx = tomcat.addContext("/dav", root.getPath());
        Wrapper dav = Tomcat.addServlet(ctx, "dav", new WebdavServlet());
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

    String url() {
        return "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/dav/";
    }

    void stop() throws Exception {
        tomcat.stop();
        tomcat.destroy();
    }
}
