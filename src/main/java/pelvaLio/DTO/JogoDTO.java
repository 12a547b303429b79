/*
 * Holds one released game read from the games API's list, plus values the handler fills in later:
 * publishers, a score and an estimated concurrent-player count. calcularPontuacao turns rating,
 * additions and rating count into a score. calcularCCU maps that score, boosted for certain
 * publishers, to a player estimate.
 */
package pelvaLio.DTO;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.time.LocalDate;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JogoDTO {
    private String slug;
    private String name;
    private LocalDate released;
    private Double rating;
    private int ratings_count;
    private  int added;
    private String background_image;
    private List<PubDTO> publisher;
    private Double pontuacao;
    private int ccu;


    public Double calcularPontuacao(){
        // A zero rating is treated as 2.5, and the field itself is overwritten. A null rating
        // throws when it is unboxed.
        if(this.rating == 0){
            this.rating = 2.5;
        }
        // For example, a rating of 4.0, 500 additions and 90 ratings give 0.8^1.5 ≈ 0.7155, times
        // 500, times log10(100)=2, which is about 715.5.
        Double pontuacao = Math.pow(this.rating / 5.0, 1.5) * this.added * Math.log10(this.ratings_count + 10);

        return pontuacao;
    }

    public int calcularCCU(){
        Double pubHype = 1.0;

        // publisher must be set before this call, as Handler does with buscarPub. A null list
        // throws.
        for(PubDTO p : this.publisher){
            // Exact, case-sensitive comparison against seven names. One match is enough to apply
            // the 1.5 boost.
            if(p.getName().equals("Electronic Arts") ||
                    p.getName().equals("Ubisoft") ||
                    p.getName().equals("Activision") ||
                    p.getName().equals("Sony") ||
                    p.getName().equals("Microsoft") ||
                    p.getName().equals("Bethesda") ||
                    p.getName().equals("Rockstar")){
                pubHype = 1.5;
                break;
            }
        }

        // The estimate is negative below a score of about 3.42 and is raised to 0. For example, a
        // score of 3 without boost gives -977.6, so 0. A score of 4 without boost gives 1333. A
        // score of 4 with boost gives 5955.
        double jogadores = -7909.7 + 2310.7 * (calcularPontuacao() * pubHype);

        return (int) Math.max(Math.round(jogadores), 0);
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LocalDate getReleased() {
        return released;
    }

    public void setReleased(LocalDate released) {
        this.released = released;
    }

    public Double getRating() {
        return rating;
    }

    public void setRating(Double rating) {
        this.rating = rating;
    }

    public int getRatings_count() {
        return ratings_count;
    }

    public void setRatings_count(int ratings_count) {
        this.ratings_count = ratings_count;
    }

    public int getAdded() {
        return added;
    }

    public void setAdded(int added) {
        this.added = added;
    }

    public List<PubDTO> getPublisher() {
        return publisher;
    }

    public void setPublisher(List<PubDTO> publisher) {
        this.publisher = publisher;
    }

    public Double getPontuacao() {
        return pontuacao;
    }

    public void setPontuacao(Double pontuacao) {
        this.pontuacao = pontuacao;
    }

    public int getCcu() {
        return ccu;
    }

    public void setCcu(int ccu) {
        this.ccu = ccu;
    }

    public String getBackground_image() {
        return background_image;
    }

    public void setBackground_image(String background_image) {
        this.background_image = background_image;
    }

    @Override
    public String toString() {
        return "JogoDTO{" +
                "slug='" + slug + '\'' +
                ", name='" + name + '\'' +
                ", released=" + released +
                ", rating=" + rating +
                ", ratings_count=" + ratings_count +
                ", added=" + added +
                ", background_image='" + background_image + '\'' +
                ", publisher=" + publisher +
                ", pontuacao=" + pontuacao +
                ", ccu=" + ccu +
                '}';
    }
}
