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
 * Struts action that, for each gold-standard ORF and each of its predicted domains, scores every
 * candidate molecular function against every process-component pair of the ORF. It inserts one row
 * per surviving combination and always returns a null forward.
 */
public class ProbabilityofFunctionGOBackground extends Action {
	
	
    public ActionForward execute(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response)
		throws Exception {
			
			
			
			// Get our database connection
			Connection conn = DBConnectionManager.getConnection("go_xref");
			try {
				PreparedStatement stmt = null;
				ResultSet rs = null;
				
				String sql;
				
				
				// Get the ORF's that we want to run
				sql = "SELECT DISTINCT orfName FROM gold_standard_orfs";
				stmt = conn.prepareStatement( sql );
				rs = stmt.executeQuery();
				
				
				// Process each ORF
				while( rs.next() ) {
					
					
					// This will hold the ORF name
					String orfName = rs.getString(1);
					
					
					System.out.println("\nProcessing ORF: "+orfName );
					
					
					// These will hold the Process, Component and Function annotations for the ORF
					Set pSet = new HashSet();
					Set cSet = new HashSet();
					Set fSet = new HashSet();
					
					// Build the GO annotations for the current ORF
					buildORFGO(orfName, cSet, pSet, fSet);
					
					// Make sure we actually have processes and components to use.  If not, skip this ORF
					if( pSet.size() < 1 ) {
						System.out.println("Skipping, no processes found..." );
						continue;
					}
					if( cSet.size() < 1 ) {
						System.out.println("Skipping, no components found..." );
						continue;
					}
					
					
					// Select the DOMAIN ID's for the ORF
					sql = "SELECT DISTINCT DOMAIN FROM yeastSFpredictionMike WHERE ORF = ?";
					PreparedStatement dStmt = conn.prepareStatement( sql );
					dStmt.setString( 1, orfName );
					ResultSet dRs = dStmt.executeQuery();
					
					
					// Process each DOMAIN
					while( dRs.next() ) {
						
						
						// The current DOMAIN
						String domainName = dRs.getString(1);
						
						
						System.out.println( "\tParsing DOMAIN: "+domainName );
						
					
						// We need to get all of the superfamilies and all of their possible functions
						// that an ORF + Domain has.
						// Set 1) ORF + Domain -> Superfamiles + (Probability of Superfamily)
						// Set 2) Superfamilies -> Functions + P(SF|F)
						Map sf2func = new HashMap(); // SuperFamily ID -> Map of Functions
						Map sfProbs = new HashMap(); // SuperFamily ID -> P(Superfamily given decoys)
					
					
						// Build the Superfamily mappings and probabilities
						buildSFFuncProbs( orfName, domainName, sf2func, sfProbs );
						
					
						// Make sure we have some superfamilies
						if( sfProbs.size() < 1 ) {
							System.out.println("\t\t\tSkipping, no superfamiles found for domain." );
							continue;
						}
						
					
						// Build a set of functions for our current superfamilies
						boolean foundNoFunctions = true;
						Iterator tIter = sf2func.keySet().iterator();
						Set functions = new HashSet();
						while( tIter.hasNext() ) {
							Integer sf = (Integer)tIter.next();
						
							if( ( (Map)sf2func.get( sf ) ).size() < 1 )
								continue;
								
							foundNoFunctions = false;
							functions.addAll( ((Map)sf2func.get( sf )).keySet() );
						}
						tIter = null;
					
						// If we have no functions, skip this domain
						if( foundNoFunctions ) {
							System.out.println("\t\t\tSkipping, no functions found for domain." );
							continue;
						}
					
					
						// Loop through the 3 dimensions inserting results along the way
						Iterator funcIter = functions.iterator();
						while( funcIter.hasNext() ) {
						
							// This is the current function
							GONode funcNode = GOCache.getInstance().getGONode( (String)funcIter.next() );
						
							// Get the chance of this function occuring for the current data set
							double pOfF = getPofF(funcNode);
							
							// Skip the function if it has no parents besides the GO root
							// and the molecular function (aspect 3) root
							Set fParents = GOUtils.getAllParents( funcNode );
							fParents.remove( GOUtils.getRootNode() );
							fParents.remove( GOUtils.getAspectRootNode( 3 ) );
							if( fParents.size() == 0 ) {
								continue;
							}
							
					
							// Loop through all the process for the current ORF
							Iterator pIter = pSet.iterator();
							while( pIter.hasNext() ) {
						
								// This is the current process
								GONode pNode = (GONode)pIter.next();
						
						
								// Loop through all the components for the current ORF
								Iterator cIter = cSet.iterator();
								while( cIter.hasNext() ) {
							
									// This is the current component
									GONode cNode = (GONode)cIter.next();
									
									
									// Get the probability of a GO process component
									double PofLP = getPofLP( cNode, pNode );
									
									
									// If the probability of the process component is zero,
									// skip this term.  This avoids divide-by-zero errors.
									if( PofLP == 0 ) {
										continue;
									}
									
									
									// Get the probability of the gene process component given the function
									double PofLPGivenF = getPofLPGivenF( cNode, pNode, funcNode );
									
									
									// If the PofLPGivenF is 0, skip entering the function
									if( PofLPGivenF == 0 ) {
										continue;
									}
							
							
									// Calculate the P(F|LP)
									double GO_PROBABILITY = (pOfF * PofLPGivenF ) / PofLP;
								
									// Get the P(F|PL)
									double GO_BACKGROUND = getPofFGivenPL( cNode, pNode, funcNode );
									
									
									// Build the background probability
									double SUPERFAMILY_SUM = 0.0;
									double SUPERFAMILY_BACKGROUND = 0.0;
									Iterator sfIter = sfProbs.keySet().iterator();
									
									 
									
									while( sfIter.hasNext() ) {
										
										
										// Get the current superfamily
										Integer sfID = (Integer)sfIter.next();
										
										
										// Get P(Superfamily)
										double POfSF = getPofSF( sfID.intValue() );
										
										
										// Get P(Function|Superfamily)
										double PofFGivenSF = getPofFGivenSF( sfID.intValue(), funcNode );
										
										
										// If P(Superfamily) is zero or there is no P(Superfamily|Decoys), ignore the superfamily
										if( POfSF == 0 || sfProbs.get( sfID ) == null )
											continue;
											
										
										// Get P(Superfamily|Decoys)
										double POfSFGivenDecoys = ((Double)sfProbs.get( sfID )).doubleValue();	
									
									
										// Get the P(Superfamily|Function) from the Superfamily to function map
										Map tMap = (Map)sf2func.get( sfID );
										
										// If the current function has no superfamily/function mappings, continue
										if( tMap.get( funcNode.getAccession() ) == null )
											continue;
											
										double POfSFGivenF = ((Double)tMap.get( funcNode.getAccession() )).doubleValue();
										
																		
										// Calculate P(Superfamily|Decoys) * (P(Superfamily|Function) / P(Superfamily))
										SUPERFAMILY_SUM += ( POfSFGivenDecoys * POfSFGivenF ) / POfSF;
									
										// Calculate P(Superfamily|Decoys) * (P(Function|Superfamily) / P(Superfamily))
										SUPERFAMILY_BACKGROUND += ( POfSFGivenDecoys * PofFGivenSF ) / POfSF;
									}
									
									// Get the final total
									double TOTAL_PROBABILITY = GO_PROBABILITY * SUPERFAMILY_SUM;
									
									
									// INSERT THE PROBABILITY INTO THE DATABASE FOR THIS ORF + DOMAIN
									System.out.println("\t\t\tINSERTING:" );
									System.out.println("\t\t\t  ORF: "+orfName );
									System.out.println("\t\t\t  Domain: "+domainName );
									System.out.println("\t\t\t  Function: "+funcNode.getName() );
									System.out.println("\t\t\t  Process: "+pNode.getName() );
									System.out.println("\t\t\t  Component: "+cNode.getName() );
									System.out.println("\t\t\t  GO Background: "+GO_BACKGROUND );
									System.out.println("\t\t\t  SF Background: "+SUPERFAMILY_BACKGROUND );
									System.out.println("\t\t\t  TOTAL: "+TOTAL_PROBABILITY );
									
									
									sql = "INSERT INTO ProbabilityFunctionPredictions_with_background_NoYeast_NoGeneral (orfName, domainName, fAcc, cAcc, pAcc, GOBackground, SFBackground, PofF, fName) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
									// Nothing here checks for an existing row, so running the action
									// again inserts the same combinations again.
									PreparedStatement insertStmt = conn.prepareStatement( sql );
									insertStmt.setString( 1, orfName );
									insertStmt.setString( 2, domainName );
									insertStmt.setString( 3, funcNode.getAccession() );
									insertStmt.setString( 4, cNode.getAccession() );
									insertStmt.setString( 5, pNode.getAccession() );
									insertStmt.setDouble( 6, GO_BACKGROUND );
									insertStmt.setDouble( 7, SUPERFAMILY_BACKGROUND );
									insertStmt.setDouble( 8, TOTAL_PROBABILITY);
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
			}
	}
	
	
	
	
	
	
	/** Get the P(Superfamily)
	*/
	private double getPofSF(
	int sfID
	)
	throws Exception {
	
	
		// Returns FractionOfTotal for the superfamily, or 0 when there is no row. execute treats 0
		// as a reason to skip the superfamily.
		Connection conn = DBConnectionManager.getConnection("go_xref");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String SQL;
		
		SQL = "SELECT FractionOfTotal FROM pofsuperfamily WHERE sfID = ?";
		stmt = conn.prepareStatement( SQL );
		stmt.setInt(1, sfID);
		rs = stmt.executeQuery();
		if( rs.next() ) {
			double retDub = rs.getDouble(1);
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
			conn.close();
			conn = null;
			return retDub;
		}
		
		rs.close();
		rs = null;
		stmt.close();
		stmt = null;
		conn.close();
		conn = null;
		return 0.0;
	}
	
	
	
	
	
	
	
	/** Get the PofFGivenPL
	*/
	private double getPofFGivenPL(
	GONode cNode,
	GONode pNode,
	GONode fNode
	)
	throws Exception {
	
	
		// Returns 0 when the process, component and function triple has no row.
		Connection conn = DBConnectionManager.getConnection("go_xref");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String SQL;
		
		SQL = "SELECT pFGivenPL FROM PofFGivenPL_noyeast WHERE pAcc = ? AND cAcc = ? AND fAcc = ?";
		stmt = conn.prepareStatement( SQL );
		stmt.setString(1, pNode.getAccession() );
		stmt.setString(2, cNode.getAccession() );
		stmt.setString(3, fNode.getAccession() );
		rs = stmt.executeQuery();
		if( rs.next() ) {
			double retDub = rs.getDouble(1);
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
			conn.close();
			conn = null;
			return retDub;
		}
		
		rs.close();
		rs = null;
		stmt.close();
		stmt = null;
		conn.close();
		conn = null;
		return 0.0;
	}
	
	
	
	
	
	

	/** Get the P(Function|Superfamily)
	*/
	private double getPofFGivenSF(
	int sfID,
	GONode fNode
	)
	throws Exception {
	
	
		// Returns 0 when the superfamily has no row for this function. That 0 only removes the
		// term from SUPERFAMILY_BACKGROUND.
		Connection conn = DBConnectionManager.getConnection("go_xref");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String SQL;
		
		SQL = "SELECT PofFunctionGivenSF FROM poffunctiongivensuperfamily WHERE sfID = ? AND fAcc = ?";
		stmt = conn.prepareStatement( SQL );
		stmt.setInt( 1, sfID );
		stmt.setString( 2, fNode.getAccession() );
		rs = stmt.executeQuery();
		if( rs.next() ) {
			double retDub = rs.getDouble(1);
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
			conn.close();
			conn = null;
			return retDub;
		}
		
		rs.close();
		rs = null;
		stmt.close();
		stmt = null;
		conn.close();
		conn = null;
		return 0.0;
	}
	
	
	
	
	
	
	
	
	
	/** Get the probability of a process-component pair, given a function.
	*/
	private double getPofLPGivenF(
	GONode cNode,
	GONode pNode,
	GONode fNode
	)
	throws Exception {
	
	
		// Returns 0 when there is no row. execute then skips the combination without inserting it.
		Connection conn = DBConnectionManager.getConnection("go_xref");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String SQL;
		
		SQL = "SELECT fractionOfTotal FROM processcomponent_givenfunction_200409_noyeast WHERE pAcc = ? AND cAcc = ? AND fAcc = ?";
		stmt = conn.prepareStatement( SQL );
		stmt.setString(1, pNode.getAccession() );
		stmt.setString(2, cNode.getAccession() );
		stmt.setString(3, fNode.getAccession() );
		rs = stmt.executeQuery();
		if( rs.next() ) {
			double retDub = rs.getDouble(1);
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
			conn.close();
			conn = null;
			return retDub;
		}
		
		rs.close();
		rs = null;
		stmt.close();
		stmt = null;
		conn.close();
		conn = null;
		return 0.0;
	}
	
	
	
	
	
	
	
	
	
	// get the probability of the process-component pair occuring
	private double getPofLP (
	GONode cNode,
	GONode pNode
	)
	throws Exception {
		
		// Returns 0 for a pair with no row. execute skips such pairs because this value is a
		// divisor.
		Connection conn = DBConnectionManager.getConnection("go_xref");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String SQL;
		
		SQL = "SELECT fractionOfTotal FROM process_component_probabilities_200409_noyeast WHERE pAcc = ? AND cAcc = ?";
		stmt = conn.prepareStatement( SQL );
		stmt.setString(1, pNode.getAccession() );
		stmt.setString(2, cNode.getAccession());
		rs = stmt.executeQuery();
		if( rs.next() ) {
			double retDub = rs.getDouble(1);
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
			conn.close();
			conn = null;
			return retDub;
		}
		
		rs.close();
		rs = null;
		stmt.close();
		stmt = null;
		conn.close();
		conn = null;
		return 0.0;
	}
	
	
	
	
	
	
	
	/**
	 * Reads the fraction that ProbabilityofFunctionGenerator writes. Returns 0 for a function with
	 * no row.
	 */
	private double getPofF(
	GONode funcNode
	)
	throws Exception {
	
	
		Connection conn = DBConnectionManager.getConnection("go_xref");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String SQL;
		
		SQL = "SELECT fractionOfTotal FROM goprobabilities_200409_noyeast WHERE goAcc = ?";
		stmt = conn.prepareStatement( SQL );
		stmt.setString(1, funcNode.getAccession() );
		rs = stmt.executeQuery();
		if( rs.next() ) {
			double retDub = rs.getDouble(1);
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
			conn.close();
			conn = null;
			return retDub;
		}
		
		rs.close();
		rs = null;
		stmt.close();
		stmt = null;
		conn.close();
		conn = null;
		return 0.0;
		
	}
	
	
	
	
	
	
	/**
	 * Fills probs with superfamily ID -> PROB and funcs with superfamily ID -> (function accession
	 * -> P(SF|F)). Every key in probs also gets a map in funcs, and execute relies on this. A
	 * repeated superfamily ID replaces its earlier entries.
	 */
	private void buildSFFuncProbs(
	String orfName,
	String domainName,
	Map funcs,
	Map probs
	)
	throws Exception {
		
		Connection conn = DBConnectionManager.getConnection("go_xref");
		String sql;
		
		// Select the superfamilies and probabilities
		sql = "SELECT SUPERFAMILY_ID, PROB FROM yeastSFpredictionMike WHERE ORF = ? AND DOMAIN = ?";
		PreparedStatement sStmt = conn.prepareStatement( sql );
		sStmt.setString( 1, orfName );
		sStmt.setString( 2, domainName );
		
		ResultSet sRs = sStmt.executeQuery();
		while( sRs.next() ) {
			
			// Get the current superfamily ID
			int sfID = sRs.getInt(1);
			
			// Get its probability
			double prob = sRs.getDouble(2);
			
			// Store the probability
			probs.put( new Integer(sfID), new Double(prob) );
			
			// Get the superfamily to function probabilties
			Map tmpMap = new HashMap(); // Function ID -> P(SF|Function)
			funcs.put( new Integer(sfID), tmpMap );
			
			sql = "SELECT goAcc, POfSFGivenF FROM allfunctionsforsuperfamilies WHERE sfID = ?";
			PreparedStatement sfStmt = conn.prepareStatement( sql );
			sfStmt.setInt( 1, sfID );
			ResultSet sfRs = sfStmt.executeQuery();
			while( sfRs.next() ) {
				
				
				// Get the function ID
				String fAcc = sfRs.getString(1);
				
				// Get P(SF|F)
				double PofSFGivenF = sfRs.getDouble(2);
				
				// Store the probs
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
		conn.close();
		conn = null;
	}
	
	
	
	
	/**
	 * Reads annotations from a separate database and sorts them into the three sets by aspect
	 * letter. Rows with any other aspect are ignored. The sets are only added to, never cleared.
	 */
	private void buildORFGO(
	String orf,
	Set CSet,
	Set PSet,
	Set FSet
	)
	throws Exception {
		String sgd_database = "sgd_static_200409";
		
		Connection conn = DBConnectionManager.getConnection( sgd_database );
		PreparedStatement stmt;
		stmt = conn.prepareStatement( "SELECT * FROM tblGOAnnotation WHERE featureName = ? AND Evidence_Code NOT IN ('ISS', 'IEA', 'ND', 'RCA', 'NR') AND GO_TERM NOT LIKE '%unknown%'" );
		ResultSet rs = null;
		HashMap hmap = new HashMap();
		hmap.put( "P", PSet );
		hmap.put( "C", CSet );
		hmap.put( "F", FSet );
		
		stmt.setString( 1, orf );
		rs = stmt.executeQuery();
		while( rs.next() ) {
			
			
			// Holds the set if we can find it
			Set set = null;
			String aspect = rs.getString("GO_Aspect");
			// GOID is read as an integer, so leading zeros are lost. The padding below restores
			// them: 8150 becomes GO:0008150.
			String go_acc = Integer.toString( rs.getInt("GOID") );
			
			if( aspect.equals( "P" ) ) {
				set = (Set)hmap.get("P");
			}
			else if( aspect.equals( "C" ) ) {
				set = (Set)hmap.get("C");
			}
			else if( aspect.equals("F") ) {
				set = (Set)hmap.get("F");
			}
			else {
				continue;
			}
			
			// Build a 7-digit GO ID
			while( go_acc.length() < 7 ) {
				go_acc = "0"+go_acc;
			}
			go_acc = "GO:"+go_acc;

			
			// Get the corresponding GONode for the accession
			GONode node = GOCache.getInstance().getGONode( go_acc );
			
			// Add the GO annotation to the set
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
