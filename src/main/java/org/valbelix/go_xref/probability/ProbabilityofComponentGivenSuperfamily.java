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
import org.valbelix.bio.scop.ScopDomain;
import org.valbelix.bio.scop.ScopNode;
import org.valbelix.bio.scop.ScopNodeFactory;
import org.valbelix.db.DBConnectionManager;

/**
 * 
 * Returns probability of a component given a superfamily
 * from a list of pdbs in SCOP
 */
public class ProbabilityofComponentGivenSuperfamily extends Action
{
	/**
	 * For every SCOP superfamily, counts its distinct PDB entries. For each GO component, with
	 * ancestors, it counts how many of those PDBs carry it, then writes P(comp | SF) and its ratio
	 * to P(comp).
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
			
			
			String sql = "SELECT DISTINCT sunid FROM scop.scopnode WHERE type = 'sf'";
			stmt = conn.prepareStatement( sql );
			rs = stmt.executeQuery();

			
			while( rs.next() ) {
				
				int sunid = rs.getInt( 1 );
				ScopNode superfamily = ScopNodeFactory.getInstance().getScopNode( sunid );
			
				// get all the domains in the superfamily
				Set domains = superfamily.getDomains();
				// A set, so a PDB with several domains in the superfamily counts once.
				Set pdb_ids = new HashSet();
				Iterator domainIter = domains.iterator();
				while( domainIter.hasNext() ) {
					
					ScopDomain domain = (ScopDomain) domainIter.next();
					String pdb_id = domain.getPdbid();
					pdb_ids.add( pdb_id );
				
				}
				
				// Held as a double so the divisions below are floating point. Example: 3 of 12 PDBs
				// gives 0.25.
				double PDB_COUNT = pdb_ids.size();
				
				
				//-- Get all the GO COMPONENTs for each of the PDBs in the superfamily
				
				// gocomponent to count hashmap
				Map GO_MAP = new HashMap();
				
				// iterate over all of the pdb_ids
				Iterator pdb_iter = pdb_ids.iterator();
				while( pdb_iter.hasNext() ) {
				
					String pdb_id = (String) pdb_iter.next();
					
					// retrieve all of the GO component nodes associated with this pdb
					Set GO_NODES = new HashSet();
					sql = "SELECT a.goAcc FROM scop.pdb2go_20041028 AS a INNER JOIN mygo_200409.term AS b ON a.goAcc = b.acc WHERE a.pdbID = ? AND b.term_type = 'component'";
					PreparedStatement pStmt = conn.prepareStatement( sql );
					pStmt.setString( 1, pdb_id );
					
					ResultSet pRs = pStmt.executeQuery();
					while( pRs.next() ) {
						
						String goAcc = pRs.getString( 1 );
						// convert to GO node
						GONode goNode = GOCache.getInstance().getGONode( goAcc );
						// this might retrieve null since all go_annotations from SCOP might not exist in the current GO vocabulary
						if( goNode == null ) {
							continue;
						}
						
						GO_NODES.add( goNode );

						// include all of the parents
						Set allParents = GOUtils.getAllParents( goNode );
						GO_NODES.addAll( allParents );
						
						// remove the GO root node
						GO_NODES.remove( GOUtils.getRootNode() );
						
						// remove the component aspect root node
						GO_NODES.remove( GOUtils.getAspectRootNode( 2 ) );
						
					}
					pRs.close();
					pRs = null;
					pStmt.close();
					pStmt = null;
					
					//-- Now iterate over the goNodes
					//-- Put them in the GO_MAP, with counts
					
					Iterator GOIter = GO_NODES.iterator();
					while( GOIter.hasNext() ) {
						
						GONode node = (GONode) GOIter.next();
						// Each PDB adds at most 1, so nodeCount never exceeds PDB_COUNT. A superfamily
						// with no PDBs leaves GO_MAP empty and never divides.
						Integer nodeCount = new Integer( 0 );
						
						if( GO_MAP.containsKey( node ) ) {
							nodeCount = (Integer) GO_MAP.get( node );
						} 
						GO_MAP.remove( node );
						GO_MAP.put( node, new Integer( nodeCount.intValue() + 1 ) );
						
						
					}
						
				
				
				}

				// loop through all of the nodes
				Iterator GOMapIterator = GO_MAP.keySet().iterator();
				while( GOMapIterator.hasNext() ) {
					
					GONode node = (GONode) GOMapIterator.next();
					double nodeCount = ((Integer)GO_MAP.get( node )).doubleValue();
					// get P(node)
					
					sql = "SELECT fractionOfTotal FROM goprobabilities_200409 WHERE goAcc = ?";
					PreparedStatement gStmt = conn.prepareStatement( sql );
					gStmt.setString( 1, node.getAccession() );
					ResultSet gRs = gStmt.executeQuery();
					// A component with no row in goprobabilities_200409 gets neither output nor an
					// insert.
					if( gRs.next() ) {
						
						double pOfComp = gRs.getDouble( 1 );

						
						System.out.println( "Superfamily: " + superfamily.getDescription() + " (" + superfamily.getSunid() + ")" );
						System.out.println( "GO Comp : " + node.getName() + " (" + node.getAccession() + ")" );
						System.out.println( "\tTotal PDBs in superfamily: " + PDB_COUNT );
						System.out.println( "\tTotal PDBs in superfamily with this comp: " + nodeCount );
						System.out.println( "\t\tP(comp) = " + pOfComp );
						System.out.println( "\t\tP(comp|SF) = " + nodeCount / PDB_COUNT );
						System.out.println( "\t\tP(comp|SF) / P(comp) = " + nodeCount / PDB_COUNT / pOfComp + "\n" );
						
						
						sql = "INSERT INTO PofComponentGivenSuperfamily (sfID, cAcc, PofComponent, pOfComponentGivenSF, PofComponentGivenSFOVERPofComponent) VALUES (?, ?, ?, ?, ?)";
						PreparedStatement iStmt = conn.prepareStatement( sql );
						iStmt.setInt( 1, superfamily.getSunid() );
						iStmt.setString( 2, node.getAccession() );
						iStmt.setDouble( 3, pOfComp);
						iStmt.setDouble( 4, nodeCount / PDB_COUNT );
						// Example: 0.25 / 0.05 gives 5.0, meaning the component is five times more
						// frequent in the superfamily than overall. A pOfComp of 0 yields Infinity,
						// not an exception.
						iStmt.setDouble( 5, nodeCount / PDB_COUNT / pOfComp );
						
						iStmt.executeUpdate();
						iStmt.close();
						iStmt = null;
						
					}
					
					gRs.close();
					gRs = null;
					gStmt.close();
					gStmt = null;
					
				}
				
				
			}
			rs.close();
			stmt.close();
			
			
			System.out.println( "Done." );
			
			return null;
		} finally {
			conn.close();
		}
	}
	
}
