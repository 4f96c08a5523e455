package org.valbelix.db;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

/**
 * Opens connections to the databases on the one server named in db.properties on the classpath.
 * Every call gives a new connection with autocommit on; the caller closes it.
 */
public class DBConnectionManager {

	private static Properties props = null;

	private DBConnectionManager() {
		
	}

	private static synchronized Properties getProperties() throws Exception {
		if (props == null) {
			Properties p = new Properties();
			InputStream in = DBConnectionManager.class.getResourceAsStream("/db.properties");
			if (in == null) {
				throw new Exception("db.properties not found on the classpath.");
			}
			try {
				p.load(in);
			} finally {
				in.close();
			}
			Class.forName("com.mysql.cj.jdbc.Driver");
			props = p;
		}
		return props;
	}

	public static Connection getConnection(String database) throws Exception {
		Properties p = getProperties();
		String url = p.getProperty("url.prefix") + database + p.getProperty("url.options", "");
		return DriverManager.getConnection(url, p.getProperty("user"), p.getProperty("password"));
	}

}
