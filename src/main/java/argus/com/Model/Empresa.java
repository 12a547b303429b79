/*
 * Holds a company's id and nome_fantasia, which IdentificarEmpresas fills column by column from
 * the empresa table.
 */
package argus.com.Model;

public class Empresa {
    private int id;
    private String nome_fantasia;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNome_fantasia() {
        return nome_fantasia;
    }

    public void setNome_fantasia(String nome_fantasia) {
        this.nome_fantasia = nome_fantasia;
    }
}
