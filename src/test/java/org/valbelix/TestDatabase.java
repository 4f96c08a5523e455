package org.valbelix;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.valbelix.bio.go.GOCache;
import org.valbelix.bio.go.GONode;
import org.valbelix.db.DBConnectionManager;
import org.valbelix.go_xref.progs.XRefDBNoSGDOnlyConfident;
import org.valbelix.go_xref.utils.GOProbabilities;

/**
 * Loads test_data.sql once per JVM (GOCache also loads once per JVM), reads rows back and starts
 * the programs in child JVMs, since they call System.exit.
 */
public class TestDatabase {

	private static boolean loaded = false;
	private static boolean xrefBuilt = false;

	public static synchronized void load() throws Exception {
		if (loaded) return;
		StringBuilder sql = new StringBuilder();
		BufferedReader in = new BufferedReader(new InputStreamReader(TestDatabase.class.getResourceAsStream("/test_data.sql"), "UTF-8"));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			if (!line.startsWith("--")) sql.append(line).append('\n');
		}
		in.close();
		for (String statement : sql.toString().split(";\n")) {
			if (statement.trim().length() > 0) update(statement);
		}
		// GOProbabilities keeps one connection for the JVM; opened here, the jobs' counts leave it out
		GOProbabilities.getAllFunctions();
		loaded = true;
	}

	/**
	 * Builds xref_200409_noyeast_onlyconfident from the test data with its program, once per JVM.
	 */
	public static synchronized void buildXrefTable() throws Exception {
		load();
		if (xrefBuilt) return;
		update("DROP TABLE IF EXISTS go_xref.xref_200409_noyeast_onlyconfident");
		runProgram(XRefDBNoSGDOnlyConfident.class);
		xrefBuilt = true;
	}

	/**
	 * The cached GO nodes of the accessions.
	 */
	public static Set<GONode> nodes(String... accs) throws Exception {
		Set<GONode> set = new HashSet<GONode>();
		for (String acc : accs) set.add(GOCache.getInstance().getGONode(acc));
		return set;
	}

	/**
	 * Makes the doublet table as XRefDoubletProcess creates it, holding the given (func, proc, comp, cnt) rows.
	 */
	public static void doublets(String rows) throws Exception {
		String table = "go_xref.doublets_200409_noyeast_onlyconfident";
		update("DROP TABLE IF EXISTS " + table);
		update("CREATE TABLE " + table + " (id INT UNSIGNED NOT NULL AUTO_INCREMENT, func CHAR(10), proc CHAR(10), comp CHAR(10), cnt INT UNSIGNED, PRIMARY KEY(id))");
		update("INSERT INTO " + table + " (func, proc, comp, cnt) VALUES " + rows);
	}

	public static void update(String sql) throws Exception {
		Connection conn = DBConnectionManager.getConnection("go_xref");
		try {
			Statement stmt = conn.createStatement();
			stmt.executeUpdate(sql);
			stmt.close();
		} finally {
			conn.close();
		}
	}

	/**
	 * Each row as its columns joined by "|".
	 */
	public static List<String> rows(String sql) throws Exception {
		List<String> rows = new ArrayList<String>();
		Connection conn = DBConnectionManager.getConnection("go_xref");
		try {
			Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(sql);
			int columns = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				StringBuilder row = new StringBuilder(String.valueOf(rs.getString(1)));
				for (int i = 2; i <= columns; i++) row.append('|').append(rs.getString(i));
				rows.add(row.toString());
			}
			stmt.close();
		} finally {
			conn.close();
		}
		return rows;
	}

	/**
	 * Runs the class's main in a child JVM and gives back what it printed.
	 */
	public static String runProgram(Class<?> program) throws Exception {
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
				"-cp", System.getProperty("java.class.path"), program.getName());
		pb.redirectErrorStream(true);
		Process p = pb.start();
		StringBuilder out = new StringBuilder();
		BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
		for (String line = in.readLine(); line != null; line = in.readLine()) out.append(line).append('\n');
		p.waitFor();
		return out.toString();
	}

}
