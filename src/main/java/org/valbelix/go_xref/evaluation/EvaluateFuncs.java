/*
 * Scores each function prediction against curated annotations. For each ORF listed in the
 * prediction table, it first gathers the GO branch sets of that ORF's curated GO IDs from the SGD
 * annotation table. Then, for each predicted accession, it looks up the highest PofF and computes
 * the best overlap fraction between any curated branch and any predicted branch. One row per
 * scored prediction is inserted into the results table. Two connections are held throughout, one
 * to the SGD database and one to go_xref.
 */
package org.valbelix.go_xref.evaluation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Iterator;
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

public class EvaluateFuncs extends Action {

	/* (non-Javadoc)
	 * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public ActionForward execute(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response)
		throws Exception {
		
		// make sure to delete old results from the results table before running
		String gold_standard_table = "ProbabilityFunctionPredictions_Process_20060201_noyeast";
		// Curated annotations are read from this database through conn; every other query and the
		// insert go through xref_conn.
		String sgd_database = "sgd_static_200409";
		String testResultsTable = "PofFEvaluation_SingleDomain_ProcessOnly_combined_20060201";
		
		Connection conn = DBConnectionManager.getConnection( sgd_database );
        Connection xref_conn = DBConnectionManager.getConnection( "go_xref" );
        
		try {
	        PreparedStatement stmt = null;
	        ResultSet rs = null;
        
			// get list of ORFs
			String xsql = "SELECT DISTINCT orfName FROM " +
				gold_standard_table;
			// xrs stays open across the whole ORF loop while the inner statements run on the same
			// connection, xref_conn.
			PreparedStatement xstmt = xref_conn.prepareStatement( xsql );
			ResultSet xrs = xstmt.executeQuery();

			while( xrs.next() ) {
				// get the orf
				String orf = xrs.getString(1);
				System.out.println( "Found " + orf );
			
				// get the branches
				HashSet GOLD_STANDARD_BRANCHES = new HashSet();
		
				// Only 'F' aspect annotations count, and the NOT IN and NOT LIKE filters drop the
				// listed evidence codes and any term whose name contains unknown.
				String sql = "SELECT DISTINCT GOID FROM tblGOAnnotation WHERE featureName = ? AND GO_Aspect = 'F' AND Evidence_Code NOT IN ('ISS', 'IEA', 'ND', 'RCA', 'NR') AND GO_TERM NOT LIKE '%unknown%'";
				stmt = conn.prepareStatement(sql);
		        stmt.setString(1, orf);

		        rs = stmt.executeQuery();

		        while( rs.next() ) {
		            // now we should have a GO node
		            String goid = rs.getString(1);
		            while( goid.length() < 7 ) goid = "0" + goid;
		            // The loop above pads the numeric GOID with leading zeros to seven digits
		            // before the prefix is added, e.g. 5515 becomes GO:0005515.
		            goid = "GO:" + goid;
	            
		            GONode goldStandardFunction = GOCache.getInstance().getGONode(goid);
	            
		            // One unresolvable curated ID aborts the whole run, and ORFs handled before it
		            // have already had their rows inserted.
		            if( goldStandardFunction == null ) throw new Exception("Could not create gonode for " + goid);
	            
		            // Each curated term contributes all of its branch sets, and the HashSet keeps
		            // one copy of branches that are equal, so a branch shared by two terms is
		            // scored once.
		            GOLD_STANDARD_BRANCHES.addAll( GOUtils.getBranchSets( goldStandardFunction ) );
	            
		        }

		        rs.close();
		        rs = null;
		        stmt.close();
		        stmt = null;
	        
		        // does this ORF have any gold standard annotation branches at all?
				if( GOLD_STANDARD_BRANCHES.size() < 1 ) {
				    // no function curated in SGD at all.  skip.
					System.out.println("Could not get any confident functions for: " + orf);
				    // An ORF with no usable curated annotation produces no result rows.
				    continue;
				}
	        
				// now process each predicted function
				sql = "SELECT DISTINCT fAcc FROM " +
					gold_standard_table +
					" WHERE orfName = ?";
				stmt = xref_conn.prepareStatement( sql );
				stmt.setString( 1, orf );
	        	rs = stmt.executeQuery();
        	
	        	while( rs.next() ) {
	        		GONode predictedFunction = GOCache.getInstance().getGONode( rs.getString(1) );
	        		// a prediction the cache can't resolve can't be compared and gets no row
	        		if( predictedFunction == null ) continue;
        		
	        		// skip the aspect root node itself, it's not a useful prediction
	        		if( predictedFunction.equals( GOUtils.getAspectRootNode( 3 ) ) )  continue;

	        		// get PofF
	        		sql = "SELECT PofF FROM " +
	        			gold_standard_table +
	        			" WHERE orfName = ? AND fAcc = ? ORDER BY PofF DESC LIMIT 1";
	        		// When the ORF and accession appear in several rows, ORDER BY with LIMIT 1
	        		// takes the highest PofF as pscore.
	        		PreparedStatement stmt2 = xref_conn.prepareStatement( sql );
	        		stmt2.setString( 1, orf );
	        		stmt2.setString( 2, predictedFunction.getAccession());
	        		ResultSet rs2 = stmt2.executeQuery();
					if( !rs2.next() ) throw new Exception( "Could not get a pscore for: " +
							orf +
						", " + predictedFunction.getAccession()
					);
					double pscore = rs2.getDouble(1);
					rs2.close();
					rs2 = null;
					stmt2.close();
					stmt2 = null;
				
	        		// for each branch, get the fraction
	        		Iterator iter = GOLD_STANDARD_BRANCHES.iterator();
	        		// maxFraction is the best score over every curated branch paired with every
	        		// predicted branch; starting at 0.0 means a prediction sharing no node is
	        		// stored as 0.
	        		double maxFraction = 0.0;
	        		while( iter.hasNext() ) {
	        			Set goldStandardBranch = (Set)iter.next();
	        			// Root and aspect root are removed from the curated branch so they count
	        			// in neither numerator nor denominator, while the inner loop skips them on
	        			// the predicted side.
	        			goldStandardBranch.remove( GOUtils.getRootNode() );
	        			goldStandardBranch.remove( GOUtils.getAspectRootNode( 3 ));
	        			Set predictedBranches = GOUtils.getBranchSets( predictedFunction );
	        			Iterator pIter = predictedBranches.iterator();
	        			while( pIter.hasNext() ) {
	        				Set predictedBranch = (Set)pIter.next();
        				
	        				// now intersect the two
	        				Set intersection = new HashSet();
        				
	        				Iterator ixnIter = predictedBranch.iterator();
	        				while( ixnIter.hasNext() ) {
	        					GONode ixnNode = (GONode)ixnIter.next();
	        					// ignore these if we encounter them
	        					if( ixnNode.equals( GOUtils.getRootNode() ) ) continue;
	        					if( ixnNode.equals( GOUtils.getAspectRootNode( 3 ))) continue;
	        					if( goldStandardBranch.contains( ixnNode ) ) {
	        						intersection.add( ixnNode );
	        					}
	        				}
	        				// The fraction is shared nodes over curated branch size, e.g. 3 shared
	        				// nodes in a 4-node curated branch give 0.75. A curated branch emptied
	        				// by the removals gives 0.0/0.0, which is NaN, and since NaN >
	        				// maxFraction is false it never raises the score.
	        				double n = intersection.size();
	        				double d = goldStandardBranch.size();
	        				double tmpFraction = n/d;
	        				if( tmpFraction > maxFraction )  {
	        					maxFraction = tmpFraction;
	        				}
	        			}
	        		}
        		
	        		// save the info to the table
	        		sql = "INSERT INTO " +
	        			testResultsTable +
	        			" (orfName, fAcc, PofF, maxFraction) VALUES (?, ?, ?, ?)";
	        		// A row is written for each resolvable, non-root prediction of an ORF that has
	        		// curated branches.
	        		stmt2 = xref_conn.prepareStatement( sql );
	        		stmt2.setString( 1, orf );
	        		stmt2.setString( 2, predictedFunction.getAccession() );
	        		stmt2.setDouble( 3, pscore );
	        		stmt2.setDouble( 4, maxFraction );
	        		stmt2.executeUpdate();
	        		stmt2.close();
	        		stmt2 = null;
	        	}

			}
		
			System.out.println("Done.\n");
		
			xrs.close();
			xstmt.close();
			rs = null;
			stmt = null;
			// Nulling conn here makes the finally block skip it, while xref_conn is closed only in
			// finally.
			conn.close();
			conn = null;
			System.gc();

			conn = null;
			return null;
		} finally {
			if( conn != null ) conn.close();
			xref_conn.close();
		}
	}

}
