/*
 * A single envelope that several API replies are read into. Each reply fills only the fields it
 * contains, and the rest stay null.
 */
package pelvaLio.DTO;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RespostaDTO {
    /**
     * The URL of the next list page. When it is null, ApiService.buscarJogos stops paging.
     */
    private  String next;
    /**
     * The list reply fills results, while the detail reply read by buscarPub fills publishers.
     */
    private List<JogoDTO> results;
    private  List<PubDTO> publishers;
    private ResponseInnerDTO response;
    private  JogoNameDTO data;

    public  String getNext() {
        return next;
    }

    public void setNext( String next) {
        this.next = next;
    }

    public List<JogoDTO> getResults() {
        return results;
    }

    public void setResults(List<JogoDTO> results) {
        this.results = results;
    }

    public List<PubDTO> getPublishers() {
        return publishers;
    }

    public void setPublishers(List<PubDTO> publishers) {
        this.publishers = publishers;
    }

    public ResponseInnerDTO getResponse() {
        return response;
    }

    public void setResponse(ResponseInnerDTO response) {
        this.response = response;
    }

    public JogoNameDTO getData() {
        return data;
    }

    public void setData(JogoNameDTO data) {
        this.data = data;
    }


    @Override
    public String toString() {
        return "RespostaDTO{" +
                "next='" + next + '\'' +
                ", results=" + results +
                ", publishers=" + publishers +
                ", response=" + response +
                ", data=" + data +
                '}';
    }
}
