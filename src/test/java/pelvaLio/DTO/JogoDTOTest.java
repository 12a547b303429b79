/*
 * Checks JogoDTO's score and CCU formulas on games with 90 ratings and a single publisher.
 */
package pelvaLio.DTO;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class JogoDTOTest {

    JogoDTO jogo(double rating, int added, String publisher) {
        JogoDTO jogo = new JogoDTO();
        jogo.setRating(rating);
        jogo.setAdded(added);
        jogo.setRatings_count(90);
        PubDTO pub = new PubDTO();
        pub.setName(publisher);
        jogo.setPublisher(List.of(pub));
        return jogo;
    }

    @Test
    void notaZeroContaComo2e5() {
        JogoDTO jogo = jogo(0, 1000, "Indie");

        // A rating of 0 counts as 2.5: (2.5/5)^1.5 · 1000 · 2 ≈ 707.1.
        assertEquals(Math.pow(0.5, 1.5) * 1000 * 2, jogo.calcularPontuacao(), 1e-9);
        assertEquals(2.5, jogo.getRating());
    }

    @Test
    void ccuComHypeDeGrandeEditoraENuncaNegativo() {
        double pontuacao = Math.pow(0.8, 1.5) * 1000 * 2;

        // CCU is round(-7909.7 + 2310.7·score), with the score times 1.5 for the second publisher;
        // with added 1 this is about -2950, clamped to 0.
        assertEquals(Math.round(-7909.7 + 2310.7 * pontuacao), jogo(4.0, 1000, "Indie").calcularCCU());
        assertEquals(Math.round(-7909.7 + 2310.7 * pontuacao * 1.5), jogo(4.0, 1000, "Ubisoft").calcularCCU());
        assertEquals(0, jogo(4.0, 1, "Ubisoft").calcularCCU());
    }
}
