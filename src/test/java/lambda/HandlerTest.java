package lambda;

import argus.Ambiente;
import com.amazonaws.services.s3.AmazonS3;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.ExecutarLambda;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import static argus.Ambiente.HOJE;
import static org.junit.jupiter.api.Assertions.*;

class HandlerTest {
    /**
     * Index i has rank i+1 and peak 10001·(i+1); 431960, the third, is expected to be left out
     * everywhere.
     */
    static final int[] APPIDS = {730, 570, 431960, 578080, 1172470, 252490, 271590, 1085660, 440, 1623730, 2767030, 1245620};

    ObjectMapper mapper = new ObjectMapper();
    AmazonS3 s3;

    @BeforeEach
    void preparar(@TempDir Path dados) throws Exception {
        String jogos = "";
        // added falls from 1000 to 997, and game jogo-i has publisher Editora i.
        for (int i = 0; i < 4; i++) {
            jogos += (i == 0 ? "" : ",") + "{\"slug\":\"jogo-" + i + "\",\"released\":\"" + HOJE + "\",\"rating\":4.0,"
                    + "\"ratings_count\":90,\"added\":" + (1000 - i) + ",\"publishers\":[{\"name\":\"Editora " + i + "\"}]}";
        }
        String steam = "";
        for (int i = 0; i < APPIDS.length; i++) {
            steam += (i == 0 ? "" : ",") + "{\"rank\":" + (i + 1) + ",\"appid\":" + APPIDS[i] + ",\"peak_in_game\":" + (10001 * (i + 1))
                    + ",\"name\":\"Jogo " + APPIDS[i] + "\",\"header_image\":\"img/" + APPIDS[i] + ".jpg\"}";
        }
        Files.writeString(dados.resolve("jogos.json"), "[" + jogos + "]");
        Files.writeString(dados.resolve("steam.json"), "[" + steam + "]");
        Files.writeString(dados.resolve("feriados.json"), "{\"BR\":[{\"dia\":\"" + HOJE.toString().substring(5)
                + "\",\"localName\":\"Feriado de teste\",\"name\":\"Test day\"}]}");

        s3 = Ambiente.iniciar(dados, "argus-s3-rawi", "argus-s3-trustedi", "argus-s3-clienti");
        Ambiente.empresas();
    }

    JsonNode json(String bucket, String chave) throws Exception {
        return mapper.readTree(s3.getObjectAsString(bucket, chave));
    }

    @Test
    void execucaoDiariaSalvaDiaTop10CcuELancamentosDeCadaEmpresa() throws Exception {
        new Handler().handleRequest(null, ExecutarLambda.contexto());

        String pasta = "infra/" + HOJE.getYear() + "/" + HOJE.getMonthValue() + "/";
        assertTrue(s3.getObjectAsString("argus-s3-rawi", pasta + "lanc_" + HOJE.getMonthValue() + ".json").contains("jogo-3"));
        assertTrue(s3.getObjectAsString("argus-s3-rawi", pasta + "jogos_" + HOJE + ".json").contains("431960"));
        assertTrue(s3.getObjectAsString("argus-s3-rawi", pasta + "infoDia_" + HOJE + ".json").contains("Feriado de teste"));

        for (String bucket : List.of("argus-s3-trustedi", "argus-s3-clienti")) {
            JsonNode dia = json(bucket, "infoDia/data_" + HOJE + ".json");
            assertEquals(HOJE.toString(), dia.get("diaAtual").asText());
            assertTrue(dia.get("isFeriado").asBoolean());
            assertEquals("14:00-23:00", dia.get("HorarioPico").asText());
        }

        // Expected capacidadeTotal per company from Ambiente.empresas.
        for (Map.Entry<String, Integer> empresa : Map.of("Alfa", 1500, "Beta", 700).entrySet()) {
            String raiz = "infra/" + empresa.getKey() + "/";

            JsonNode top10 = json("argus-s3-clienti", raiz + "jogos/steam_" + HOJE + ".json").get("jogosSteam");
            assertEquals(10, top10.size());
            for (JsonNode jogo : top10) {
                assertNotEquals(431960, jogo.get("appid").asInt());
                assertEquals("Jogo " + jogo.get("appid").asInt(), jogo.get("name").asText());
            }

            String[] linha = s3.getObjectAsString("argus-s3-trustedi", raiz + "ccu.csv").split("\n")[1].split(";");
            assertEquals(HOJE.toString(), linha[0]);
            assertEquals(empresa.getValue(), Integer.parseInt(linha[3]));
            double valorSimulado = Double.parseDouble(linha[5]);
            // The simulated factor varies but must lie in [0.02, 0.06).
            assertTrue(valorSimulado >= 0.02 && valorSimulado < 0.06, linha[5]);

            JsonNode lancados = json("argus-s3-trustedi", raiz + "lancamentos/" + HOJE.getYear() + "/lancamentos_"
                    + HOJE.getMonthValue() + ".json").get("jogosLancados");
            assertEquals(4, lancados.size());
            for (JsonNode jogo : lancados) {
                // substring(5) drops "jogo-" to get i, so each game must keep its own publisher.
                assertEquals("Editora " + jogo.get("slug").asText().substring(5), jogo.get("publisher").get(0).get("name").asText());
            }
        }
    }

    @Test
    void linhaDeOntemRecebeCcuRealDoValorSimuladoDeOntem() throws Exception {
        String chave = "infra/Alfa/ccu.csv";
        s3.putObject("argus-s3-trustedi", chave, "dataAtual;CCU;CCUReal;capacidadeTotal;capacidadeRestante;valorSimulado\n"
                + HOJE.minusDays(1) + ";5000.0;null;1500;0.0;0.05\n");

        new Handler().handleRequest(null, ExecutarLambda.contexto());

        long esperado = 0;
        // Sum over every ranked game except 431960 of round(peak·0.05): 500.05·k rounds down for k
        // up to 9 and up for 10, 11 and 12, giving 500·75 + 3 = 37503.
        for (int i = 0; i < APPIDS.length; i++) {
            if (APPIDS[i] != 431960) {
                esperado += Math.round(10001 * (i + 1) * 0.05);
            }
        }
        String[] ontem = s3.getObjectAsString("argus-s3-trustedi", chave).split("\n")[1].split(";");
        assertEquals(HOJE.minusDays(1).toString(), ontem[0]);
        // Yesterday's row is still the first data row, and its CCUReal column now holds that sum
        // instead of null.
        assertEquals(esperado, Double.parseDouble(ontem[2]));
    }
}
