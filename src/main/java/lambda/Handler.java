/*
 * Runs a daily job that fetches game data from outside APIs, stores the raw replies in a raw S3
 * bucket, and writes JSON and CSV results for each company to a trusted bucket and a client
 * bucket. handleRequest drives the whole run. The helper methods share the single S3 client and
 * the JSON mapper held in fields. For each company it adds up server capacity, simulates today's
 * expected concurrent players from the top-games list and the month's releases, and appends a row
 * to a running CSV. It then back-fills yesterday's row with a figure built from yesterday's
 * simulated factor.
 */
package lambda;

import Commom.DTO.DataDTO;
import Commom.api.ApiFeriado;
import Commom.utils.DataUtils;

import argus.com.DAO.Connection;
import argus.com.Model.Empresa;
import argus.com.Model.Servidor;
import argus.com.Service.IdentificarEmpresas;
import argus.com.Service.IdentificarServidor;
import argus.com.Service.Leitura;

import com.amazonaws.services.lambda.runtime.Context;
import com.amazonaws.services.lambda.runtime.RequestHandler;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import pelvaLio.DTO.JogoDTO;
import pelvaLio.DTO.JogoNameDTO;
import pelvaLio.DTO.JogoSteamDTO;
import pelvaLio.Service.ApiService;
import pelvaLio.Service.ApiSteam;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Handler implements RequestHandler<Void, Map <String, Object>> {
    /**
     * JavaTimeModule is registered so that LocalDate fields, such as JogoDTO.released, can be
     * written to JSON.
     */
    private ObjectMapper mapper = new ObjectMapper().registerModule(new JavaTimeModule());
    /**
     * Built once for each handler instance and shared by every helper method below.
     */
    private AmazonS3 s3 = AmazonS3ClientBuilder.defaultClient();


    @Override
    public Map<String, Object> handleRequest(Void input, Context context) {
        String BUCKET_RAW = "argus-s3-rawi";
        String BUCKET_TRUSTED = "argus-s3-trustedi";
        String BUCKET_CLIENT = "argus-s3-clienti";
        // All three values use the São Paulo zone, the same zone that lerCSVS3 and obterValorSim
        // use for "yesterday", so keys and CSV dates agree. The month is not zero-padded, so month
        // 3 produces ".../3/...".
        int mesAtual = LocalDate.now(ZoneId.of("America/Sao_Paulo")).getMonthValue();
        String dataAtual = LocalDate.now(ZoneId.of("America/Sao_Paulo")).toString();
        int ano = LocalDate.now(ZoneId.of("America/Sao_Paulo")).getYear();
        String DATA_KEY = "infoDia/data_"+dataAtual+".json";

        ApiFeriado apiFeriado = new ApiFeriado();
        DataUtils dataUtils = new DataUtils();
        ApiService api = new ApiService();
        ApiSteam apiSteam = new ApiSteam();

        String RAW_KEY;


        Connection conexao = new Connection();

        conexao.metodoConexao();

        Leitura leitura = new Leitura();


        IdentificarEmpresas identificarEmpresas = new IdentificarEmpresas(conexao, leitura);
        IdentificarServidor identificarServidor = new IdentificarServidor(conexao, leitura);

        List<Empresa> empresas = identificarEmpresas.identificarEmpresas();



        Map<String, Object> resposta = new HashMap<>();


        // The holiday list feeds both isFeriado and horarioDePico. The datas map is only saved
        // after the company loop.
        List<DataDTO> feriados = apiFeriado.buscarFeriados("BR");

        Map<String, Object> datas = new HashMap<>();

        datas.put("diaAtual", dataAtual);
        datas.put("isFeriado", dataUtils.isFeriado(feriados));
        datas.put("isFerias", dataUtils.isFerias());
        datas.put("isPayDay", dataUtils.isPayDay());
        datas.put("isFDS", dataUtils.isFinalDeSemana());
        datas.put("HorarioPico", dataUtils.horarioDePico(feriados));

        //Executa API de Jogos e coleta o JsonCru sem processar nada
        api.buscarJogos();

        //Coleta o jsonCru de JogosLancados na API
        String jsonCru =  api.getJsonCru();

        //E salva ele no bucket RAW:
        //Se o json mensal ainda não existe na RAW:
        RAW_KEY = "infra/"+ano+"/"+mesAtual+"/lanc_" + mesAtual + ".json";

        // The monthly release dump is written once per month, and later runs that month skip it.
        // The two daily dumps below are overwritten by every run on the same day.
        if (!jsonMensalExiste(BUCKET_RAW, RAW_KEY)) {
            //salva o jsonCru Lançamentos
            salvarJsonCru(BUCKET_RAW, RAW_KEY, jsonCru);
        }


        //Cria Key jsoncRU para jsonCRU top 100
        RAW_KEY = "infra/"+ano+"/"+mesAtual+"/jogos_" + dataAtual + ".json";

        //Buscar Top 100 e coleta o Json Cru
        apiSteam.buscarTop();
        // getJsonCru is read right after buscarTop, so it holds that call's raw reply.
        String jsonCru2 = apiSteam.getJsonCru();

        //E salva o jsonCru
        salvarJsonCru(BUCKET_RAW, RAW_KEY, jsonCru2);


        RAW_KEY = "infra/"+ano+"/"+mesAtual+"/infoDia_" + dataAtual + ".json";
        // Raw text from apiFeriado, read after buscarFeriados has already run earlier in this
        // method.
        String jsonCru3 = apiFeriado.getJsonCru();
        salvarJsonCru(BUCKET_RAW, RAW_KEY, jsonCru3);

        // resposta is overwritten on each pass, so the returned map reflects the last company.
        // With no companies it is returned empty.
        for(Empresa empresa : empresas) {
            String CSV_KEY = "infra/" + empresa.getNome_fantasia() + "/ccu.csv";
            String STEAM_KEY = "infra/" + empresa.getNome_fantasia() + "/jogos/steam_" + dataAtual + ".json";
            String LANC_KEY = "infra/" + empresa.getNome_fantasia() + "/lancamentos/" + ano + "/lancamentos_" + mesAtual + ".json";


            // Capacity is the sum of all the company's servers. For example, servers of 5000 and
            // 3000 give 8000.
            List<Servidor> servidores = identificarServidor.IdentificarServidores(empresa.getId());


            int capacidadeTotal = 0;
            for (Servidor servidor : servidores) {
                capacidadeTotal += servidor.getCapacidade();
            }


            // Fetched again for each company. The peaks in this list are rewritten in place
            // further down.
            List<JogoSteamDTO> jogosSteam = apiSteam.buscarTop();
            for (int i = 0; i < jogosSteam.size(); i++) {
                // Only the first entry with this appid is removed. The break stops the loop right
                // after remove, before the shifted indexes are visited.
                if(jogosSteam.get(i).getAppid() == 431960){
                    jogosSteam.remove(i);
                    break;
                }
            }

            double soma = 0;
            double somaOriginal = 0;

            try {
                double valorSimuladoAntigo = 0;
                // Without an existing CSV the factor stays 0, so somaOriginal ends at 0.
                if (s3.doesObjectExist(BUCKET_TRUSTED, CSV_KEY)) {
                    valorSimuladoAntigo = obterValorSim(BUCKET_TRUSTED, CSV_KEY);
                }

                for (JogoSteamDTO jogoSteamDTO : jogosSteam) {
                    // This runs before today's loop rewrites the peaks, so it uses the fetched
                    // values. For example, a peak of 120000 times yesterday's 0.035 gives 4200.
                    int valorOriginal = jogoSteamDTO.getPeak_in_game();

                    double calculoCadaJogoOri;

                    // Aplica o valor simulado de ontem ao pico original
                    calculoCadaJogoOri = valorOriginal * valorSimuladoAntigo;

                    int numeroArredondado = (int) Math.round(calculoCadaJogoOri);
                    somaOriginal += numeroArredondado;
                }
            } catch (IOException e) {
                throw new RuntimeException(e);

            }

            double valorSimulado = 0;
            double valorSimHistorico = 0;

            // The factor lies between 0.02 and 0.06, because draws below 2 are raised to 2. A
            // random 0.2 gives 1.2, which becomes 2, so 0.02. A random 0.75 gives 4.5, so 0.045.
            valorSimulado = Math.max((Math.random() * 6), 2) / 100;

            // Stored in the CSV valorSimulado column, where obterValorSim reads it back on the
            // next day.
            valorSimHistorico = valorSimulado;

            for (JogoSteamDTO jogoSteamDTO : jogosSteam) {
                DayOfWeek diaSemana = LocalDate.now(ZoneId.of("America/Sao_Paulo")).getDayOfWeek();

                double calculoCadaJogo;

                //Se for sabado aumenta o valor de jogadores em até 5%
                if (diaSemana == DayOfWeek.SATURDAY) {
                    double valorSabado = Math.random() * 0.05;
                    // Saturday example: a peak of 100000 with a draw of 0.04 becomes 104000, and
                    // the factor 0.045 below then gives 4680.
                    calculoCadaJogo = jogoSteamDTO.getPeak_in_game() + (jogoSteamDTO.getPeak_in_game() * valorSabado);
                    jogoSteamDTO.setPeak_in_game((int) Math.round(calculoCadaJogo));

                    //Se for domingo aumenta o valor de jogadores em até 3%
                } else if (diaSemana == DayOfWeek.SUNDAY) {
                    double valorFds = Math.random() * 0.03;
                    calculoCadaJogo = jogoSteamDTO.getPeak_in_game() + (jogoSteamDTO.getPeak_in_game() * valorFds);
                    jogoSteamDTO.setPeak_in_game((int) Math.round(calculoCadaJogo));
                }

                // Aplica o valor simulado de hoje ao pico
                calculoCadaJogo = jogoSteamDTO.getPeak_in_game() * valorSimulado;

                // The peak is overwritten with the simulated figure, so the top-ten JSON carries
                // simulated numbers rather than fetched ones.
                jogoSteamDTO.setPeak_in_game((int) Math.round(calculoCadaJogo));

                soma += jogoSteamDTO.getPeak_in_game();
            }

            // subList is a view over the first ten entries. A list shorter than ten throws
            // IndexOutOfBoundsException. Changes to these objects are also visible through
            // jogosSteam.
            List<JogoSteamDTO> top10 = jogosSteam.subList(0, 10);

            // E buscar nomes na API e adicionar caracteristicas no Objeto
            for (JogoSteamDTO jogoSteamDTO : top10) {
                // One name lookup is made for each of the ten games.
                JogoNameDTO respostaSteam = apiSteam.buscarNomes(jogoSteamDTO.getAppid());
                jogoSteamDTO.setName(respostaSteam.getName());
                jogoSteamDTO.setImage(respostaSteam.getHeader_image());
            }

            // E salva em um Json
            Map<String, Object> top10Map = new HashMap<>();
            top10Map.put("jogosSteam", top10);

            // Se a Key do arquivo Lanc de mes não for encontrada
            if (!jsonMensalExiste(BUCKET_TRUSTED, LANC_KEY)) {
                // Executa a api
                List<JogoDTO> jogos = api.buscarJogos();

                // Para cada jogo em jogos
                for (JogoDTO j : jogos) {
                    // Coletar as publishers
                    j.setPublisher(api.buscarPub(j.getSlug()));
                    // Se a pontuação for maior que 5
                    j.setPontuacao(j.calcularPontuacao());
                    // Games scoring above 5 have their estimate scaled by today's factor, and the
                    // rest keep the unscaled calcularCCU value. For example, 20000 times 0.04
                    // gives 800. Release CCU is only added to soma in the run that creates the
                    // month's trusted file.
                    if ((j.getPontuacao() > 5)) {
                        j.setCcu((int) Math.round(j.calcularCCU() * valorSimulado));
                    } else {
                        j.setCcu(Math.round(j.calcularCCU()));
                    }

                    soma += j.getCcu();
                }


                Map<String, Object> lancamentos = new HashMap<>();
                lancamentos.put("jogosLancados", jogos);

                // The existence check looks only at the trusted copy. The client copy is written
                // alongside it.
                salvarJson(BUCKET_TRUSTED, LANC_KEY, lancamentos);
                salvarJson(BUCKET_CLIENT, LANC_KEY, lancamentos);

                // Records the entry count of the lancamentos map, which is 1.
                resposta.put("lancamentos", lancamentos.size());
            }

            //Capacidade restante
            double capacidadeRestante = capacidadeTotal - soma;

            //Se a capacidade restante der menor que 0 então setamos para 0
            if (capacidadeRestante < 0) capacidadeRestante = 0;

            //Criar o CSV
            Map<String, Object> ccu = new HashMap<>();
            ccu.put("data", dataAtual);
            ccu.put("ccuEsperado", soma);
            // salvarCSV writes this null as the text "null". The lerCSVS3 call of the next day
            // replaces it with that day's somaOriginal.
            ccu.put("ccuReal", null);
            ccu.put("capacidadeTotal", capacidadeTotal);
            ccu.put("capacidadeRestante", capacidadeRestante);
            ccu.put("valorSimulado", valorSimHistorico);


            //========================================== SALVARÁ BUCKETS ==============================================//

            // Salvar na trusted
            salvarJson(BUCKET_TRUSTED, STEAM_KEY, top10Map);

            // Salavr o CSV
            salvarCSV(BUCKET_TRUSTED, CSV_KEY, ccu);
            // Runs after salvarCSV, so it rereads the file with today's row already appended. It
            // replaces the CCUReal column of yesterday's row with somaOriginal as text, such as
            // "4200.0".
            try {
                lerCSVS3(BUCKET_TRUSTED, CSV_KEY, String.valueOf(somaOriginal));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }


            //========================================== SALVARÁ BUCKETS ==============================================//

            // Salvar na client
            salvarJson(BUCKET_CLIENT, STEAM_KEY, top10Map);

            // Salavr o CSV
            salvarCSV(BUCKET_CLIENT, CSV_KEY, ccu);
            // The client CSV is a separate object with its own history, so it receives the same
            // append and the same back-fill.
            try {
                lerCSVS3(BUCKET_CLIENT, CSV_KEY, String.valueOf(somaOriginal));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            resposta.put("Status", "Ok");
            resposta.put("infoDia", datas.size());
            resposta.put("top10", top10Map.size());
            resposta.put("somaOri", somaOriginal);

        }

        //========================================== SALVARÁ BUCKETS ==============================================//

        // Salar o objeto datas
        salvarJson(BUCKET_TRUSTED, DATA_KEY, datas);
        // Saved once per run under a key for each day, after all companies have been handled.
        salvarJson(BUCKET_CLIENT, DATA_KEY, datas);

        return resposta;
    }

    public void salvarJsonCru(String bucket, String chave, String valor){
        s3.putObject(bucket, chave, valor);
    }

    /**
     * A serialization failure is rethrown unchecked and ends the invocation.
     */
    public void salvarJson(String bucket, String chave, Object valor){
        try {
            String json = mapper.writeValueAsString(valor);
            s3.putObject(bucket, chave, json);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean jsonMensalExiste(String bucket, String chave){
        return s3.doesObjectExist(bucket, chave);
    }

    /**
     * Reads the whole object, appends one line and writes it all back. A missing object starts
     * with the six-column header.
     */
    public void salvarCSV(String bucket, String chave, Map<String, Object> ccu) {
        String csv = null;
        boolean existe = s3.doesObjectExist(bucket, chave);

        if (existe) {
            csv = s3.getObjectAsString(bucket, chave);
        } else {
            csv = "dataAtual;CCU;CCUReal;capacidadeTotal;capacidadeRestante;valorSimulado\n";
        }

        // Values follow the header order, and a null value prints as "null".
        csv += ccu.get("data") + ";" + ccu.get("ccuEsperado") + ";" + ccu.get("ccuReal") + ";" + ccu.get("capacidadeTotal") + ";" + ccu.get("capacidadeRestante") + ";" +ccu.get("valorSimulado")  +"\n";

        s3.putObject(bucket, chave, csv);
    }

    /**
     * Rebuilds every line and rewrites the whole object. The header passes through unchanged
     * because its first column is not a date. Every line needs at least six columns, or the
     * indexing throws.
     */
    public void lerCSVS3(String bucket, String chave, String ccuReal) throws IOException {
        S3Object s3Object = s3.getObject(bucket, chave);
        S3ObjectInputStream inputStream = s3Object.getObjectContent();
        String csv;

        try(BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            String linha = reader.readLine();
            csv = "";

            while(linha != null){
                String[] colunas = linha.split(";");

                if(colunas[0].equals(LocalDate.now(ZoneId.of("America/Sao_Paulo")).minusDays(1).toString())){
                    colunas[2] = ccuReal;
                }

                csv += colunas[0] + ";" + colunas[1] + ";" + colunas[2]  + ";" + colunas[3] + ";" + colunas[4] + ";" + colunas[5] + "\n";

                linha = reader.readLine();
            }

            s3.putObject(bucket, chave, csv);
        }
    }


    /**
     * Returns column 5 of the first row dated yesterday, or 0 when no row matches. A non-numeric
     * value there throws NumberFormatException.
     */
    public double obterValorSim(String bucket, String chave) throws IOException {
        S3Object s3Object = s3.getObject(bucket, chave);
        S3ObjectInputStream inputStream = s3Object.getObjectContent();

        try(BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            String linha = reader.readLine();

            while(linha != null){
                String[] colunas = linha.split(";");

                if(colunas[0].equals(LocalDate.now(ZoneId.of("America/Sao_Paulo")).minusDays(1).toString())){
                    return Double.parseDouble(colunas[5]);
                }

                linha = reader.readLine();
            }

            return 0;
        }
    }


}
