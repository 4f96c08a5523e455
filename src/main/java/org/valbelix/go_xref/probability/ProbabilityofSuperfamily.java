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
import org.valbelix.bio.scop.ScopDomain;
import org.valbelix.bio.scop.ScopNode;
import org.valbelix.bio.scop.ScopNodeFactory;
import org.valbelix.db.DBConnectionManager;

/**
 * Action that writes, for each SCOP superfamily, its count of distinct PDB ids and that count's
 * fraction of all distinct PDB ids across every superfamily.
 */
public class ProbabilityofSuperfamily extends Action {
	
	public ActionForward execute(ActionMapping mapping, 
															 ActionForm form,
															 HttpServletRequest request,
															 HttpServletResponse response)
	throws Exception {
		
		// Grab some objects for queries
		Connection conn = DBConnectionManager.getConnection("go_xref");
		try {
			PreparedStatement stmt = null;
			ResultSet rs = null;
			
			// Pull all the superfamilies we have and loop on them
			String sql = "SELECT DISTINCT sunid FROM scop.scopnode WHERE type = 'sf'";
			stmt = conn.prepareStatement(sql);
			rs = stmt.executeQuery();
			
			// Storage to keep track of the superfamilies and the pdb's they contain
			// HashMap<ScopNode, Integer(pdb count)>
			Set MASTER_PDB_SET = new HashSet();
			Map MASTER_SUPERFAMILY_MAP = new HashMap();
			
			while(rs.next()) {
				int sunid = rs.getInt(1);
				
				// Create the ScopNode for the sunid
				ScopNode superfamily = ScopNodeFactory.getInstance().getScopNode(sunid);
				
				// Grab the domains associated with the current superfamily
				// and then get their pdb id's
				Set domains = superfamily.getDomains();
				Set pdb_ids = new HashSet();
				Iterator domainIter = domains.iterator();
				while(domainIter.hasNext()) {
					ScopDomain domain = (ScopDomain)domainIter.next();
					String pdb_id = domain.getPdbid();
					pdb_ids.add(pdb_id);
					MASTER_PDB_SET.add(pdb_id);
				}
				
				// Get the count of pdb's in this superfamily
				int pdb_count = pdb_ids.size();
				
				// Add some info about the superfamily to the master map
				MASTER_SUPERFAMILY_MAP.put(superfamily, new Integer(pdb_count));
				
			}
			
			// Close our objects and free a little memory
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
			
			// Loop through our master superfamily map and write the information
			// to the database
			Iterator iter = MASTER_SUPERFAMILY_MAP.keySet().iterator();
			while(iter.hasNext()) {
				ScopNode superfamily = (ScopNode)iter.next();
				int pdb_count = ((Integer)MASTER_SUPERFAMILY_MAP.get(superfamily)).intValue();
				System.out.println(superfamily.getSunid()+" - "+pdb_count+" - "+((double)pdb_count / (double)MASTER_PDB_SET.size()));
				
				// Insert the superfamily into table PofSuperfamily
				sql = "INSERT INTO PofSuperfamily (sfID, PDBCount, FractionofTotal)"+
					" VALUES (?, ?, ?)";
				PreparedStatement pstmt = conn.prepareStatement(sql);
				pstmt.setInt(1, superfamily.getSunid());
				pstmt.setInt(2, pdb_count);
				// An empty superfamily stores 0 directly. This also avoids 0/0 when no superfamily has
				// any PDB id.
				if(pdb_count == 0)
					pstmt.setDouble(3, 0);
				else
					pstmt.setDouble(3, ((double)pdb_count / (double)MASTER_PDB_SET.size()));
				pstmt.executeUpdate();
				pstmt.close();
				pstmt = null;
			}
			
			// Display a little message
			System.out.println("Done.");
			
			// Return nothing
			return null;
		} finally {
			conn.close();
		}
		
	}
	
}
