/*
 * Holds one ranked game as Jackson reads it from the ranks array that ApiSteam.buscarTop returns,
 * skipping JSON fields it lacks. Any property missing from the JSON keeps its Java default: 0 for
 * the ints, null for name and image.
 */
package pelvaLio.DTO;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JogoSteamDTO {
    private int rank;
    private int appid;
    private int last_week_rank;
    private int peak_in_game;
    private String name;
    /**
     * Bound only from a JSON field named image; a header_image field is ignored here.
     */
    private String image;

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getAppid() {
        return appid;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public int getLast_week_rank() {
        return last_week_rank;
    }

    public void setLast_week_rank(int last_week_rank) {
        this.last_week_rank = last_week_rank;
    }

    public int getPeak_in_game() {
        return peak_in_game;
    }

    public void setPeak_in_game(int peak_in_game) {
        this.peak_in_game = peak_in_game;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
