/*
 * Reads every distinct sunid from the scopNode table over the "scop" connection, builds each
 * node's GO p-score map through Scop2GOMapMaker, and inserts one row per GO term into
 * scop2go_20050517. The same connection serves the open result set and all inserts. main runs this
 * once, prints any exception, then exits.
 */
package org.valbelix.bio.scop2go;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

import org.valbelix.bio.go.GONode;
import org.valbelix.bio.scop.ScopNodeFactory;
import org.valbelix.db.DBConnectionManager;

public class Scop2GODatabaseMaker {

	
	
	
	public Scop2GODatabaseMaker() {
		
	}
	

	public void makeDatabase()throws Exception {
		
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		ScopNodeFactory scopNodeFactory = ScopNodeFactory.getInstance();
		
		try {
			String sqlStr = "SELECT DISTINCT sunid FROM scopNode";
			
			conn = DBConnectionManager.getConnection("scop");
			stmt = conn.prepareStatement(sqlStr);
			rs = stmt.executeQuery();
			
			while(rs.next()) {
				int scopID = rs.getInt(1);
				// Aspect 3 is passed for every node. The map keys are GONodes and the values are
				// Double p-scores.
				Map goMap = Scop2GOMapMaker.getInstance().getGOMap(scopNodeFactory.getScopNode(scopID), 3);
				
				Iterator iter = goMap.keySet().iterator();
				while(iter.hasNext()) {
					GONode gonode = (GONode)iter.next();
					String tmpSQL = "INSERT INTO scop2go_20050517 (scopID, goAcc, pscore) VALUES (?, ?, ?)";
					PreparedStatement tmpStmt = conn.prepareStatement(tmpSQL);
					tmpStmt.setInt(1, scopID);
					tmpStmt.setString(2, gonode.getAccession());
					tmpStmt.setDouble(3, ((Double)goMap.get(gonode)).doubleValue());
					tmpStmt.executeUpdate();
					tmpStmt.close();tmpStmt = null;
				}
				goMap = null;
			}
			
			
			// Closing and nulling here means the finally block finds nothing left to close on the
			// normal path. It only closes what an exception left open.
			rs.close(); rs = null;
			stmt.close();stmt = null;
			conn.close();conn = null;
			
			
		} finally {
			if(rs != null) {
				try { rs.close(); } catch(SQLException e) { ; }
				rs = null;
			}
			if(stmt != null) {
				try { stmt.close(); } catch(SQLException e) { ; }
				stmt = null;
			}
			if(conn != null) {
				try { conn.close(); } catch(SQLException e) { ; }
				conn = null;
			}
		}
		
	}
	
	public static void main(String[] args) {
		
		try {
			
			Scop2GODatabaseMaker maker = new Scop2GODatabaseMaker();
			maker.makeDatabase();
			
		} catch (Exception e) {
			System.out.println("Got an exception: "+e.getMessage());
			System.out.println(e);
		}
		
		System.out.println("Done!");
		// The exit status is 0 whether makeDatabase succeeded or threw.
		System.exit(0);
	}
	
}
