/*
 * Holds the inner "response" object of a ranking reply: a rollup value and the ranked list of
 * games. Unknown JSON fields are ignored.
 */
package pelvaLio.DTO;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseInnerDTO
{
    private long rollup_date;

    private List<JogoSteamDTO> ranks;

    public long getRollup_date() {
        return rollup_date;
    }

    public void setRollup_date(long rollup_date) {
        this.rollup_date = rollup_date;
    }

    public List<JogoSteamDTO> getRanks() {
        return ranks;
    }

    public void setRanks(List<JogoSteamDTO> ranks) {
        this.ranks = ranks;
    }
}
