/*
 * Reads a local hardware CSV and returns it as cleaned lines, as the first field of the second
 * line, or as split data rows. Each public method calls leituraCsv again, so the file is re-read
 * on every call. A read error is only printed, which leaves an empty list.
 */
package argus.com.Service;

import argus.com.Model.DadosCliente;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Leitura extends DadosCliente {
    private String caminho = "hardware_XCG-Virginia.csv";
    private String separador = ",";
    private String linha;

    public Leitura() {
    }

    public List<String> leituraCsv() {
        List<String> csv = new ArrayList<String>();

        try (BufferedReader leitor = new BufferedReader(new FileReader(caminho))) {

            while ((linha = leitor.readLine()) != null) {
                // Splitting on commas and passing the result through Arrays.toString joins the
                // fields again with ", ", so "a,b" is stored as "a, b". Any brackets inside a line
                // are removed as well.
                csv.add(Arrays.toString(linha.split(separador)).replace("[", "").replace("]", ""));
            }
        } catch(Exception e) {
            System.out.println("Error ao realizar leitura do CSV: " + e);
        }

        return csv;
    }


    public String nomeMaquina() {
        String nomeMaquina = "";
        List<String> dados = leituraCsv();

        try {
            if(!dados.isEmpty()) {
                // Index 1 skips the header line. If the file has only one line, get(1) throws, the
                // catch prints the error, and the method returns "".
                String linha1 = dados.get(1);
                String[] campos = linha1.split(";");

                if (campos.length > 0) {
                    nomeMaquina = campos[0];
                }
            }
        } catch (Exception e) {
            System.out.println("Ocorreu um erro ao recuperar o nome: " + e);
        }

        return nomeMaquina;
    }

    public List<String[]> dadosDoCsv() {

        List<String> dados = leituraCsv();
        List<String[]> dadosMaquina = new ArrayList<>();

        try {
            // Starting at 1 drops the header. Because leituraCsv joined the fields with ", ",
            // every field after the first keeps a leading space.
            for (int i = 1; i < dados.size(); i++) {
                String linha = dados.get(i);
                dadosMaquina.add(linha.split(separador));
            }
        } catch(Exception e) {
            System.out.println("Error ao pegar a ram: " + e);
        }

        return dadosMaquina;
    }

}
