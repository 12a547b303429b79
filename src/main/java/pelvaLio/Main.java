/*
 * An entry point whose body is empty, so running it does nothing.
 */
package pelvaLio;

public class Main
{

    public static void main(String[] args)
    {
    }
}
