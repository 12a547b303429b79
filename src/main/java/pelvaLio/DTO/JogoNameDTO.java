/*
 * Holds the name and header_image that ApiSteam binds from the data object of a Steam store
 * appdetails answer, ignoring other fields.
 */
package pelvaLio.DTO;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JogoNameDTO {
    private String name;
    private String header_image;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeader_image() {
        return header_image;
    }

    public void setHeader_image(String header_image) {
        this.header_image = header_image;
    }
}
