/*
 * Holds one server's capacidade, the only column IdentificarServidor reads into it.
 */
package argus.com.Model;

public class Servidor {
    private int capacidade;

    public int getCapacidade() {
        return capacidade;
    }

    public void setCapacidade(int capacidade) {
        this.capacidade = capacidade;
    }
}
