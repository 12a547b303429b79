// Stand-in for the RAWG, Steam (ranking and store) and Nager.Date web APIs on http://127.0.0.1:9445,
// under /rawg, /steam, /loja and /feriados. Every answer is computed from the JSON files of a data
// folder: jogos.json (RAWG games with their publishers), steam.json (the ranking, with each game's
// store name and header_image) and feriados.json (holidays per country, as month-day).
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApisLocais {
    /**
     * Fixed at three per page and no page_size parameter is read, whereas RAWG honors page_size.
     */
    static final int JOGOS_POR_PAGINA = 3;
    static Path dados = Path.of("stubs/dados");
    private static final ObjectMapper mapper = new ObjectMapper();

    static void iniciar() throws IOException {
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 9445), 0);
        servidor.createContext("/", ApisLocais::responder);
        servidor.start();
    }

    private static void responder(HttpExchange troca) throws IOException {
        String caminho = troca.getRequestURI().getPath();
        Map<String, String> parametros = new HashMap<>();
        String query = troca.getRequestURI().getQuery();
        for (String par : (query == null ? "" : query).split("&")) {
            parametros.put(par.split("=")[0], par.substring(par.indexOf('=') + 1));
        }

        JsonNode resposta = null;
        if (caminho.equals("/rawg/games")) {
            resposta = paginaDeJogos(parametros, "http://" + troca.getRequestHeaders().getFirst("Host") + caminho
                    + "?" + troca.getRequestURI().getRawQuery().replaceAll("&page=\\d+", ""));
        } else if (caminho.startsWith("/rawg/games/")) {
            for (JsonNode jogo : ler("jogos.json")) {
                if (caminho.endsWith("/" + jogo.get("slug").asText())) {
                    resposta = jogo;
                }
            }
        } else if (caminho.equals("/steam/ISteamChartsService/GetMostPlayedGames/v1/")) {
            ArrayNode ranks = mapper.createArrayNode();
            for (JsonNode jogo : ler("steam.json")) {
                ranks.add(((ObjectNode) jogo).deepCopy().without(List.of("name", "header_image")));
            }
            ObjectNode interna = mapper.createObjectNode()
                    .put("rollup_date", LocalDate.now(ZoneOffset.UTC).atStartOfDay().toEpochSecond(ZoneOffset.UTC));
            interna.set("ranks", ranks);
            resposta = mapper.createObjectNode().set("response", interna);
        } else if (caminho.equals("/loja/api/appdetails")) {
            String appid = parametros.get("appids");
            ObjectNode detalhes = mapper.createObjectNode().put("success", false);
            for (JsonNode jogo : ler("steam.json")) {
                if (jogo.get("appid").asText().equals(appid)) {
                    // data carries only name and header_image here, while the Steam store's
                    // appdetails answer has many more fields.
                    detalhes.put("success", true).set("data", mapper.createObjectNode()
                            .put("name", jogo.get("name").asText())
                            .put("header_image", jogo.get("header_image").asText()));
                }
            }
            resposta = mapper.createObjectNode().set(appid, detalhes);
        } else if (caminho.startsWith("/feriados/api/v3/PublicHolidays/")) {
            String[] partes = caminho.split("/");
            String ano = partes[5];
            String pais = partes[6];
            ArrayNode feriados = mapper.createArrayNode();
            for (JsonNode feriado : ler("feriados.json").path(pais)) {
                // Each holiday has only date, localName, name and countryCode, fewer fields than
                // Nager.Date returns.
                feriados.addObject()
                        .put("date", ano + "-" + feriado.get("dia").asText())
                        .put("localName", feriado.get("localName").asText())
                        .put("name", feriado.get("name").asText())
                        .put("countryCode", pais);
            }
            resposta = feriados;
        }

        byte[] corpo = resposta == null ? "{\"detail\":\"Not found.\"}".getBytes(StandardCharsets.UTF_8)
                : mapper.writeValueAsBytes(resposta);
        troca.getResponseHeaders().set("Content-Type", "application/json");
        troca.sendResponseHeaders(resposta == null ? 404 : 200, corpo.length);
        troca.getResponseBody().write(corpo);
        troca.close();
    }

    /**
     * The games released from A to B (dates=A,B), by "added" descending, one page of them.
     */
    private static JsonNode paginaDeJogos(Map<String, String> parametros, String semPagina) throws IOException {
        String[] datas = parametros.get("dates").split(",");
        LocalDate inicio = LocalDate.parse(datas[0]);
        LocalDate fim = LocalDate.parse(datas[1]);

        List<JsonNode> jogos = new ArrayList<>();
        for (JsonNode jogo : ler("jogos.json")) {
            LocalDate lancamento = LocalDate.parse(jogo.get("released").asText());
            if (!lancamento.isBefore(inicio) && !lancamento.isAfter(fim)) {
                jogos.add(jogo);
            }
        }
        jogos.sort(Comparator.comparingInt((JsonNode jogo) -> jogo.get("added").asInt()).reversed());

        int pagina = Integer.parseInt(parametros.getOrDefault("page", "1"));
        int de = Math.min((pagina - 1) * JOGOS_POR_PAGINA, jogos.size());
        int ate = Math.min(de + JOGOS_POR_PAGINA, jogos.size());

        ObjectNode resposta = mapper.createObjectNode().put("count", jogos.size())
                .put("next", ate < jogos.size() ? semPagina + "&page=" + (pagina + 1) : null);
        resposta.putArray("results").addAll(jogos.subList(de, ate));
        return resposta;
    }

    private static JsonNode ler(String arquivo) throws IOException {
        return mapper.readTree(dados.resolve(arquivo).toFile());
    }
}
