/*
 * Wraps a JDBC connection to a MySQL database. The connection is chosen by a host keyword and
 * opened with credentials from system properties. The constructor loads the driver class, and
 * createConnection stores the connection in con. The table, insert, count and table-listing
 * methods all reuse that connection. They therefore need createConnection to have succeeded first,
 * and closeConnection ends it.
 */
package es.valtavia.nlel.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

public class DriverManagerClass {

	String driverName = "com.mysql.jdbc.Driver";
	/**
	 * Shared by every instance method except load, which opens and closes its own connection.
	 */
	Connection con = null;
	protected static Logger log = Logger.getLogger("DriverManagerClass");

	/**
	 * DriverManagerClass Constructors: Defines the SQL driver.
	 */
	public DriverManagerClass() {
		// A missing driver class is only printed, so the failure shows up later when a connection
		// is requested.
		try {
			// Step 1: Load the JDBC driver.
			Class.forName(driverName);
		} catch (ClassNotFoundException e) {
			System.out.print(e.toString());
		}
	}

	/**
	 * commonly used functions for all the DBs
	 */

	public Connection createConnection(String host) {
		try {
			String connectionUrl = "";

			// The host is matched by substring, ignoring case, e.g. "memex2" selects the remote
			// URL. Any other host leaves the URL empty, so getConnection throws and the caught
			// error leaves con unchanged, null on a fresh object.
			if (host.toLowerCase().contains("local"))
				connectionUrl = "jdbc:mysql://localhost/clinss?useUnicode=true&characterEncoding=UTF-8";
			else if (host.toLowerCase().contains("memex")) {
				System.out.println("trying to connect remote host");
				connectionUrl = "jdbc:mysql://db-host.example:3306/clinss?useUnicode=true&characterEncoding=UTF-8";
			}

			Properties props = new Properties();
			// The account can be set with -Dclinss.db.user and -Dclinss.db.password.
			props.put("user", System.getProperty("clinss.db.user", "dbuser"));
			props.put("password", System.getProperty("clinss.db.password", "PASSWORD"));
			props.put("characterEncoding", "utf-8");

			// Unicode settings are passed both in the URL query and as a property.
			con = DriverManager.getConnection(connectionUrl, props);
			System.out.println("Connection Successful");
			log.debug("Connection created successfully...");

		} catch (SQLException e) {
			System.out.println(e.toString());
		}
		return con;
	}

	public void closeConnection() {
		try {
			// Any failure, including con still being null, is caught and printed rather than
			// thrown.
			con.close();
			log.debug("Connection closed Successfully...");
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	public void createQrelTable(String dbName, String tableName)
			throws SQLException {
		StringBuffer sb = new StringBuffer();
		Statement stmt = con.createStatement();
		// USE changes the default database for the whole shared connection, so later statements on
		// con also run against dbName.
		stmt.execute("USE " + dbName);
		// Recreating the table discards any rows it already held.
		stmt.execute("DROP TABLE IF EXISTS `" + tableName + "`");
		stmt.execute("SET character_set_client = utf8");
		sb.append("create table " + tableName + " (");
		sb.append("lang1 varchar(50), ");
		sb.append("lang2 varchar(50), ");
		sb.append("score float(7,3), ");
		sb.append("rel tinyint(4), ");
		sb.append("user varchar(20), ");
		// Inserting a second row with the same lang1 and lang2 pair fails on this constraint.
		sb.append("unique (lang1, lang2)) ");
		sb.append("ENGINE=InnoDB ");
		sb.append("CHARACTER SET utf8 ");
		sb.append("COLLATE utf8_general_ci;  ");
		stmt.executeUpdate(sb.toString());
		log.debug("Table " + tableName + " : created Successfully.");
	}

	/**
	 * statement: insert into mytable values(stuff)
	 * 
	 * @param dbName
	 * @param tableName
	 * @param statement
	 * @throws SQLException
	 */
	public void insert2Table(String dbName, String tableName, String statement)
			throws SQLException {
		// The database and client encoding are set first, then SET NAMES, and only then is the
		// caller's complete SQL text run as a prepared statement with no parameters.
		Statement stmt23 = con.createStatement();
		stmt23.execute("USE " + dbName);
		stmt23.execute("SET character_set_client = utf8");
		stmt23.close();
		Statement stmt = con.createStatement();
		PreparedStatement preparedStatement = con.prepareStatement("SET NAMES utf8");
		preparedStatement.executeUpdate();
		preparedStatement.close();
		stmt.close();
		stmt = con.createStatement();
		preparedStatement = con.prepareStatement(statement);
		preparedStatement.executeUpdate();
		preparedStatement.close();
		stmt.close();
	}

	/**
	 * statement: select count(*) from
	 * 
	 * @param dbName
	 * @param tableName
	 * @param statement
	 * @return the value of the first column of the first result row
	 * @throws SQLException
	 */
	public int checkIfExists(String dbName, String tableName, String statement)
			throws SQLException {
		Statement stmt23 = con.createStatement();
		stmt23.execute("USE " + dbName);
		stmt23.execute("SET character_set_client = utf8");
		stmt23.close();
		Statement stmt = con.createStatement();
		ResultSet rs = stmt.executeQuery(statement);
		// The return value of next is not checked, so a query returning no rows makes getInt throw
		// SQLException.
		rs.next();
		int count = rs.getInt(1);
		stmt.close();
		return count;
	}

	/**
	 * Uses a local connection that shadows the field, opened with user and password arguments, so
	 * it leaves con untouched. All errors are printed, not thrown.
	 */
	public void load(String host, String dbname) {
		try {
			Class.forName("com.mysql.jdbc.Driver");
			String url = "";
			if (host.toLowerCase().contains("local")) {
				url = "jdbc:mysql://localhost:3306/" + dbname;
			} else if (host.toLowerCase().contains("memex")) {
				url = "jdbc:mysql://db-host.example:3306/" + dbname;
			}
			Connection con = DriverManager.getConnection(url, System.getProperty("clinss.db.user", "dbuser"), System.getProperty("clinss.db.password", "PASSWORD"));
			System.out.println("URL: " + url);
			System.out.println("Connection: " + con);
			con.createStatement();
			con.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public Set<String> readTablesNames(String database) throws SQLException {
		Set<String> all_tables = new HashSet<String>();
		Statement stmt = con.createStatement();
		DatabaseMetaData dbmd = con.getMetaData();
		String[] types = { "TABLE" };
		// The database name is passed as the JDBC catalog with pattern "%", and column 3 of each
		// metadata row holds the table name.
		ResultSet rs1 = dbmd.getTables(database, null, "%", types);
		stmt.execute("USE " + database);
		while (rs1.next()) {
			String tableName = rs1.getString(3);
			all_tables.add(tableName);
		}
		stmt.close();
		return all_tables;
	}

	public static void main(String[] args) {
		System.out.println("Copyright 2004, J.Doe");
		System.out.println("Τζέιμς_Κλερκ_Μάξγουελ");
		// Opens and immediately closes a connection to the remote host as a connectivity check.
		DriverManagerClass con = new DriverManagerClass();
		con.createConnection("memex2");
		con.closeConnection();

	}
}
