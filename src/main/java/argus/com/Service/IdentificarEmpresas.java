/*
 * Reads companies from the database: all of them ordered by id, or the one owning the server with
 * a given hostname, both mapped through montarEmpresa. The queries use getConexao on the shared
 * Connection, which is null until metodoConexao has been called. SQL errors become
 * RuntimeException.
 */
package argus.com.Service;

import argus.com.DAO.Connection;
import argus.com.Model.Empresa;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class IdentificarEmpresas {
    private Connection conexao;
    private Leitura leitura;

    public IdentificarEmpresas(Connection conexao, Leitura leitura) {
        this.conexao = conexao;
        this.leitura = leitura;
    }

    public List<Empresa> identificarEmpresas() {
        List<Empresa> empresas = new ArrayList<>();

        // Try-with-resources closes the statement and result set but leaves the shared connection
        // open for other callers.
        try (PreparedStatement ps = conexao.getConexao().prepareStatement("SELECT id, nome_fantasia FROM empresa ORDER BY id");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                empresas.add(montarEmpresa(rs));
            }
            return empresas;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public Empresa identificarEmpresa(String hostname) {
        try (PreparedStatement ps = conexao.getConexao().prepareStatement(
                "SELECT e.id, e.nome_fantasia FROM empresa e JOIN servidor s ON s.fk_empresa = e.id WHERE s.hostname = ?")) {
            ps.setString(1, hostname);

            try (ResultSet rs = ps.executeQuery()) {
                // No matching server throws SelectDoBancoInvalido; if several rows match, only the
                // first is returned.
                if (!rs.next()) {
                    throw new SelectDoBancoInvalido("Nenhum servidor com o hostname " + hostname);
                }
                return montarEmpresa(rs);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private Empresa montarEmpresa(ResultSet rs) throws SQLException {
        Empresa empresa = new Empresa();
        empresa.setId(rs.getInt("id"));
        empresa.setNome_fantasia(rs.getString("nome_fantasia"));
        return empresa;
    }
}
