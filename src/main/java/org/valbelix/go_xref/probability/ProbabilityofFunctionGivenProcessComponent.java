package org.valbelix.go_xref.probability;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.valbelix.bio.go.GOCache;
import org.valbelix.bio.go.GONode;
import org.valbelix.bio.go.GOUtils;
import org.valbelix.db.DBConnectionManager;

/**
 * Struts action that fills PofFGivenPL. For each function/process/component triple that at least
 * one gene product carries, it stores the fraction of gene products with the process and component
 * that also have the function. Output goes only to stdout and the database.
 */
public class ProbabilityofFunctionGivenProcessComponent extends Action {

	public ProbabilityofFunctionGivenProcessComponent () {
		super ();
	}	// constructor
	
	public ActionForward execute (
			ActionMapping mapping, 
			ActionForm form,
			HttpServletRequest request, 
			HttpServletResponse response)
				throws Exception {
	
		double TOTAL_GENE_PRODUCTS = 1284627;
		
		// get list of all gps that have F
		Set GPS_WITH_F = new HashSet ();
		// get list of all gps that have P
		Set GPS_WITH_P = new HashSet ();
		// get list of all gps that have C
		Set GPS_WITH_C = new HashSet ();

		Connection conn = DBConnectionManager.getConnection("go_xref");
		try {
			PreparedStatement stmt = null;
			ResultSet rs = null;
			// HASH OF GP ID -> SET OF GO NODES FOR GP.
			Map GP_MAP = new HashMap ();
			// DISTINCT collapses a gene product/term pair that has several qualifying evidence rows
			// into one row. Negated associations (is_not = 0 filter) and taxon 4932 are left out.
			String sql = "SELECT DISTINCT "
					+ "a.gene_product_id, "
					+ "term.acc "
					+ "FROM mygo_200409.association AS a "
					+ "INNER JOIN mygo_200409.term AS term ON a.term_id = term.id "
					+ "INNER JOIN mygo_200409.evidence AS b ON a.id = b.association_id "
					+ "INNER JOIN mygo_200409.gene_product AS gp on gp.id = a.gene_product_id "
					+ "INNER JOIN mygo_200409.species AS sp ON gp.species_id = sp.id "
					+ "WHERE a.is_not = 0 "
					+ "AND sp.ncbi_taxa_id <> 4932 "
					+ "AND b.code IN ('TAS', 'IDA', 'IMP', 'IGI', 'IPI')";
			
			System.out.print ("Executing global gene product search... ");
			stmt = conn.prepareStatement (sql);
			rs = stmt.executeQuery ();
			System.out.println (" Done.");

			System.out.print ("Building GP_HASH...  ");
			while (rs.next ()) {
				int gpID = rs.getInt (1);
				String gAcc = rs.getString (2);

				HashSet tmpSet = new HashSet ();

				// get corresponding GO node
				GONode gnode = GOCache.getInstance ().getGONode (gAcc);
				Set tSet = null;

				// Rows whose aspect is not 1, 2 or 3 are skipped entirely, so that term adds the gene
				// product to neither an aspect set nor GP_MAP.
				if (gnode.getAspect () == 1)
					tSet = GPS_WITH_P;
				else if (gnode.getAspect () == 2)
					tSet = GPS_WITH_C;
				else if (gnode.getAspect () == 3)
					tSet = GPS_WITH_F;
				else {
					System.out.println ("Found unknown aspect: " + gnode.getAspect ());
					continue;
				}

				// add this gp to the list of known P / C / F gps
				tSet.add (new Integer (gpID));
				
				// give me all parents
				tmpSet.add (gnode);
				// Adding all ancestors lets a gene product annotated to a specific term count toward
				// every broader term as well.
				tmpSet.addAll (GOUtils.getAllParents (gnode));
				// get rid of the root node and the aspect root nodes
				tmpSet.remove (GOUtils.getRootNode ());
				tmpSet.remove (GOUtils.getAspectRootNode (1));
				tmpSet.remove (GOUtils.getAspectRootNode (3));
				tmpSet.remove (GOUtils.getAspectRootNode (2));
				
				// A gene product arrives in many rows, one per term, so its node set is the union over
				// all those rows.
				if (GP_MAP.containsKey (new Integer (gpID))) {
					tmpSet.addAll ((Set)GP_MAP.get (new Integer (gpID)));
				}
				GP_MAP.put (new Integer (gpID), tmpSet);
			}
			System.out.println ("Done.");
			rs.close (); rs = null;
			stmt.close (); stmt = null;
			
			// get rid from the GP map those gene products that don't have all three terms
			Iterator gIter = GP_MAP.keySet ().iterator ();
			System.out.println ("Cleansing the GP_MAP...");
			System.out.println ("Size of GP_MAP before: " + GP_MAP.keySet ().size ());
			// Only gene products with at least one term in each of P, C and F survive, so every count
			// below is taken over this reduced set.
			while (gIter.hasNext ()) {
				Integer gID = (Integer)gIter.next ();
				
				if (!GPS_WITH_P.contains (gID)) {
					gIter.remove ();
					continue;
				}
				if (!GPS_WITH_C.contains (gID)) {
					gIter.remove ();
					continue;
				}
				if (!GPS_WITH_F.contains (gID)) {
					gIter.remove ();
					continue;
				}
			}
			System.out.println ("Size of GP_MAP after: " + GP_MAP.keySet ().size ());
			System.out.println ("Done.\n");
			
			System.out.print ("Loading all function nodes... ");
			Set fNodes = new HashSet ();
			sql = "SELECT acc FROM mygo_200409.term WHERE term_type = 'function'";
			stmt = conn.prepareStatement (sql);
			rs = stmt.executeQuery ();
			while (rs.next ()) {
				String acc = rs.getString (1);
				GONode tNode = GOCache.getInstance ().getGONode (acc);
				fNodes.add (tNode);
			}
			rs.close ();
			rs = null;
			stmt.close ();
			stmt = null;
			System.out.println (" Done.");

			System.out.print ("Loading all process nodes... ");
			Set pNodes = new HashSet ();
			sql = "SELECT acc FROM mygo_200409.term WHERE term_type = 'process'";
			stmt = conn.prepareStatement (sql);
			rs = stmt.executeQuery ();
			while (rs.next ()) {
				String acc = rs.getString (1);
				GONode tNode = GOCache.getInstance ().getGONode (acc);
				pNodes.add (tNode);
			}
			rs.close ();
			rs = null;
			stmt.close ();
			stmt = null;
			System.out.println (" Done.");
				
			System.out.print ("Loading all component nodes... ");
			Set cNodes = new HashSet ();
			sql = "SELECT acc FROM mygo_200409.term WHERE term_type = 'component'";
			stmt = conn.prepareStatement (sql);
			rs = stmt.executeQuery ();
			while (rs.next ()) {
				String acc = rs.getString (1);
				GONode tNode = GOCache.getInstance ().getGONode (acc);
				cNodes.add (tNode);
			}
			rs.close ();
			rs = null;
			stmt.close ();
			stmt = null;
			System.out.println ("Done.");
			
			int fTotal;
			int counter = 1;
			System.out.println ("Iterating through all combos of F, P, L for DB insertion... ");
			fTotal = fNodes.size ();
			Iterator fIter = fNodes.iterator ();
			while (fIter.hasNext ()) {
				GONode fNode = (GONode)fIter.next ();
				System.out.println ("Processing function: " + counter + " / " + fTotal + "  [" + fNode.getName () + "]");
				counter++;
				
				// get list of GPS that have this function -- these counts become our new
				// GP list
				Map fMap = new HashMap ();
				// fMap holds only the gene products carrying fNode. The inner presence checks scan
				// this smaller map instead of all of GP_MAP.
				int fCount = countGPs (GP_MAP, fNode, fMap);
				// if there are no gps for this function, then we can't compute the probabilities
				// according to the formula.  P(F / PC) = 0.
				if (fCount == 0) {
					continue;
				}
				else
					System.out.println ("Found " + fCount + " gene products.");
				
				// iterate through each process
				Iterator pIter = pNodes.iterator ();
				while (pIter.hasNext ()) {
					GONode pNode = (GONode)pIter.next ();
					// Process/component pairs never seen with this function are skipped, so only
					// triples backed by at least one gene product are written.
					if (countGPs (fMap, fNode, pNode) == 0) {
						continue;
					}
					
					// iterate through each location
					Iterator cIter = cNodes.iterator ();
					while (cIter.hasNext ()) {
						GONode cNode = (GONode)cIter.next ();
						if (countGPs (fMap, fNode, pNode, cNode) == 0) {
							continue;
						}
						
						// we've got at least one gene product with this fPL -- let's see what the numbers are.
						// Number of GPs with process and component
						int N_PC = countGPs (GP_MAP, pNode, cNode);
						// number of GPs with process, comp, AND FUNCTION
						int N_PCF = countGPs (GP_MAP, pNode, cNode, fNode);
						// if either the total number of GP is zero, ignore -- we can't compute the probability
						if ((N_PC == 0) || (N_PCF == 0))
							continue;
						
						// compute the probabilities for the equation:
						//     P(F / PL) = P(F & PL) / P(PL).
						//     where P(F & PL) = N_PCF / TOTAL_GENE_PRODUCTS
						//     and   P(PL) = N_PC / TOTAL_GENE_PRODUCTS
						// this equation simplifies to:  N_PCF / N_PC
						double PofFGivenPC = (double)N_PCF / (double)N_PC;
						
						sql = "INSERT INTO PofFGivenPL ("
							+ "fAcc, "
							+ "pAcc, "
							+ "cAcc, "
							+ "nPL, "
							+ "nPLF, "
							+ "pFGivenPL) VALUES ("
							+ "?, ?, ?, ?, ?, ?)";
						stmt = conn.prepareStatement (sql);
						stmt.setString (1, fNode.getAccession ());
						stmt.setString (2, pNode.getAccession ());
						stmt.setString (3, cNode.getAccession ());
						stmt.setInt (4, N_PC);
						stmt.setInt (5, N_PCF);
						stmt.setDouble (6, PofFGivenPC);
						stmt.executeUpdate ();
						stmt.close (); stmt = null;
						
					}
				}
			}
			System.out.println ("Done.");
			
			// Returning null means no forward is taken after the work is done.
			return null;
		}
		finally {
			conn.close ();
		}
	}	// execute
	
	
	/** Counts the gene products whose set of GO nodes contains the given node, and copies
	 * those entries into tmpMap.
	 * 
	 * @param map gene product ID -> set of GO nodes
	 * @param node the GO node to look for
	 * @param tmpMap receives the matching entries
	 * @return the number of matching gene products
	 */
	private int countGPs (Map map, GONode node, Map tmpMap) {
		// Entries put in tmpMap share the same Set objects as map, so changing a set through one
		// map shows in the other.
		int count = 0;
		Iterator iter = map.keySet ().iterator ();
		while (iter.hasNext ()) {
			Integer gp = (Integer)iter.next ();
			if (((Set)map.get (gp)).contains (node)) {
				tmpMap.put (gp, map.get (gp));
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Counts gene products whose node set contains both nodes. Argument order does not matter.
	 */
	private int countGPs (Map map, GONode node1, GONode node2) {
		int count = 0;
		Iterator iter = map.keySet ().iterator ();
		while (iter.hasNext ()) {
			Integer gp = (Integer)iter.next ();
			if (((Set)map.get (gp)).contains (node1) && ((Set)map.get (gp)).contains (node2))
				count++;
		}
		return count;
	}
	
	/**
	 * Counts gene products whose node set contains all three nodes.
	 */
	private int countGPs (Map map, GONode node1, GONode node2, GONode node3) {
		int count = 0;
		Iterator iter = map.keySet ().iterator ();
		while (iter.hasNext ()) {
			Integer gp = (Integer)iter.next ();
			if (((Set)map.get (gp)).contains (node1) && ((Set)map.get (gp)).contains (node2) && ((Set)map.get (gp)).contains (node3))
				count++;
		}
		return count;
	}
}	// ProbabilityofFunctionGivenProcessComponent
