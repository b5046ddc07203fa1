import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Connections to the chat's MariaDB server; host, port, user and password
 * come from the system properties db.host, db.port, db.user and db.password.
 */
public class DBConnection {

    String url = "jdbc:mariadb://" + System.getProperty("db.host", "localhost") + ":" + System.getProperty("db.port", "3306") + "/";

    public Connection ConnectWithDatabase(String database) throws SQLException {
        return DriverManager.getConnection(url + database, System.getProperty("db.user", "chatapp"), System.getProperty("db.password", "chatapp"));
    }

    public Connection Connectat3306() throws SQLException {
        return ConnectWithDatabase("");
    }
}
