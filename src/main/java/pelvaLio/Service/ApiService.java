/*
 * Queries the games API for this month's releases, following page links until none remain, and
 * looks up a single game's publishers. The raw bodies of the last buscarJogos run are kept in
 * jsonCru for Handler to store.
 */
package pelvaLio.Service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import pelvaLio.DTO.JogoDTO;
import pelvaLio.DTO.PubDTO;
import pelvaLio.DTO.RespostaDTO;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

public class ApiService{
    /**
     * Reset at the start of each buscarJogos call. Page bodies are joined with blank lines, so the
     * text is several JSON documents in a row rather than one.
     */
    public String jsonCru = "";
    /**
     * The URL_RAWG environment variable, when set, replaces the default base URL.
     */
    private String urlRawg = System.getenv().getOrDefault("URL_RAWG", "https://api.rawg.io/api");

    public List<JogoDTO> buscarJogos(){
        LocalDate data = LocalDate.now(ZoneId.of("America/Sao_Paulo"));
        // The last day of the current month, so the query covers today through the end of the
        // month.
        LocalDate dataFinal = LocalDate.now(ZoneId.of("America/Sao_Paulo")).withDayOfMonth(LocalDate.now(ZoneId.of("America/Sao_Paulo")).lengthOfMonth());


        HttpClient client = HttpClient.newHttpClient();
        ObjectMapper mapper = new ObjectMapper();
        mapper.registerModule(new JavaTimeModule());

        List<JogoDTO> todosJogos = new ArrayList<>();

        jsonCru = "";

        String url = urlRawg + "/games?key=YOUR_RAWG_API_KEY&dates="+data+","+dataFinal+"&exclude_additions=true&exclude_parents=true&ordering=-added";
         
        try {
            // Each page's next link drives the loop, and a null link ends it. Any failure along
            // the way is rethrown unchecked.
            while (url != null) {
                HttpRequest request = HttpRequest.newBuilder()
                        .uri(URI.create(url))
                        .GET()
                        .build();

                HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());

                jsonCru += response.body() + "\n\n";

                RespostaDTO respostaDTO = mapper.readValue(response.body(), RespostaDTO.class);

                todosJogos.addAll(respostaDTO.getResults());

                url = respostaDTO.getNext();
            }
            return todosJogos;
        } catch (Exception e){
            throw new RuntimeException(e);
        }
    }

    public List<PubDTO> buscarPub(String slug){
        HttpClient client = HttpClient.newHttpClient();

        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(urlRawg + "/games/" + slug +"?key=YOUR_RAWG_API_KEY"))
                .GET()
                .build();

        try {
            // One request per slug. The method returns the reply's publishers list, which is null
            // if the reply lacks that field.
            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());

            ObjectMapper mapper = new ObjectMapper();
            mapper.registerModule(new JavaTimeModule());

            RespostaDTO respostaDTO = mapper.readValue(response.body(), RespostaDTO.class);

            return respostaDTO.getPublishers();
        } catch (InterruptedException | IOException e) {
            throw new RuntimeException(e);
        }

    }

    public String getJsonCru() {
        return jsonCru;
    }

    public void setJsonCru(String jsonCru) {
        this.jsonCru = jsonCru;
    }
}
