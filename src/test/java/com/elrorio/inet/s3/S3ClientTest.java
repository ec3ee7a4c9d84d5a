package com.elrorio.inet.s3;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.Region;

public class S3ClientTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static S3Client client(LocalS3 s3) {
        S3Client client = new S3Client(LocalS3.ACCESS, LocalS3.SECRET);
        client.setClient(AmazonS3ClientBuilder.standard().withPathStyleAccessEnabled(true)
                .withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials(LocalS3.ACCESS, LocalS3.SECRET)))
                .withClientConfiguration(new ClientConfiguration().withProtocol(Protocol.HTTP))
                .withEndpointConfiguration(new AwsClientBuilder.EndpointConfiguration(s3.endpoint(), "us-east-1")).build());
        return client;
    }

    /** Upload with progress, list, download, move and delete through the operation classes. */
    @Test(timeout = 60000)
    public void operationsRoundTrip() throws Exception {
        try (LocalS3 s3 = new LocalS3()) {
            S3Client client = client(s3);
            final long[] progress = new long[2];
            final String[] url = new String[1];
            client.addTransferListener(new TransferListener() {
                public void onProgress(TransferProgressEvent e) { progress[0] = e.getBytesTransferred(); progress[1] = e.getTotalBytes(); }
                public void onCompleted(TransferCompletedEvent e) { url[0] = e.getUrl(); }
                public void onError(TransferErrorEvent e) { }
            });
            byte[] data = new byte[300000];
            new Random(1).nextBytes(data);
            File local = tmp.newFile("a b.bin");
            Files.write(local.toPath(), data);
            client.createBucket("bucket", Region.US_Standard);
            assertEquals("bucket", client.listBuckets().get(0).getName());
            client.upload("bucket", "dir/a b.bin", local);
            assertEquals(300000, progress[0]);
            assertEquals(300000, progress[1]);
            assertEquals("dir/a%20b.bin", url[0]);
            assertEquals(300000, client.getObjectMetadata("bucket", "dir/a b.bin").getContentLength());
            client.moveObject("bucket", "dir/a b.bin", "dir/c.bin");
            assertEquals("dir/c.bin", client.listObjects("bucket", "dir/").get(0).getKey());
            File back = new File(tmp.getRoot(), "back.bin");
            client.downloadToFile("bucket", "dir/c.bin", back.getPath());
            assertArrayEquals(data, Files.readAllBytes(back.toPath()));
            client.deleteObject("bucket", "dir/c.bin");
            assertTrue(client.listObjects("bucket", "").isEmpty());
        }
    }
}
