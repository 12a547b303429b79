package argus;

import argus.com.DAO.Connection;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import stubs.ExecutarLambda;

import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.ZoneId;

/**
 * What the tests share: the stand-ins, their buckets and the rows of the database.
 */
public class Ambiente {
    public static final LocalDate HOJE = LocalDate.now(ZoneId.of("America/Sao_Paulo"));

    public static AmazonS3 iniciar(Path dados, String... buckets) throws Exception {
        // Has to run before the client is built, because it sets the region and credential system
        // properties that defaultClient reads.
        ExecutarLambda.iniciar(dados);
        AmazonS3 s3 = AmazonS3ClientBuilder.defaultClient();
        for (String bucket : buckets) {
            for (S3ObjectSummary objeto : s3.listObjects(bucket).getObjectSummaries()) {
                // the filesystem blobstore also lists its folders ("infra/"), which are no objects
                if (!objeto.getKey().endsWith("/")) {
                    s3.deleteObject(bucket, objeto.getKey());
                }
            }
        }
        return s3;
    }

    /**
     * Alfa (id 1) owns srv-a1 (1000) and srv-a2 (500); Beta (id 2) owns srv-b1 (700).
     */
    public static void empresas() throws SQLException {
        try (java.sql.Connection conexao = new Connection().metodoConexao()) {
            // servidor rows are deleted first because they point to empresa through fk_empresa.
            conexao.createStatement().executeUpdate("DELETE FROM servidor");
            conexao.createStatement().executeUpdate("DELETE FROM empresa");
            PreparedStatement empresa = conexao.prepareStatement("INSERT INTO empresa (id, nome_fantasia) VALUES (?, ?)");
            PreparedStatement servidor = conexao.prepareStatement(
                    "INSERT INTO servidor (hostname, capacidade, fk_empresa) VALUES (?, ?, ?)");
            // Fixed ids let tests link servers to companies: capacities sum to 1000 + 500 = 1500
            // for Alfa and 700 for Beta.
            for (Object[] linha : new Object[][]{{1, "Alfa"}, {2, "Beta"}}) {
                empresa.setInt(1, (Integer) linha[0]);
                empresa.setString(2, (String) linha[1]);
                empresa.executeUpdate();
            }
            for (Object[] linha : new Object[][]{{"srv-a1", 1000, 1}, {"srv-a2", 500, 1}, {"srv-b1", 700, 2}}) {
                servidor.setString(1, (String) linha[0]);
                servidor.setInt(2, (Integer) linha[1]);
                servidor.setInt(3, (Integer) linha[2]);
                servidor.executeUpdate();
            }
        }
    }
}
