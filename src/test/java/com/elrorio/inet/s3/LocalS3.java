package com.elrorio.inet.s3;

import java.io.File;
import java.net.URI;

import com.elrorio.ftpapplet.settings.ConnectionSettings;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStoreContext;

/** S3Proxy with a transient store on 127.0.0.1, a free port, one access key and secret; HTTPS with a key store. */
public class LocalS3 implements AutoCloseable {

    public static final String ACCESS = "access";
    public static final String SECRET = "secret";

    private final S3Proxy proxy;
    private final boolean secure;

    public LocalS3() throws Exception {
        this(null);
    }

    public LocalS3(File keyStore) throws Exception {
        secure = keyStore != null;
        System.setProperty("aws.java.v1.disableDeprecationAnnouncement", "true");
        BlobStoreContext context = ContextBuilder.newBuilder("transient").credentials("x", "x")
                .build(BlobStoreContext.class);
        S3Proxy.Builder builder = S3Proxy.builder().blobStore(context.getBlobStore())
                .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, ACCESS, SECRET);
        proxy = (secure ? builder.secureEndpoint(URI.create("https://127.0.0.1:0")).keyStore(keyStore.getPath(), "secret")
                : builder.endpoint(URI.create("http://127.0.0.1:0"))).build();
        proxy.start();
        long end = System.currentTimeMillis() + 10000;
        while (!proxy.getState().equals("STARTED") && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    /** A site of the protocol (AppState.HTTP or HTTPS) with the access key and the given secret. */
    public ConnectionSettings site(String secret, String protocol) {
        ConnectionSettings site = new ConnectionSettings();
        site.setProtocol(protocol);
        site.setUsername(ACCESS);
        site.setPassword(secret);
        site.setEndpoint(endpoint());
        return site;
    }

    /** The endpoint as a site holds it. */
    public String endpoint() {
        return "127.0.0.1:" + (secure ? proxy.getSecurePort() : proxy.getPort());
    }

    @Override
    public void close() throws Exception {
        proxy.stop();
    }
}
