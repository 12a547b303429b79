// Stand-in for AWS Lambda's Invoke API on https://127.0.0.1:9444: an asynchronous invocation
// ("Event") is answered 202 and recorded; no function is run.
package stubs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.SSLContext;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LambdaLocal {
    /**
     * Each invocation as {function name, payload}.
     */
    public static final List<String[]> CHAMADAS = new CopyOnWriteArrayList<>();

    static void iniciar(SSLContext ssl) throws Exception {
        HttpsServer servidor = HttpsServer.create(new InetSocketAddress("127.0.0.1", 9444), 0);
        servidor.setHttpsConfigurator(new HttpsConfigurator(ssl));

        // POST /2015-03-31/functions/{name}/invocations
        servidor.createContext("/2015-03-31/functions/", troca -> {
            String nome = troca.getRequestURI().getPath().split("/")[3];
            String payload = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("Lambda " + nome + " (" + troca.getRequestHeaders().getFirst("X-Amz-Invocation-Type") + "): " + payload);
            CHAMADAS.add(new String[]{nome, payload});

            troca.sendResponseHeaders(202, -1);
            troca.close();
        });
        servidor.start();
    }
}
