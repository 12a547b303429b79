package argus.com.Service;

/**
 * Unchecked, so throwing it needs no throws clause on callers.
 */
public class SelectDoBancoInvalido extends RuntimeException {

    /**
     * Construtor que recebe uma mensagem de erro personalizada.
     *
     * @param message a mensagem de erro a ser exibida ao lançar a exceção
     */
    public SelectDoBancoInvalido(String message) {
        super(message); // repassa a mensagem para a classe pai RuntimeException
    }
}
