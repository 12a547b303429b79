/*
 * Lists the capacidade of every server of a company id from the servidor table, over the shared
 * Connection, which metodoConexao must have opened first.
 */
package argus.com.Service;

import argus.com.DAO.Connection;
import argus.com.Model.Servidor;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class IdentificarServidor {
    private Connection conexao;
    private Leitura leitura;

    public IdentificarServidor(Connection conexao, Leitura leitura) {
        this.conexao = conexao;
        this.leitura = leitura;
    }

    public List<Servidor> IdentificarServidores(int idEmpresa) {
        List<Servidor> servidores = new ArrayList<>();

        // An id with no servers gives an empty list, not an error; without ORDER BY the row order
        // is whatever the database returns.
        try (PreparedStatement ps = conexao.getConexao().prepareStatement("SELECT capacidade FROM servidor WHERE fk_empresa = ?")) {
            ps.setInt(1, idEmpresa);

            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Servidor servidor = new Servidor();
                    servidor.setCapacidade(rs.getInt("capacidade"));
                    servidores.add(servidor);
                }
            }
            return servidores;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
