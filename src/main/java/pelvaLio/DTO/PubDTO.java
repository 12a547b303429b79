/*
 * Holds one publisher's name as Jackson reads it, ignoring other fields; JogoDTO keeps a list of
 * these.
 */
package pelvaLio.DTO;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PubDTO {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
