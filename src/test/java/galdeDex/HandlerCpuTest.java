package galdeDex;

import argus.Ambiente;
import argus.com.Service.SelectDoBancoInvalido;
import com.amazonaws.services.s3.AmazonS3;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stubs.ExecutarLambda;
import stubs.LambdaLocal;

import java.nio.file.Path;

import static argus.Ambiente.HOJE;
import static org.junit.jupiter.api.Assertions.*;

class HandlerCpuTest {
    /**
     * The space makes eventoS3 URL-encode the key (space as +), so the handler must decode it to
     * find the object.
     */
    static final String CHAVE = "servidores/srv a1.csv";

    AmazonS3 s3;

    @BeforeEach
    void preparar() throws Exception {
        s3 = Ambiente.iniciar(Path.of("stubs/dados"), "argus-s3-trusted", "argus-s3-client");
        Ambiente.empresas();
        // Cleared so that index 0 is this test's first invocation.
        LambdaLocal.CHAMADAS.clear();
    }

    void enviar(String hostname, double... cpu) {
        String csv = "hostname;dataHora;ram;cpu\n";
        for (double valor : cpu) {
            // Every row shares one timestamp; only the cpu column varies.
            csv += hostname + ";2026-01-01 10:00:00;50.0;" + valor + "\n";
        }
        s3.putObject("argus-s3-raw", CHAVE, csv);
        new HandlerCpu().handleRequest(ExecutarLambda.eventoS3("argus-s3-raw", CHAVE), ExecutarLambda.contexto());
    }

    @Test
    void mediaDoCsvEntraNaLinhaDeOntemEAsCargasDoDiaPesamIgual() {
        enviar("srv-a1", 40, 60);

        for (String bucket : new String[]{"argus-s3-trusted", "argus-s3-client"}) {
            // 40 and 60 give 50.0, counted as one load and dated yesterday in São Paulo.
            assertEquals("data;mediaGPU;quantidade\n" + HOJE.minusDays(1) + ";50.0;1\n", s3.getObjectAsString(bucket, "infra/Alfa/mediaCpu.csv"));
        }
        // Each upload invokes lambdaDadosMicro, then lambdaGeral, both with the decoded key in the
        // payload.
        assertEquals(2, LambdaLocal.CHAMADAS.size());
        assertEquals("lambdaDadosMicro", LambdaLocal.CHAMADAS.get(0)[0]);
        assertEquals("lambdaGeral", LambdaLocal.CHAMADAS.get(1)[0]);
        for (String[] chamada : LambdaLocal.CHAMADAS) {
            assertTrue(chamada[1].contains("\"key\":\"" + CHAVE + "\""), chamada[1]);
        }

        enviar("srv-a1", 70, 70);

        // (50 + 70) / 2 = 60.0 over two loads, not over the four rows.
        assertEquals("data;mediaGPU;quantidade\n" + HOJE.minusDays(1) + ";60.0;2\n", s3.getObjectAsString("argus-s3-trusted", "infra/Alfa/mediaCpu.csv"));

        enviar("srv-a1", 90);

        // The single 90 weighs like the earlier two-row loads: (60·2 + 90) / 3 = 70.0.
        assertEquals("data;mediaGPU;quantidade\n" + HOJE.minusDays(1) + ";70.0;3\n", s3.getObjectAsString("argus-s3-trusted", "infra/Alfa/mediaCpu.csv"));
    }

    @Test
    void hostnameDesconhecidoTerminaEmSelectInvalido() {
        // srv-x9 is not among the fixture servers, so the hostname lookup fails.
        assertThrows(SelectDoBancoInvalido.class, () -> enviar("srv-x9", 10));
    }
}
