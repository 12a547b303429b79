package argus.com.DAO;

import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Abre a conexão JDBC com o banco; sem DB_URL, DB_USER e DB_PASSWORD usa o banco local do README.
 */
public class Connection {
    private String url = System.getenv().getOrDefault("DB_URL", "jdbc:mysql://localhost:3306/argus");
    private String usuario = System.getenv().getOrDefault("DB_USER", "argus");
    private String senha = System.getenv().getOrDefault("DB_PASSWORD", "argus");
    private java.sql.Connection conexao;

    public java.sql.Connection metodoConexao() {
        try {
            conexao = DriverManager.getConnection(url, usuario, senha);
            return conexao;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public java.sql.Connection getConexao() {
        return conexao;
    }
}
