/*
 * Carries one holiday read by Jackson from an element of a JSON array, skipping JSON fields it has
 * no property for.
 */
package Commom.DTO;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.time.LocalDate;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DataDTO {
    /**
     * Binding this from JSON text needs JavaTimeModule on the mapper, which ApiFeriado registers.
     */
    private LocalDate date;
    private String localName;
    private String name;

    public LocalDate getDate() {
        return date;
    }

    public void setDate(LocalDate date) {
        this.date = date;
    }

    public String getLocalName() {
        return localName;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
