// Stand-in for Amazon S3: s3proxy serving a filesystem blobstore under target/s3 on
// https://127.0.0.1:9443, with a throwaway certificate made by keytool under target/.
package stubs;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.BlobStoreContext;
import org.jclouds.filesystem.reference.FilesystemConstants;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.FileInputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Properties;

/**
 * Builds a TLS context from a PKCS12 keystore that keytool generates on first run, then serves an
 * S3-compatible endpoint over it, backed by a local filesystem blobstore with fixed buckets
 * created at startup.
 */
public class S3Local {
    static final String[] BUCKETS = {"argus-s3-rawi", "argus-s3-trustedi", "argus-s3-clienti",
            "argus-s3-raw", "argus-s3-trusted", "argus-s3-client"};

    static SSLContext contextoSsl() throws Exception {
        Path arquivo = Path.of("target/keystore.p12");
        char[] senha = "argus-local".toCharArray();

        if (!Files.exists(arquivo)) {
            Files.createDirectories(arquivo.getParent());
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "local",
                    "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "3650",
                    "-keystore", arquivo.toString(), "-storepass", "argus-local", "-keypass", "argus-local")
                    .inheritIO().start().waitFor();
        }

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream entrada = new FileInputStream(arquivo.toFile())) {
            keyStore.load(entrada, senha);
        }
        KeyManagerFactory chaves = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        chaves.init(keyStore, senha);

        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(chaves.getKeyManagers(), null, null);
        return ssl;
    }

    static void iniciar(SSLContext ssl) throws Exception {
        Files.createDirectories(Path.of("target/s3"));
        Properties propriedades = new Properties();
        propriedades.setProperty(FilesystemConstants.PROPERTY_BASEDIR, "target/s3");

        BlobStore blobStore = ContextBuilder.newBuilder("filesystem").overrides(propriedades)
                .build(BlobStoreContext.class).getBlobStore();
        for (String bucket : BUCKETS) {
            blobStore.createContainerInLocation(null, bucket);
        }

        // Unlike Amazon S3, which rejects unsigned requests to private buckets, this endpoint
        // accepts requests without checking any signature.
        S3Proxy.builder()
                .blobStore(blobStore)
                .secureEndpoint(URI.create("https://127.0.0.1:9443"))
                .sslContext(ssl)
                .awsAuthentication(AuthenticationType.NONE, null, null)
                .build()
                .start();
    }
}
