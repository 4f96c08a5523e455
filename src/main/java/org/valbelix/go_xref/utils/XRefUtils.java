package org.valbelix.go_xref.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.valbelix.bio.go.GONode;
import org.valbelix.bio.go.GOUtils;
import org.valbelix.db.DBConnectionManager;

/**
 * Counting helpers over the cross-reference table. The queries treat an aspect's root accession as
 * matching any term of that aspect; a row's cnt is the gene count for its proc/func/comp triple.
 */
public class XRefUtils
{


	/**
	 * Every query in this class reads this table, so changing the name retargets all counts.
	 */
	public static final String XREF_TABLE = "xref_200409_noyeast_onlyconfident";
	public static final String XREF_DB = "go_xref";



	/**
	 * Returns the number of proteins in the table for the given
	 * proc, func and comp. If any of the parameters are null then
	 * the behavior is undefined.
	 * 
	 * @param p - The process
	 * @param f - The function
	 * @param c - The component
	 * @return - The number of proteins annotated with all three of these terms. This could
	 * be zero if there are none.
	 * @throws Exception
	 */
	public static int geneCount( GONode p, GONode f, GONode c ) throws Exception {
		

		// Stays 0 when no row matches, so a missing triple reads as zero genes, not as an error.
		int count = 0;

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			conn = DBConnectionManager.getConnection( XREF_DB );

			String sqlStr = "SELECT cnt FROM " + XREF_TABLE + " WHERE proc = ? AND func = ? AND comp = ?";
			
			stmt = conn.prepareStatement( sqlStr );
			stmt.setString( 1, p.getAccession() );
			stmt.setString( 2, f.getAccession() );
			stmt.setString( 3, c.getAccession() );

			rs = stmt.executeQuery();

			// If several rows match, only the first one's cnt is used.
			if( rs.next() )
				count = rs.getInt( 1 );

			// Each resource is closed and set to null here so the finally block skips it. On an
			// exception, the finally block closes whatever was opened.
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
			conn.close();
			conn = null;
		}
		finally {
			// Close errors are swallowed, so an exception from the try block is the one that
			// propagates.
			if( rs != null ) { try { rs.close(); } catch( SQLException e ) { } rs = null; }
			if( stmt != null ) { try { stmt.close(); } catch( SQLException e ) { } stmt = null; }
			if( conn != null ) { try { conn.close(); } catch( SQLException e ) { } conn = null; }
		}

		
		return count;

	}
	
	


	/**
	 * Retrieves the number of genes that are annotated to both n1 and n2.
	 * @param n1 - One node in the pair
	 * @param n2 - The other node in the pair
	 * @return - The count of all genes that are associated with n1 and n2
	 * @throws Exception
	 */
	public static int geneCount( GONode n1, GONode n2 ) throws Exception {
		
		int count = 0;

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		// the aspects cannot be the same
		if( n1.getAspect() == n2.getAspect() )
			throw new IllegalArgumentException( "The two nodes must be different aspects." );
		
		// determine the relations (aspect 1 = process, 2 = component, 3 = function)
		String term1 = null;
		String term2 = null;
		String unknown = null;
		
		if( n1.getAspect() == 1 )
			term1 = "proc";
		else if( n1.getAspect() == 2 )
			term1 = "comp";
		else if( n1.getAspect() == 3 )
			term1 = "func";
		else
			throw new IllegalArgumentException( "Got invalid aspect for n1" );

		if( n2.getAspect() == 1 )
			term2 = "proc";
		else if( n2.getAspect() == 2 )
			term2 = "comp";
		else if( n2.getAspect() == 3 )
			term2 = "func";
		else
			throw new IllegalArgumentException( "Got invalid aspect for n2" );
		
		// The aspects differ and each is 1-3, so exactly one of these six pairs matches. The
		// unknown term is therefore never null below.
		if( term1.equals( "proc" ) && term2.equals( "func" ) )
			unknown = "comp";
		else if( term1.equals( "func" ) && term2.equals( "proc" ) )
			unknown = "comp";

		else if( term1.equals( "proc" ) && term2.equals( "comp" ) )
			unknown = "func";
		else if( term1.equals( "comp" ) && term2.equals( "proc" ) )
			unknown = "func";

		else if( term1.equals( "func" ) && term2.equals( "comp" ) )
			unknown = "proc";
		else if( term1.equals( "comp" ) && term2.equals( "func" ) )
			unknown = "proc";
		
		// now, get the root of the undetermined aspect
		String unknownAcc = null;
		
		// The remaining aspect is pinned to its root, so the count covers n1 and n2 whatever that
		// aspect is.
		if( unknown.equals( "comp" ) )
			unknownAcc = GOUtils.getAspectRootNode( 2 ).getAccession();
		if( unknown.equals( "func" ) )
			unknownAcc = GOUtils.getAspectRootNode( 3 ).getAccession();
		if( unknown.equals( "proc" ) )
			unknownAcc = GOUtils.getAspectRootNode( 1 ).getAccession();
		
		try {
			conn = DBConnectionManager.getConnection( XREF_DB );

			// term1, term2 and unknown are always one of proc, func or comp, taken from the fixed
			// strings above.
			String sqlStr = "SELECT cnt FROM " + XREF_TABLE + " WHERE " + term1 + " = ? AND " + 
					term2 + " = ?";
			
			sqlStr += " AND " + unknown + " = '" + unknownAcc + "'";
			
			stmt = conn.prepareStatement( sqlStr );
			// The bind order must follow the SQL: n1's column first, then n2's.
			stmt.setString( 1, n1.getAccession() );
			stmt.setString( 2, n2.getAccession() );

			rs = stmt.executeQuery();

			if( rs.next() )
				count = rs.getInt( 1 );

			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
			conn.close();
			conn = null;
		}
		finally {
			if( rs != null ) { try { rs.close(); } catch( SQLException e ) { } rs = null; }
			if( stmt != null ) { try { stmt.close(); } catch( SQLException e ) { } stmt = null; }
			if( conn != null ) { try { conn.close(); } catch( SQLException e ) { } conn = null; }
		}


		return count;
		
	}




	/**
	 * Retrieves the number of genes that are annotated to node n1, regardless of the other aspects
	 * @param n1 - The node to search for.
	 * @return - The number of genes for n1, or 0 if n1 has aspect 0
	 * @throws Exception
	 */
	public static int geneCount( GONode n1 ) throws Exception {
		
		int count = 0;

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		// determine the relation for n1 (aspect 1 = process, 2 = component, 3 = function)
		String term1 = null;
		
		// Aspect 0 returns 0 before any connection is opened. Any value outside 0-3 throws.
		if( n1.getAspect() == 1 )
			term1 = "proc";
		else if( n1.getAspect() == 2 )
			term1 = "comp";
		else if( n1.getAspect() == 3 )
			term1 = "func";
		else if( n1.getAspect() == 0 ) {
				return 0;
		}
		else {
			throw new Exception( "Got invalid aspect (" + n1.getAspect() + ") for " + n1.getAccession() );
		}

		try {
			conn = DBConnectionManager.getConnection( XREF_DB );

			String sqlStr = "SELECT cnt FROM " + XREF_TABLE + " WHERE " + term1 + " = ?";
			
			// now is the tricky part, since only one type of term is allowed, but we have no
			// 'and' relation, we have to add in -all- the other relations and set them equal to
			// the roots
			if( !term1.equals( "proc" ) )
				sqlStr += " AND proc = '" + GOUtils.getAspectRootNode( 1 ).getAccession() + "'";
			if( !term1.equals( "func" ) )
				sqlStr += " AND func = '" + GOUtils.getAspectRootNode( 3 ).getAccession() + "'";
			if( !term1.equals( "comp" ) )
				sqlStr += " AND comp = '" + GOUtils.getAspectRootNode( 2 ).getAccession() + "'";
			
			// There is one parameter; the other two aspects are appended as root literals. For a
			// function node the query is "... WHERE func = ? AND proc = '<process root>' AND comp
			// = '<component root>'".
			stmt = conn.prepareStatement( sqlStr );
			stmt.setString( 1, n1.getAccession() );

			rs = stmt.executeQuery();

			if( rs.next() )
				count = rs.getInt( 1 );

			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
			conn.close();
			conn = null;
		}
		finally {
			if( rs != null ) { try { rs.close(); } catch( SQLException e ) { } rs = null; }
			if( stmt != null ) { try { stmt.close(); } catch( SQLException e ) { } stmt = null; }
			if( conn != null ) { try { conn.close(); } catch( SQLException e ) { } conn = null; }
		}


		return count;
		
	}




	/**
	 * A convenient way to return the number of genes in the entire set
	 * @return The gene count 
	 * @throws Exception
	 */
	public static int geneCount() throws Exception {

		// All three roots select the row for every gene. The arguments go in proc (1), func (3),
		// comp (2) order to match the three-argument signature.
		return geneCount( GOUtils.getAspectRootNode( 1 ),
				GOUtils.getAspectRootNode( 3 ),
				GOUtils.getAspectRootNode( 2 ) );
		
	}


}
