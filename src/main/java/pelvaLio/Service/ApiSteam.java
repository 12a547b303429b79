/*
 * Calls the Steam web API for the current most-played ranking and the Steam store for one game's
 * details, with base URLs from URL_STEAM and URL_STEAM_LOJA. Both go through buscar, a plain GET
 * returning the body as text. They then bind it with one shared mapper through RespostaDTO
 * wrappers. Only buscarTop keeps its raw body in jsonCru.
 */
package pelvaLio.Service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import pelvaLio.DTO.JogoNameDTO;
import pelvaLio.DTO.JogoSteamDTO;
import pelvaLio.DTO.RespostaDTO;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

public class ApiSteam {
    /**
     * Corpo cru da última chamada de buscarTop.
     */
    public String jsonCru = "";
    private String urlSteam = System.getenv().getOrDefault("URL_STEAM", "https://api.steampowered.com");
    private String urlLoja = System.getenv().getOrDefault("URL_STEAM_LOJA", "https://store.steampowered.com");
    private ObjectMapper mapper = new ObjectMapper().registerModule(new JavaTimeModule());

    public List<JogoSteamDTO> buscarTop() {
        try {
            jsonCru = buscar(urlSteam + "/ISteamChartsService/GetMostPlayedGames/v1/");

            // The ranking sits under response.ranks, hence the two getters on the wrapper.
            return mapper.readValue(jsonCru, RespostaDTO.class).getResponse().getRanks();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public JogoNameDTO buscarNomes(int appid) {
        try {
            String json = buscar(urlLoja + "/api/appdetails?appids=" + appid);

            // A resposta vem dentro de uma chave com o appid: {"730":{"success":true,"data":{...}}}
            return mapper.treeToValue(mapper.readTree(json).get(String.valueOf(appid)), RespostaDTO.class).getData();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private String buscar(String url) {
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(url))
                .GET()
                .build();

        try {
            // Builds a new HttpClient for every request and accepts any HTTP status, so an error
            // page's body reaches the JSON parser as is.
            return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
        } catch (InterruptedException | IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String getJsonCru() {
        return jsonCru;
    }
}
