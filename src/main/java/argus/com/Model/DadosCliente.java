/*
 * Declares DadosCliente, a model class with no fields or methods.
 */
package argus.com.Model;

public class DadosCliente {
}
