/*
 * Handles an S3 upload event by taking the bucket and URL-decoded key of the event's first record
 * and passing them to two other Lambda functions. It then reads that CSV to average its fourth
 * column and take a hostname from its first column. That hostname finds the company through a
 * database connection, and the average is merged into that company's daily CSV in two fixed
 * buckets. The S3 and Lambda clients are instance fields shared by all methods. The CSV must be
 * read before the company lookup, because the hostname comes from the file.
 */
package galdeDex;

import argus.com.DAO.Connection;
import argus.com.Model.Empresa;
import argus.com.Service.IdentificarEmpresas;
import argus.com.Service.Leitura;

import com.amazonaws.services.lambda.AWSLambda;
import com.amazonaws.services.lambda.AWSLambdaClientBuilder;
import com.amazonaws.services.lambda.model.InvokeRequest;
import com.amazonaws.services.lambda.runtime.Context;
import com.amazonaws.services.lambda.runtime.RequestHandler;
import com.amazonaws.services.lambda.runtime.events.S3Event;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HandlerCpu implements RequestHandler<S3Event, Map<String, Object>> {

    private ObjectMapper mapper = new ObjectMapper().registerModule(new JavaTimeModule());

    /**
     * Both clients are built once per handler instance from the default region and credential
     * chain, then reused by every method and by later invocations on the same instance.
     */
    private AmazonS3 s3 = AmazonS3ClientBuilder.defaultClient();

    private AWSLambda lambdaClient = AWSLambdaClientBuilder.defaultClient();


    @Override
    public Map<String, Object> handleRequest(S3Event event, Context context) {

        // Only the first record is used; any further records in the same event are ignored.
        String bucket =
                event.getRecords().get(0)
                        .getS3()
                        .getBucket()
                        .getName();

        String bucketClient = "argus-s3-client";
        String bucketTrusted = "argus-s3-trusted";

        // 🔥 KEY RAW (vem URL encoded da AWS)
        String rawKey =
                event.getRecords()
                        .get(0)
                        .getS3()
                        .getObject()
                        .getKey();

        // 🔥 DECODE da key
        String key = URLDecoder.decode(rawKey, StandardCharsets.UTF_8);

        // Both forms are logged because URLDecoder turns '+' into a space and %XX sequences into
        // characters, so "cpu+log.csv" becomes "cpu log.csv".
        context.getLogger().log("RAW KEY: " + rawKey);
        context.getLogger().log("DECODED KEY: " + key);

        Map<String, Object> payload = new HashMap<>();

        payload.put("bucket", bucket);
        payload.put("key", key);

        // These calls run before the file is read, so an invocation error aborts the handler
        // before any average is written.
        chamarLambdaDados("lambdaDadosMicro", payload);
        chamarLambdaDados("lambdaGeral", payload);

        Connection conexao = new Connection();
        conexao.metodoConexao();

        Leitura leitura = new Leitura();

        Map<String, Object> resultado = null;
        try {
            resultado = lerCsvCpu(bucket, key);
        } catch (Exception e) {
            // The checked exception is wrapped because handleRequest cannot declare it.
            throw new RuntimeException(e);
        }

        IdentificarEmpresas identificarEmpresas = new IdentificarEmpresas(conexao, leitura);
        // The hostname is the first column of the last data row.
        Empresa empresa = identificarEmpresas.identificarEmpresa((String) resultado.get("hostname"));

        String chaveCsvMedia =
                "infra/" + empresa.getNome_fantasia() + "/mediaCpu.csv";
        // The same average is merged into each bucket's own copy separately, so the two files can
        // diverge if they already differ.
        addCSVmedia(bucketTrusted, chaveCsvMedia, (Double) resultado.get("media"));
        addCSVmedia(bucketClient, chaveCsvMedia, (Double) resultado.get("media"));

        Map<String, Object> resposta = new HashMap<>();
        return resposta;
    }

    /**
     * Skips the header, splits each remaining line on ';', and averages the doubles in column
     * index 3; for rows with 20 and 40 the mean is 30.
     */
    public Map<String, Object> lerCsvCpu(String bucket, String chave) throws Exception{

        // Pegar o arquivo do S3
        S3Object s3Object = s3.getObject(bucket, chave);
        S3ObjectInputStream inputStream = s3Object.getObjectContent();

        Double media = 0.0;
        String usuario = null;

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            // This first read consumes the header, and the next read gets the first data row.
            String linha = reader.readLine();

            // Pula o cabeçalho
            linha = reader.readLine();

            List<Double> valorGpu = new ArrayList<>();
            Double soma = 0.0;

            while (linha != null) {
                String[] colunas = linha.split(";");

                // A row with fewer than four columns or a non-numeric value throws, and the
                // exception propagates to the caller.
                valorGpu.add(Double.parseDouble(colunas[3]));

                usuario = colunas[0];

                linha = reader.readLine();
            }

            for(Double v : valorGpu){
                soma = soma + v;
            }

            media = (soma / valorGpu.size());
        }

        Map<String, Object> valoresCsv = new HashMap<>();
        valoresCsv.put("media", media);
        valoresCsv.put("hostname", usuario);
        return valoresCsv;
    }

    /**
     * Keeps one row per day in the format date;average;count, merging this run's average into
     * yesterday's row.
     */
    public void addCSVmedia(String bucket, String chave, Double media) {

        // Yesterday in the São Paulo zone, as an ISO yyyy-MM-dd string, regardless of the server's
        // own time zone.
        String dataAlvo = LocalDate.now(ZoneId.of("America/Sao_Paulo")).minusDays(1).toString();
        String csv = "";
        boolean encontrado = false;

        // Verifica se arquivo existe
        boolean existe = s3.doesObjectExist(bucket, chave);

        // Se não existir, cria novo
        if (!existe) {
            // A new file starts with the header and one row whose count is 1.
            csv = "data;mediaGPU;quantidade\n";
            csv = csv + dataAlvo + ";" + media + ";1\n";

            s3.putObject(bucket, chave, csv);
            return;
        }

        // Se existir, faz leitura + atualização
        S3Object s3Object = s3.getObject(bucket, chave);
        S3ObjectInputStream inputStream = s3Object.getObjectContent();

        try (BufferedReader reader =
                     new BufferedReader(new InputStreamReader(inputStream))) {

            String linha = reader.readLine();

            while (linha != null) {

                String[] colunas = linha.split(";");

                // The header row is copied unchanged.
                if (colunas[0].equals("data")) {
                    csv = csv + linha + "\n";
                    linha = reader.readLine();
                    continue;
                }

                if (colunas[0].equals(dataAlvo)) {
                    encontrado = true;

                    Double mediaAntiga = Double.parseDouble(colunas[1]);
                    // The third column counts the runs already averaged (1 in rows written without
                    // it), so every run of the day weighs the same: 40, 60 and 80 give 60.
                    int quantidade = colunas.length > 2 ? Integer.parseInt(colunas[2]) : 1;
                    Double mediaNova = (mediaAntiga * quantidade + media) / (quantidade + 1);

                    colunas[1] = mediaNova.toString();

                    // The row is rebuilt with three columns even when the stored row had only two.
                    csv = csv + colunas[0] + ";" + colunas[1] + ";" + (quantidade + 1) + "\n";

                } else {
                    // Rows for other dates keep their text and order.
                    csv = csv + linha + "\n";
                }

                linha = reader.readLine();
            }

            if (!encontrado) {
                // With no row for the target date, a new one is appended at the end with count 1.
                csv = csv + dataAlvo + ";" + media + ";1\n";
            }

            // The whole object is replaced with the rebuilt text.
            s3.putObject(bucket, chave, csv);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void chamarLambdaDados(
            String lambda,
            Map<String, Object> payload) {

        try {

            // A local mapper without the time module is used; the payload holds only strings.
            ObjectMapper mapper = new ObjectMapper();

            InvokeRequest invokeRequest =
                    new InvokeRequest()
                            .withFunctionName(lambda)
                            .withPayload(mapper.writeValueAsString(payload))
                            .withInvocationType("Event");

            lambdaClient.invoke(invokeRequest);

        } catch (Exception e) {

            // Any failure, including JSON serialization, is rethrown unchecked with the same
            // message for both targets.
            throw new RuntimeException(
                    "Erro ao chamar lambdaDados",
                    e
            );
        }
    }
}
