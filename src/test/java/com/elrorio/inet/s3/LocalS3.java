package com.elrorio.inet.s3;

import java.net.URI;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStoreContext;

/** S3Proxy with a transient store on 127.0.0.1, a free port, one access key and secret. */
public class LocalS3 implements AutoCloseable {

    public static final String ACCESS = "access";
    public static final String SECRET = "secret";

    private final S3Proxy proxy;

    public LocalS3() throws Exception {
        System.setProperty("aws.java.v1.disableDeprecationAnnouncement", "true");
        BlobStoreContext context = ContextBuilder.newBuilder("transient").credentials("x", "x")
                .build(BlobStoreContext.class);
        proxy = S3Proxy.builder().blobStore(context.getBlobStore()).endpoint(URI.create("http://127.0.0.1:0"))
                .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, ACCESS, SECRET).build();
        proxy.start();
        long end = System.currentTimeMillis() + 10000;
        while (!proxy.getState().equals("STARTED") && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    /** The endpoint as a site holds it. */
    public String endpoint() {
        return "127.0.0.1:" + proxy.getPort();
    }

    @Override
    public void close() throws Exception {
        proxy.stop();
    }
}
