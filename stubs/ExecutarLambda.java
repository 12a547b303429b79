// Stand-in for the AWS Lambda runtime: starts the stand-ins of stubs/, creates the handler named on
// the command line and hands it what Lambda would: null for the scheduled lambda.Handler, or, given
// a local CSV, a bucket and a key, uploads the file and hands galdeDex.HandlerCpu S3's event.
//   ExecutarLambda lambda.Handler
//   ExecutarLambda galdeDex.HandlerCpu stubs/dados/cpu.csv argus-s3-raw "servidores/srv 01.csv"
package stubs;

import ch.qos.logback.classic.Level;
import com.amazonaws.services.lambda.runtime.ClientContext;
import com.amazonaws.services.lambda.runtime.CognitoIdentity;
import com.amazonaws.services.lambda.runtime.Context;
import com.amazonaws.services.lambda.runtime.LambdaLogger;
import com.amazonaws.services.lambda.runtime.RequestHandler;
import com.amazonaws.services.lambda.runtime.events.S3Event;
import com.amazonaws.services.lambda.runtime.events.models.s3.S3EventNotification;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import javax.net.ssl.SSLContext;
import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

public class ExecutarLambda {
    private static boolean iniciado = false;

    /**
     * Starts the stand-ins once and points the AWS SDK at them; the web APIs answer from the data folder given.
     */
    public static synchronized void iniciar(Path dados) throws Exception {
        ApisLocais.dados = dados;
        if (iniciado) {
            return;
        }
        ((ch.qos.logback.classic.Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME)).setLevel(Level.WARN);
        System.setProperty("com.amazonaws.regions.RegionUtils.fileOverride", "stubs/regions.xml");
        System.setProperty("com.amazonaws.sdk.disableCertChecking", "true");
        System.setProperty("aws.java.v1.disableDeprecationAnnouncement", "true");
        System.setProperty("aws.region", "local");
        System.setProperty("aws.accessKeyId", "local");
        System.setProperty("aws.secretKey", "local");

        SSLContext ssl = S3Local.contextoSsl();
        S3Local.iniciar(ssl);
        LambdaLocal.iniciar(ssl);
        ApisLocais.iniciar();
        iniciado = true;
    }

    public static Context contexto() {
        LambdaLogger logger = new LambdaLogger() {
            public void log(String mensagem) {
                System.out.println(mensagem);
            }

            public void log(byte[] mensagem) {
                log(new String(mensagem, StandardCharsets.UTF_8));
            }
        };

        return new Context() {
            public String getAwsRequestId() { return "local"; }
            public String getLogGroupName() { return null; }
            public String getLogStreamName() { return null; }
            public String getFunctionName() { return "local"; }
            public String getFunctionVersion() { return "$LATEST"; }
            public String getInvokedFunctionArn() { return null; }
            public CognitoIdentity getIdentity() { return null; }
            public ClientContext getClientContext() { return null; }
            public int getRemainingTimeInMillis() { return 900000; }
            public int getMemoryLimitInMB() { return 512; }
            public LambdaLogger getLogger() { return logger; }
        };
    }

    /**
     * The event S3 sends for a new object; S3 sends the key URL-encoded.
     */
    public static S3Event eventoS3(String bucket, String chave) {
        String chaveCodificada = URLEncoder.encode(chave, StandardCharsets.UTF_8).replace("%2F", "/");
        S3EventNotification.S3Entity s3 = new S3EventNotification.S3Entity(null,
                new S3EventNotification.S3BucketEntity(bucket, null, "arn:aws:s3:::" + bucket),
                new S3EventNotification.S3ObjectEntity(chaveCodificada, 0L, null, null, null), "1.0");
        return new S3Event(List.of(new S3EventNotification.S3EventNotificationRecord("local", "ObjectCreated:Put",
                "aws:s3", null, "2.1", null, null, s3, null)));
    }

    @SuppressWarnings("unchecked")
    public static void main(String[] args) throws Exception {
        iniciar(Path.of(System.getProperty("dados", "stubs/dados")));

        RequestHandler<Object, Object> handler = (RequestHandler<Object, Object>)
                Class.forName(args[0]).getDeclaredConstructor().newInstance();
        Object evento = null;
        if (args.length > 1) {
            AmazonS3ClientBuilder.defaultClient().putObject(args[2], args[3], new File(args[1]));
            evento = eventoS3(args[2], args[3]);
        }

        // the stand-ins' threads would keep the JVM alive, so it ends here, as Lambda ends a call
        try {
            System.out.println(handler.handleRequest(evento, contexto()));
            System.exit(0);
        } catch (RuntimeException e) {
            e.printStackTrace();
            System.exit(1);
        }
    }
}
