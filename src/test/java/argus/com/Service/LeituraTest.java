/*
 * Checks Leitura against a CSV written to hardware_XCG-Virginia.csv in the working directory,
 * which is deleted after each test.
 */
package argus.com.Service;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class LeituraTest {
    Path arquivo = Path.of("hardware_XCG-Virginia.csv");

    @AfterEach
    void apagar() throws Exception {
        Files.deleteIfExists(arquivo);
    }

    @Test
    void leLinhasNomeECampos() throws Exception {
        Files.writeString(arquivo, "nome;cpu;ram\nXCG-Virginia;35;60\nXCG-Virginia;40;62\n");
        Leitura leitura = new Leitura();

        assertEquals(3, leitura.leituraCsv().size());
        assertEquals("XCG-Virginia", leitura.nomeMaquina());
        assertEquals(2, leitura.dadosDoCsv().size());
        // Element 0 holds the whole line, so dadosDoCsv does not split rows on semicolons.
        assertEquals("XCG-Virginia;40;62", leitura.dadosDoCsv().get(1)[0]);
    }

    @Test
    void soCabecalhoDaNomeVazio() throws Exception {
        Files.writeString(arquivo, "nome;cpu;ram\n");

        // With only a header, the name comes back empty rather than null or an exception.
        assertEquals("", new Leitura().nomeMaquina());
    }
}
