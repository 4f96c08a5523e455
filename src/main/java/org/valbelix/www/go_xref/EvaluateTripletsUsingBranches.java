package org.valbelix.www.go_xref;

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

/**
 * For each orf in the gold standard table, compares every predicted function against the orf's
 * gold standard branches. It writes the best overlap fraction and the lowest pscore for each
 * prediction to the results table. It returns null, so no forward follows.
 */
public class EvaluateTripletsUsingBranches extends Action {

	public ActionForward execute( ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response ) throws Exception {

		String gold_standard_table = "gold_standard_yeast_200409_noyeast_onlyconfident";
		String sgd_database = "sgd_static_200409";
		String testResultsTable = "triplets_noyeast_usingbranches";
		
		// open a database connection
		Connection conn = DBConnectionManager.getConnection( sgd_database );
		Connection xref_conn = DBConnectionManager.getConnection( "go_xref" );
		try {
			PreparedStatement stmt = null;
			ResultSet rs = null;

			//-- Get all orfNames from gold standard table
			String xsql = "SELECT DISTINCT orfName FROM " + gold_standard_table;
			PreparedStatement xstmt = xref_conn.prepareStatement( xsql );
			ResultSet xrs = xstmt.executeQuery();
			while( xrs.next() ) {
				String orf = xrs.getString( 1 );
				System.out.println( "Found " + orf );

				//-- Initialize hash/set to keep all of the gold standard functions
				//--- and branches for this orf
				HashSet GOLD_STANDARD_BRANCHES = new HashSet();

				//- Populate with gold standard data
				//- Get all functions from the gold standard database for this orf
				String sql = "SELECT DISTINCT GOID FROM tblGOAnnotation WHERE featureName = ? AND " +
						"GO_Aspect = 'F' AND Evidence_Code NOT IN ('ISS', 'IEA', 'ND', 'RCA', 'NR') " + 
						"AND GO_TERM NOT LIKE '%unknown%'";

				stmt = conn.prepareStatement( sql );
				stmt.setString( 1, orf );
				rs = stmt.executeQuery();
				while( rs.next() ) {
					String goid = rs.getString(1);
					// GOIDs come back without leading zeros. Padding to seven digits before adding the
					// prefix gives accession form, e.g. 5515 becomes GO:0005515.
					while( goid.length() < 7 ) {
						goid = "0" + goid;
					}
					//-- Now the goid can be used
					goid = "GO:" + goid;

					//-- Create a GONode object for this term
					GONode goldStandardFunction = GOCache.getInstance().getGONode( goid );
					// A GOID the cache can't resolve ends the whole run, not just this orf.
					if( goldStandardFunction == null )
						throw new Exception ("Could not create gonode for " + goid );

					//-- Get all of the branches for this function, add them to hash set of
					//--  gold standard functions
					GOLD_STANDARD_BRANCHES.addAll( GOUtils.getBranchSets(goldStandardFunction) );

				}
				rs.close();
				rs = null;
				stmt.close();
				stmt = null;

				//-- Make sure there is at least one gold standard function for this orf
				if( GOLD_STANDARD_BRANCHES.size() < 1 )
					throw new Exception("Could not get any gold standard functions for: " + orf);

				//-- Now load all of the predicted functions
				sql = "SELECT DISTINCT fAccPred FROM " + gold_standard_table + " WHERE orfName = ?";
				stmt = xref_conn.prepareStatement( sql );
				stmt.setString( 1, orf );
				rs = stmt.executeQuery();
				while( rs.next() ) {
					//-- Already in accession form :)
					GONode predictedFunction = GOCache.getInstance().getGONode( rs.getString(1) );
					// A prediction the cache can't resolve can't be compared and gets no row.
					if( predictedFunction == null )
						continue;

					// Predictions equal to the aspect root returned for 3 get no row at all.
					if( predictedFunction.equals( GOUtils.getAspectRootNode( 3 ) ) )
						continue;

					//-- Get the pscore for this function
					sql = "SELECT pscore FROM " + gold_standard_table + " WHERE orfName = ? " +
							"AND fAccPred = ? ORDER BY pscore LIMIT 1";
					PreparedStatement stmt2 = xref_conn.prepareStatement( sql );
					stmt2.setString( 1, orf );
					stmt2.setString( 2, predictedFunction.getAccession() );
					ResultSet rs2 = stmt2.executeQuery();
					double pscore;
					if( rs2.next() ) pscore = rs2.getDouble( 1 );
					else throw new Exception("Could not get a pscore for: " + orf + ", " + predictedFunction.getAccession() );
					rs2.close();
					rs2 = null;
					stmt2.close();
					stmt2 = null;


					//-- Now get the max value of the fraction of overlap for all gold standard branches
					Iterator iter = GOLD_STANDARD_BRANCHES.iterator();
					// Starting at 0.0 means a prediction sharing nothing with any gold branch is still
					// recorded, with 0.
					double maxFraction = 0.0;
					while( iter.hasNext() ) {
						Set goldStandardBranch = (Set) iter.next();

						//-- Remove the aspect root node and root node from the gold standard branch
						//--  it isn't useful for statitic evaluations
						goldStandardBranch.remove( GOUtils.getRootNode() );
						goldStandardBranch.remove( GOUtils.getAspectRootNode( 3 ) );

						//-- Get all of the branches for this predicted function
						Set predictedBranches = GOUtils.getBranchSets( predictedFunction );

						Iterator pIter = predictedBranches.iterator();
						while( pIter.hasNext() ) {
							Set predictedBranch = (Set) pIter.next();

							//-- Make set of functions shared between this predicted function and gold
							//--  standard function
							Set intersection = new HashSet();
						
							Iterator ixnIter = predictedBranch.iterator();
							while( ixnIter.hasNext() ) {
								GONode ixnNode = (GONode) ixnIter.next();
								//-- Don't use root/aspect root nodes because it really doesn't matter at all
								//--- since they are used in every assignment
								if( ixnNode.equals( GOUtils.getRootNode() ) )
									continue;
								if( ixnNode.equals( GOUtils.getAspectRootNode( 3 ) ) )
									continue;

								// Root nodes are skipped on the predicted side too, so they count in
								// neither the numerator nor the denominator.
								if( goldStandardBranch.contains( ixnNode ) )
									intersection.add( ixnNode );
							}
							//-- calculate the fraction and compare it to the max fraction
							double n = (double) intersection.size();
							// A branch holding only root nodes is empty after trimming, and 0/0 gives
							// NaN. NaN never beats maxFraction, so such a branch adds nothing.
							double d = (double) goldStandardBranch.size();
							// The fraction is measured against the gold branch, e.g. 3 shared nodes of
							// a 4-node gold branch gives 0.75. The maximum is taken over every gold
							// and predicted branch pair.
							double tmpFraction = n/d;
							if( tmpFraction > maxFraction ) {
								maxFraction = tmpFraction;
							}
						}
					}

					//-- record values
					sql = "INSERT INTO " + testResultsTable + " (orfName, fAccPred, pscore, maxFraction) VALUES " +
							"(?, ?, ?, ?)";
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
			xrs = null;
			xstmt.close();
			xstmt = null;
			rs = null;
			stmt = null;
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
