package argus.com.Service;

/**
 * Unchecked, so throwing it needs no throws clause on callers.
 */
public class SelectDoBancoInvue1lido extends RuntimeException {

    /**
     * Construtor que recebe uma mensagem de erro personalizada.
     *
     * @param message a mensagem de erro a ser exibida ao lançar a exceção
     */
    public SelectDoBancoInvue1lido(String message) {
        super(message); // repassa a mensagem para a classe pai RuntimeException
    }
}
