/*
 * Reads probabilities and gene counts for GO terms from database tables and memoises each answer
 * in static maps. A yeast flag chooses between the "_noyeast" tables and the full ones. The
 * getPofFGivenGO and getPofFGivenPC_NoYeast methods combine a raw count, a prior P(F) and a total
 * into a smoothed conditional probability. All lookups share one lazily opened static connection,
 * and each cache keeps its entries for the life of the class, including zeros for rows that were
 * not found.
 */
package org.valbelix.go_xref.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.valbelix.bio.go.GOCache;
import org.valbelix.bio.go.GONode;
import org.valbelix.db.DBConnectionManager;

public class GOProbabilities {

	
	/**
	 * Only 0 selects the "_noyeast" tables and caches; every other value, not just INCLUDE_YEAST,
	 * selects the full tables.
	 */
	public static final int EXCLUDE_YEAST = 0;
	public static final int INCLUDE_YEAST = 1;
	
	
	// this is the constant value used in the smoothing
	// equation.
	private static final int CONSTANT = 4;
	
	/**
	 * Used as a schema prefix so getAllFunctions can read the term table through the go_xref
	 * connection.
	 */
	private static final String GO_DATABASE = "mygo_200409";
	
	
	/**
	 * Opened on first use by whichever lookup runs first, then reused by every later lookup in
	 * this class.
	 */
	private static Connection conn = null;
	/**
	 * Three levels, process to component to function to Integer Nfpc, filled by
	 * getPofFGivenPC_NoYeast.
	 */
	private static Map NpcfMap = new HashMap();
	/**
	 * Function to Double P(F), read from pofgo_noyeast. It is kept apart from PofGO_NoYeastMap, so
	 * the same value may be cached twice.
	 */
	private static Map PofFMap = new HashMap();
	/**
	 * Two levels, process to component to Integer Npc.
	 */
	private static Map NpcMap = new HashMap();
	
	/**
	 * Null until a load has finished; after that it is returned as is.
	 */
	private static Set ALL_FUNCTIONS = null;
	
	/**
	 * GONode to Double, one map per yeast setting so the two table families never mix.
	 */
	private static Map PofGOMap = new HashMap();
	private static Map PofGO_NoYeastMap = new HashMap();

	/**
	 * Returns the probability that gene is annotated with gonode.
	 * 
	 * Looks up and caches all P(goAcc)'s
	 * P(goAcc)=N(goAcc)/N(total)
	 * 
	 * The flag "yeast" indicates whether to exclude results coming from the
	 * S. cerevisiae database altogether. If yeast is 0 then don't include
	 * the S. cerevisiae genes, otherwise do include.
	 * 
	 */
	public static double getPofGO(GONode gonode, int yeast) throws Exception {
		
		// Picks the cache and the table together, so a value is always cached under the same flag
		// it was read with.
		Map theMap = null;
		String table = null;
		if (yeast == EXCLUDE_YEAST) {
			theMap = PofGO_NoYeastMap;
			table = "pofgo_noyeast";
		} else {
			theMap = PofGOMap;
			table = "pofgo";
		}
		
		// Lookup relies on GONode equality and hashing, since the node itself is the key.
		if (theMap.containsKey(gonode)) {
			return ((Double)theMap.get(gonode)).doubleValue();
		}
		
		if (conn == null) {
			conn = DBConnectionManager.getConnection("go_xref");
		}
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		double pValue = 0;
		
		// this exists in the database as a shortcut, now
		String sql = "SELECT P FROM " + table + " WHERE acc = ?";
		stmt = conn.prepareStatement(sql);
		stmt.setString(1, gonode.getAccession());
		rs = stmt.executeQuery();
		// With no row, pValue stays 0, and that 0 is cached, so a missing term is not queried
		// again.
		if (rs.next()) {
			pValue = rs.getDouble(1);	
		}
		rs.close();
		rs = null;
		stmt.close();
		stmt = null;
		
		theMap.put(gonode, new Double(pValue));
		
		return pValue;
		
	}
	
	/**
	 * Returns the number of genes annotated to a go node.
	 * 
	 * N(goAcc)
	 * 
	 */
	private static Map NofGOMap = new HashMap();
	private static Map NofGO_NoYeastMap = new HashMap();
	/**
	 * Works like getPofGO but reads an integer N. A missing row yields 0, and that 0 is cached.
	 */
	public static int getNofGO(GONode gonode, int yeast) throws Exception {
		
		String table = null;
		if (yeast == EXCLUDE_YEAST) {
			// The cache check comes before table selection, so a hit returns without touching the
			// connection.
			if (NofGO_NoYeastMap.containsKey(gonode)) {
				return ((Integer)NofGO_NoYeastMap.get(gonode)).intValue();
			}
			table = "ngo_noyeast";
		} else {
			if (NofGOMap.containsKey(gonode)) {
				return ((Integer)NofGOMap.get(gonode)).intValue();
			}
			table = "ngo";
		}
		
		
		if (conn == null) {
			conn = DBConnectionManager.getConnection("go_xref");
		}
		
		
		int count = 0;
		PreparedStatement stmt = null;
    	ResultSet rs = null;
    	
    	// If the N for this term wasn't cached from before, then let's
    	// look for it in the database.
    	String sql = "SELECT N FROM " + table + " WHERE goAcc = ?";    	
    	stmt = conn.prepareStatement(sql);
    	stmt.setString(1, gonode.getAccession());
    	rs = stmt.executeQuery();
    	if (rs.next()) {
    		count += rs.getInt(1);
    	}    				
    	rs.close();
    	rs = null;
    	stmt.close();
    	stmt = null;
    	
    	if (yeast == EXCLUDE_YEAST) {
    		NofGO_NoYeastMap.put(gonode, new Integer(count));
    	} else {
    		NofGOMap.put(gonode, new Integer(count));
    	}
    	
    	return count;
    	
	}
	
	/**
	 * Returns the number of genes annotated to the goAcc and functions nodes.
	 * 
	 */
	private static Map NofFGOMap = new HashMap();
	private static Map NofFGO_NoYeastMap = new HashMap();
	/**
	 * Caches in a two-level map, fnode then gonode. An empty inner map is created on the first
	 * miss for a given fnode, so the put after the query always finds one.
	 */
	public static int getNofFGO(GONode fnode, GONode gonode, int yeast) throws Exception {
		
		String table = null;
		if (yeast == EXCLUDE_YEAST) {
			if (NofFGO_NoYeastMap.containsKey(fnode)) {
				Map tmpMap = (Map)NofFGO_NoYeastMap.get(fnode);
				if (tmpMap.containsKey(gonode)) {
					return ((Integer)tmpMap.get(gonode)).intValue();
				}
			} else {
				NofFGO_NoYeastMap.put(fnode, new HashMap());
			}
			table = "nfgo_noyeast";
		} else {
			if (NofFGOMap.containsKey(fnode)) {
				Map tmpMap = (Map)NofFGOMap.get(fnode);
				if (tmpMap.containsKey(gonode)) {
					return ((Integer)tmpMap.get(gonode)).intValue();
				}
			} else {
				NofFGOMap.put(fnode, new HashMap());
			}
			table = "nfgo";	
		}
		
		
		if (conn == null) {
			conn = DBConnectionManager.getConnection("go_xref");
		}
		
		
		int count = 0;
		PreparedStatement stmt = null;
    	ResultSet rs = null;
    	
    	// If the N for this term wasn't cached from before, then let's
    	// look for it in the database.
    	String sql = "SELECT N FROM " + table + " WHERE fAcc = ? AND goAcc = ?";    	
    	stmt = conn.prepareStatement(sql);
    	stmt.setString(1, fnode.getAccession());
    	stmt.setString(2, gonode.getAccession());
    	rs = stmt.executeQuery();
    	if (rs.next()) {
    		count += rs.getInt(1);
    	}    				
    	rs.close();
    	rs = null;
    	stmt.close();
    	stmt = null;
    	  
    	if (yeast == EXCLUDE_YEAST) {
    		((Map)NofFGO_NoYeastMap.get(fnode)).put(gonode, new Integer(count));
    	} else {
    		((Map)NofFGOMap.get(fnode)).put(gonode, new Integer(count));
    	}
    	
    	return count;
    	
	}
	
	/**
	 * Returns the P(function | goAcc)
	 * 
	 */
	public static double getPofFGivenGO(GONode fnode, GONode gonode, int yeast) throws Exception {
			
		
		// Nfgo is the joint count, Pf the prior of the function taken from the pofgo tables, and
		// Ngo the count for the conditioning term. All three use the same yeast flag.
		int Nfgo = getNofFGO(fnode, gonode, yeast);
		double Pf = getPofGO(fnode, yeast);
		int Ngo = getNofGO(gonode, yeast);
		
		// With both numerator parts at zero the result is 0 without evaluating the formula.
		if (Nfgo == 0 && Pf == 0) {
			// Smoothed estimate (Nfgo + 4*Pf) / (Ngo + 4). For example, Nfgo=3, Pf=0.5 and Ngo=6
			// give (3 + 2) / 10 = 0.5. A term with Ngo=0 gets back its prior, 4*Pf/4 = Pf.
			return 0;
		}
		
		// this is just using an arbitrary constant
		// to keep us from getting 0 scores
		return ((double) Nfgo + (double)CONSTANT * Pf) / (Ngo + (double)CONSTANT);
		
	}
	
	
	/**
	 * Same smoothing as getPofFGivenGO, but conditioned on a process/component pair and always
	 * using the no-yeast tables. Each of the three inputs is read once per key and then served
	 * from its cache.
	 */
	public static double getPofFGivenPC_NoYeast(GONode process, GONode component, GONode function) throws Exception {
		
		Map pMap = null;
		Map cMap = null;
		
		// Nflp
		int Nflp = 0;
		
		// The outer and inner maps are created before the lookup, so cMap is never null when the
		// count is stored.
		if (!NpcfMap.containsKey(process)) {
			NpcfMap.put(process, new HashMap());
		} 
		pMap = (Map)NpcfMap.get(process);
		if (!pMap.containsKey(component)) {
			pMap.put(component, new HashMap());
		}
		cMap = (Map)pMap.get(component);
		if (cMap.containsKey(function)) {
			Nflp = ((Integer)cMap.get(function)).intValue();
		} else {
			if (conn == null) {
				conn = DBConnectionManager.getConnection("go_xref");
			}
			PreparedStatement stmt = null;
			ResultSet rs = null;
			String sql = "SELECT Nfpc FROM poffgivenpc_noyeast WHERE fAcc = ? AND pAcc = ? AND cAcc = ? LIMIT 1";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, function.getAccession());
			stmt.setString(2, process.getAccession());
			stmt.setString(3, component.getAccession());
			rs = stmt.executeQuery();
			// A missing triple counts as 0 and is cached like any other value.
			if (!rs.next()) {
				Nflp = 0;
			} else {
				Nflp = rs.getInt(1);
			}
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
			cMap.put(function, new Integer(Nflp));
		}
		pMap = null;
		cMap = null;
		
		// P(F)
		double pOfF = 0;
		// P(F) comes from pofgo_noyeast, the same table getPofGO uses with EXCLUDE_YEAST.
		if (PofFMap.containsKey(function)) {
			pOfF = ((Double)PofFMap.get(function)).doubleValue();
		} else {
			if (conn == null) {
				conn = DBConnectionManager.getConnection("go_xref");
			}
			PreparedStatement stmt = null;
			ResultSet rs = null;
			String sql = "SELECT P FROM pofgo_noyeast WHERE acc = ? LIMIT 1";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, function.getAccession());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				pOfF = 0;
			} else {
				pOfF = rs.getDouble(1);
			}
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
			PofFMap.put(function, new Double(pOfF));
		}
				
		// Npc
		int Npc = 0;
		// Npc is read from poffgivenpc_noyeast with no function filter, so any row for the pair
		// supplies it.
		if (!NpcMap.containsKey(process)) {
			NpcMap.put(process, new HashMap());
		} 
		pMap = (Map)NpcMap.get(process);
		if (pMap.containsKey(component)) {
			Npc = ((Integer)pMap.get(component)).intValue();
		} else {
			if (conn == null) {
				conn = DBConnectionManager.getConnection("go_xref");
			}
			PreparedStatement stmt = null;
			ResultSet rs = null;
			String sql = "SELECT Npc FROM poffgivenpc_noyeast WHERE pAcc = ? AND cAcc = ? LIMIT 1";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, process.getAccession());
			stmt.setString(2, component.getAccession());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				Npc = 0;
			} else {
				Npc = rs.getInt(1);
			}
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
			pMap.put(component, new Integer(Npc));
		}
		
		// For example, Nflp=2, pOfF=0.25 and Npc=4 give (2 + 1) / 8 = 0.375.
		if (Nflp == 0 && pOfF == 0) {
			return 0;
		}
		
		// this is just using an arbitrary constant
		// to keep us from getting 0 scores
		return ((double) Nflp + (double)CONSTANT * pOfF) / (Npc + (double)CONSTANT);
		
		
	}

	/**
	 * Returns every function term as a GONode resolved through GOCache. The same Set instance is
	 * returned on every later call.
	 */
	public static Set getAllFunctions() throws Exception {
		
		if (ALL_FUNCTIONS != null) {
			return ALL_FUNCTIONS;
		}
		
		// Filled apart and kept only once complete, so a failed load is tried again on the next call.
		Set functions = new HashSet();
		
		if (conn == null) {
			conn = DBConnectionManager.getConnection("go_xref");
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = "SELECT acc FROM " + GO_DATABASE + ".term WHERE term_type = 'function'";
		stmt = conn.prepareStatement(sql);
		rs = stmt.executeQuery();
		while (rs.next()) {
			GONode fNode = GOCache.getInstance().getGONode(rs.getString(1));
			// One accession unknown to GOCache aborts the whole load, and ALL_FUNCTIONS stays
			// null.
			if (fNode == null) {
				throw new Exception("Could not find GO Node: " + rs.getString(1));
			}
			functions.add(fNode);
		}
		rs.close();
		rs = null;
		stmt.close();
		stmt = null;
		
		ALL_FUNCTIONS = functions;
		return ALL_FUNCTIONS;
		
	}

}
