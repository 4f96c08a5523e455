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
import org.valbelix.db.DBConnectionManager;
import org.valbelix.go_xref.utils.GOProbabilities;

/**
 * Calculates P(f | component, process) * max over superfamilies of [ P(f | superfamily) * P(superfamily | protein domain) ]
 * 
 * So, for every protein, the possible process, component, superfamily, and function are considered. All possible combinations are considered.
 */
public class ProbabilityOfFunctionsGivenAll_20060123 extends Action
{
	/**
	 * For each ORF that has superfamily predictions and is also listed in SingleDomainProtein,
	 * writes one row per domain, function, process and component combination whose product is
	 * nonzero. Returns null, so no forward follows.
	 */
	public ActionForward execute( ActionMapping mapping,
			                      ActionForm form,
                                  HttpServletRequest request,
                                  HttpServletResponse response )
		throws Exception
	{
		
		Connection conn = DBConnectionManager.getConnection( "go_xref" );
		try {
			PreparedStatement stmt = null;
			ResultSet rs = null;
			
			String sql = "SELECT DISTINCT ORF FROM yeastSFpredictionNoBgMike AS a INNER JOIN SingleDomainProtein AS b ON a.ORF = b.orfName";
			stmt = conn.prepareStatement( sql );
			
			rs = stmt.executeQuery();
			
			int i = 0;
			
			while( rs.next() ) {
				
				String orfName = rs.getString( 1 );
				
				// get the process, component, and function GO accessions for this orf
				Set pSet = new HashSet();
				Set cSet = new HashSet();
				Set fSet = new HashSet();
				// Arguments go in component, process, function order to match the buildORFGO
				// signature, not the order the sets are declared.
				buildORFGO( orfName, cSet, pSet, fSet );
				
				// if this orf does not have an associated process or component, skip it.
				if( pSet.size() < 1 ) {
					continue;
				} else if( cSet.size() < 1 ) {
					continue;
				}

				
				//-- Get all the possible superfamilies for all domains associated with this orf

				// retrieve all of the domains that exist in yeastSFp
				sql = "SELECT DISTINCT DOMAIN FROM yeastSFpredictionNoBgMike WHERE ORF = ?";
				PreparedStatement dStmt = conn.prepareStatement( sql );
				dStmt.setString( 1, orfName );
				
				ResultSet dRs = dStmt.executeQuery();

				while( dRs.next() ) {
					
					// Counts domains across all ORFs and prints the count as progress.
					i++;
					System.out.println( i );
					
					String domainName = dRs.getString( 1 );

					// build a map of superfamily to function probabilities		
					Map sf2func = new HashMap(); 
					Map sfProbs = new HashMap();
					// Only the size of sfProbs is checked below. An empty map means this ORF and
					// domain have no superfamily rows.
					this.buildSFFuncProbs( orfName, domainName, sf2func, sfProbs );

					// if the protein domain has no entries, skip it
					if( sfProbs.size() < 1 )
						continue;


					// get all of the functions in the database
					Set functions = GOProbabilities.getAllFunctions();
					Iterator funcIter = functions.iterator();
					while( funcIter.hasNext() ) {
						
						GONode funcNode = (GONode) funcIter.next();
							

					
					
						// go through all of the process nodes
						Iterator pIter = pSet.iterator();
						while( pIter.hasNext() ) {
			
							GONode pNode = (GONode) pIter.next();
								
							// go through all of the component nodes
							Iterator cIter = cSet.iterator();
							while( cIter.hasNext() ) {
				
								GONode cNode = (GONode) cIter.next();
					
								// get probability for P(function | P, C)
								double GO_PROBABILITY = GOProbabilities.getPofFGivenPC_NoYeast( pNode, cNode, funcNode );
								// If P(function | P, C) is 0, this function can immediately be ruled out.
								if( GO_PROBABILITY == 0.0 )
									continue;
								
								// get probability for max_all_sf[ P(f | sf) * p(sf | PROTEIN_DOMAIN) ]
								double SUPERFAMILY_SUM = this.getSuperFamilyProbability( orfName, domainName, funcNode );
								if( SUPERFAMILY_SUM == 0 ) {
									// product must be zero if either of the factors are zero
									continue;
								}

								// Example: GO_PROBABILITY 0.2 and SUPERFAMILY_SUM 0.05 give PofF 0.01.
								double TOTAL_PROBABILITY = 1.0;
								TOTAL_PROBABILITY *= GO_PROBABILITY;
								TOTAL_PROBABILITY *= SUPERFAMILY_SUM;
		
								// Rows are written only for nonzero products, so a missing combination
								// means a zero probability.
								sql = "INSERT INTO ProbabilityFunctionPredictions_20060123_noyeast (orfName, domainName, fAcc, cAcc, pAcc, GOProb, SFSum, PofF, fName) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
								PreparedStatement insertStmt = conn.prepareStatement( sql );
								insertStmt.setString( 1, orfName );
								insertStmt.setString( 2, domainName );
								insertStmt.setString( 3, funcNode.getAccession() );
								insertStmt.setString( 4, cNode.getAccession() );
								insertStmt.setString( 5, pNode.getAccession() );
								insertStmt.setDouble( 6, GO_PROBABILITY );
								insertStmt.setDouble( 7, SUPERFAMILY_SUM);
								insertStmt.setDouble( 8, TOTAL_PROBABILITY );
								insertStmt.setString( 9, funcNode.getName() );
								insertStmt.executeUpdate();
								insertStmt.close();
								insertStmt = null;
								
							}
			
						}
					
					}
									
						
						
					
				}
				
				dRs.close();
				dRs = null;
				dStmt.close();
				dStmt = null;

			}
			rs.close();
			stmt.close();
			
			
			return null;
		} finally {
			conn.close();
			if( SFPConnection != null ) {
				SFPConnection.close();
				SFPConnection = null;
			}
		}
	}

	private Connection SFPConnection = null;
	
	/**
	 * Get the superfamily probability for a particular function: the highest
	 * P(sf | domain) * P(f | sf) over all superfamilies predicted for the domain.
	 * 
	 * @param orfname
	 * @param domainName
	 * @param funcNode
	 */
	private double getSuperFamilyProbability( String orfname, String domainName, GONode funcNode ) 
		throws Exception
	{
		
		String sql = "SELECT DISTINCT SUPERFAMILY_ID, PROB FROM yeastsfpredictionNoBgmike WHERE ORF = ? AND DOMAIN = ?";
		// The connection is opened once per run and kept in the field, then reused by both helpers
		// on later calls until execute closes it.
		if( SFPConnection == null ) {
			SFPConnection = DBConnectionManager.getConnection( "go_xref" );
		}
		PreparedStatement stmt = SFPConnection.prepareStatement( sql );
		stmt.setString( 1, orfname );
		stmt.setString( 2, domainName );

		// Starting at 0.0 makes the result 0 when the domain has no superfamily rows or none has a
		// P(f | sf) row. The caller treats 0 as a skip.
		double max_probability = 0.0;


		ResultSet rs = stmt.executeQuery();
		while( rs.next() ) {

			int sfid = rs.getInt( 1 );
			double prob = rs.getDouble( 2 );

			
			Integer sfIDObj = new Integer( sfid );
			
			
			//-- Get P(f | superfamily)
			double PofGOGivenSF = 0.0;
			sql = "SELECT PofGOGivenSF FROM pofgogivensf_pseudocounts_astral95 WHERE goAcc = ? AND sfID = ?";
			PreparedStatement stmt2 = SFPConnection.prepareStatement( sql );
			stmt2.setString( 1, funcNode.getAccession() );
			stmt2.setInt( 2, sfid );
			
			ResultSet rs2 = stmt2.executeQuery();
			// A superfamily with no P(f | sf) row for this function is left out instead of being
			// scored.
			if( rs2.next() ) {
				PofGOGivenSF = rs2.getDouble( 1 );
				rs2.close();
				rs2 = null;
				stmt2.close();
				stmt2 = null;
			} else {
				// no result, skip this entry
				rs2.close();
				rs2 = null;
				stmt2.close();
				stmt2 = null;
				continue;
			}


			// Example: P(sf | domain) 0.8 times P(f | sf) 0.1 gives 0.08, which replaces the max
			// only if it is larger.
			prob *= PofGOGivenSF;

			if( max_probability < prob )
				max_probability = prob;
			
		}
		
		rs.close();
		rs = null;
		stmt.close();
		stmt = null;
		
		return max_probability;
	
	}
	
	
	/**
	 * Fills probs with sfID to P(sf | domain), and funcs with sfID to a map of GO accession to
	 * POfSFGivenF. A repeated sfID overwrites the earlier entry.
	 */
	private void buildSFFuncProbs( String orfName, String domainName, Map funcs, Map probs ) 
		throws Exception
	{

		if( SFPConnection == null ) {
			SFPConnection = DBConnectionManager.getConnection( "go_xref" );
		}

		
		//-- Now get all of the superfamilies and functions for this domain
		String sql = "SELECT SUPERFAMILY_ID, PROB FROM yeastSFpredictionNobgMike WHERE ORF = ? AND DOMAIN = ?";
		PreparedStatement sStmt = SFPConnection.prepareStatement( sql );
		sStmt.setString( 1, orfName );
		sStmt.setString( 2, domainName );
		
		ResultSet sRs = sStmt.executeQuery();
		
		while( sRs.next() ) {
			
			int sfID = sRs.getInt( 1 );
			double prob = sRs.getDouble( 2 );
			
			// store the superfamily probability
			probs.put( new Integer( sfID ), new Double( prob ) );
			
			// get all the functions associated with the superfamily
			Map tmpMap = new HashMap();
			
			// The map is stored before it is filled, so the entries added below appear in funcs
			// through the same object.
			funcs.put( new Integer( sfID ), tmpMap );
			
			sql = "SELECT goAcc, POfSFGivenF FROM allfunctionsforsuperfamilies WHERE sfID = ?";
			PreparedStatement sfStmt = SFPConnection.prepareStatement( sql );
			sfStmt.setInt( 1, sfID );
			
			ResultSet sfRs = sfStmt.executeQuery();
			while( sfRs.next() ) {
				
				String fAcc = sfRs.getString( 1 );
				double PofSFGivenF = sfRs.getDouble( 2 );
				
				tmpMap.put( fAcc, new Double( PofSFGivenF ) );
				
			}
			
			sfRs.close();
			sfRs = null;
			sfStmt.close();
			sfStmt = null;
	
			
		}
		
		sRs.close();
		sRs = null;
		sStmt.close();
		sStmt = null;


		
	}


	
	
	/**
	 * Sorts SGD annotations for the ORF into sets by aspect, excluding the listed evidence codes
	 * and terms containing "unknown". Opens and closes its own connection on every call.
	 */
	private void buildORFGO( String orf, Set CSet, Set PSet, Set FSet ) 
		throws Exception
	{
		String sgd_database = "sgd_static_200409";
		
		Connection conn = DBConnectionManager.getConnection( sgd_database );
		PreparedStatement stmt = conn.prepareStatement( "SELECT * FROM tblGOAnnotation WHERE featureName = ? AND Evidence_Code NOT IN ('ISS', 'IEA', 'ND', 'RCA', 'NR') AND GO_TERM NOT LIKE '%unknown%'" );
		ResultSet rs = null;

		HashMap hmap = new HashMap();
		hmap.put( "P", PSet );
		hmap.put( "C", CSet );
		hmap.put( "F", FSet );

		
		stmt.setString( 1, orf );
		
		rs = stmt.executeQuery();
		
		while( rs.next() ) {
	
			Set set = null;
			
			String aspect = rs.getString( "GO_Aspect" );
			// GOID is read as an int. Example: 8150 becomes "0008150" and then "GO:0008150" below.
			String go_acc = Integer.toString( rs.getInt( "GOID" ) );

			// A null GO_Aspect would throw NullPointerException here.
			if( aspect.equals( "P" ) ) {
				set = (Set) hmap.get( "P" );
			} else if( aspect.equals( "C" ) ) {
				set = (Set) hmap.get( "C" );
			} else if( aspect.equals( "F" ) ) {
				set = (Set) hmap.get( "F" );
			} else {
				// unknown aspect, skip it
				continue;
			}


			// the int conversion drops leading zeros, so pad the accession back to seven digits
			while( go_acc.length() < 7 ) {
				go_acc = "0" + go_acc;
			}

			
			go_acc = "GO:" + go_acc;
			
			
			GONode node = GOCache.getInstance().getGONode( go_acc );
			set.add( node );
		
		}

		rs.close();
		rs = null;
		stmt.close();
		stmt = null;
		conn.close();
		conn = null;

	
	}
	
	
}
