/*
 * Given exactly two of process, function and component, looks up every value of the third that
 * co-occurs with them in XRefUtils.XREF_TABLE. It returns a map from each resulting GONode to its
 * count. The setters fix the two known terms, and search builds one parameterised query whose
 * selected column and WHERE clause depend on which term is missing.
 */
package org.valbelix.go_xref.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.valbelix.bio.go.GOCache;
import org.valbelix.bio.go.GONode;
import org.valbelix.db.DBConnectionManager;

public class XRefSearcher {
	
	private GONode process;
	private GONode function;
	private GONode component = null;
	
	public XRefSearcher() {
		this.function = null;
		this.process = null;
	}
	
	/**
	 * Returns null when fewer than two terms are set, and throws when all three are set.
	 */
	public Map search() throws Exception {
		
		Map retMap = null;
		
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		// The first test catches function plus at most one other term; the second catches function
		// alone, so only two-term cases reach the query.
		if (function == null && (process == null || component == null)) {
			return null;
		} else if (process == null && component == null) {
			return null;
		}
		String unknown = null;
		String known1 = null;
		String known2 = null;
		String known1Value = null;
		String known2Value = null;
		// Exactly one term is null here. For process and component set, the query becomes "SELECT
		// func, cnt ... WHERE proc = ? AND comp = ?".
		if (process == null) {
			unknown = "proc";
			known1 = "func = ?";
			known1Value = function.getAccession();
			known2 = "comp = ?";
			known2Value = component.getAccession();
		} else if (function == null) {
			unknown = "func";
			known1 = "proc = ?";
			known1Value = process.getAccession();
			known2 = "comp = ?";
			known2Value = component.getAccession();
		} else if (component == null) {
			unknown = "comp";
			known1 = "func = ?";
			known1Value = function.getAccession();
			known2 = "proc = ?";
			known2Value = process.getAccession();
		} else {
			throw new Exception("All 3 types were set...");
		}
		
		retMap = new HashMap();
		String sqlStr = null;
		try {
			conn = DBConnectionManager.getConnection("go_xref");
			sqlStr = "SELECT " + unknown + ", cnt FROM " + XRefUtils.XREF_TABLE + " WHERE " + known1 + " AND " + known2;
			stmt = conn.prepareStatement(sqlStr);
			stmt.setString(1, known1Value);
			stmt.setString(2, known2Value);
			rs = stmt.executeQuery();
			while (rs.next()) {
				String goTerm = rs.getString(1);
				// Rows whose term is "top" are dropped from the result.
				if (goTerm.equals("top")) continue;
				Integer cnt = new Integer(rs.getInt(2));
				GOCache gc = GOCache.getInstance();
				GONode newNode = gc.getGONode(goTerm);
				// One unknown accession aborts the whole search; the finally block still closes
				// the resources.
				if (newNode == null) {
					throw new Exception(goTerm + " is an invalid accession string for a GO term.");
				}
				// If a term appears in more than one row, the count from the last row wins.
				retMap.put(newNode, cnt);
			}
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
			conn.close();
			conn = null;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e2) {
				}
				rs = null;
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e3) {
				}
				stmt = null;
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e4) {
				}
				conn = null;
			}
		}
		return retMap;
				
	}

	public GONode getComponent() {
		return component;
	}

	public GONode getFunction() {
		return function;
	}

	public GONode getProcess() {
		return process;
	}

	public void setComponent(GONode component) {
		this.component = component;
	}

	public void setFunction(GONode node) {
		function = node;
	}

	public void setProcess(GONode node) {
		process = node;
	}

}
