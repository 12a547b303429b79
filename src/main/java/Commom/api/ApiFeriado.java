/*
 * Fetches the current year's public holidays for a country code from a Nager.Date-style HTTP API
 * and binds the JSON array to DataDTO objects. The base URL comes from URL_FERIADOS. Each call
 * also keeps the raw body in jsonCru, which getJsonCru returns.
 */
package Commom.api;

import Commom.DTO.DataDTO;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

public class ApiFeriado {
    /**
     * Corpo cru da última chamada de buscarFeriados.
     */
    public String jsonCru = "";
    private String urlFeriados = System.getenv().getOrDefault("URL_FERIADOS", "https://date.nager.at");

    public List<DataDTO> buscarFeriados(String pais) {
        // The year comes from the São Paulo calendar, so around New Year it can differ from the
        // UTC year.
        int ano = LocalDate.now(ZoneId.of("America/Sao_Paulo")).getYear();

        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(urlFeriados + "/api/v3/PublicHolidays/" + ano + "/" + pais))
                .GET()
                .build();

        try {
            HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());

            // Stored before parsing, so a body that fails to bind is still left in jsonCru when
            // the RuntimeException is thrown.
            jsonCru = response.body();

            ObjectMapper mapper = new ObjectMapper();
            mapper.registerModule(new JavaTimeModule());

            return mapper.readValue(jsonCru, new TypeReference<List<DataDTO>>() {});
        } catch (InterruptedException | IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String getJsonCru() {
        return jsonCru;
    }
}
