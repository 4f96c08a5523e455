/*
 * Builds, for every SCOP superfamily, a tally of molecular-function GO terms and writes one row
 * per superfamily and term to the AllFunctionsForSuperfamilies table. The outer query lists
 * superfamily IDs, and each ID is resolved through ScopNodeFactory to its domains. Each domain's
 * PDB ID is then looked up in the pdb2go table, restricted to the function aspect. Every returned
 * accession is widened to itself plus all its ancestors, minus the global root and the function
 * root, and each resulting term's count in a per-superfamily map goes up by one. After all domains
 * are scanned, the map is written out as inserts and the Struts action returns a null forward.
 */
package org.valbelix.go_xref.probability;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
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

public class AllFunctionsForSuperfamilies extends Action {

    /**
     * One connection carries the outer superfamily query and every nested query and insert. It is
     * closed in the finally block, whether the method returns normally or throws.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    throws java.lang.Exception {
        
        Connection conn = DBConnectionManager.getConnection("go_xref");
        try {
            PreparedStatement stmt = null;
            ResultSet rs = null;
            
            // get all the super-families
            String sql = "SELECT DISTINCT sunid FROM scop.scopNode WHERE type = 'sf'";
            stmt = conn.prepareStatement(sql);
            rs = stmt.executeQuery();
            while(rs.next()) {
                int sunid = rs.getInt(1);
                
                ScopNode superfamily = ScopNodeFactory.getInstance().getScopNode(sunid);
                Set domains = superfamily.getDomains();
                
                // The term-to-count map is rebuilt empty for each superfamily, so counts never
                // carry over from one superfamily to the next.
                Map goTerms = new HashMap();
                Iterator dIter = domains.iterator();
                while(dIter.hasNext()) {
                    ScopDomain domain = (ScopDomain)dIter.next();
                    String pdbID = domain.getPdbid();
                    sql = "SELECT goAcc FROM scop.pdb2go_20041028 WHERE pdbID = ? AND goAspect = ?";
                    PreparedStatement gStmt = conn.prepareStatement(sql);
                    gStmt.setString(1, pdbID);
                    // 3 is the molecular function aspect
                    gStmt.setInt(2, 3);
                    ResultSet gRs = gStmt.executeQuery();
                    while(gRs.next()) {
                        String go_acc = gRs.getString(1);
                        
                        GONode fNode = GOCache.getInstance().getGONode(go_acc);
                        // An accession the cache can't resolve is not counted.
                        if(fNode == null) continue;
                        // A term is counted once per annotation row, since the ancestors form a
                        // set. It is counted again for each further annotation that reaches it: a
                        // domain annotated with two function terms that share parent P adds 2 to P
                        // and 1 to each of the two terms.
                        Set parents = GOUtils.getAllParents(fNode);
                        parents.add(fNode);
                        parents.remove(GOUtils.getRootNode());
                        parents.remove(GOUtils.getAspectRootNode(3));
                        Iterator pIter = parents.iterator();
                        while(pIter.hasNext()) {
                            GONode pNode = (GONode)pIter.next();
                            
                            // Read, increment, store: a term not yet in the map starts at 0 and
                            // becomes 1.
                            Integer pCount = new Integer(0);
                            if(goTerms.containsKey(pNode)) {
                                pCount = (Integer)goTerms.get(pNode);
                            }
                            pCount = new Integer(pCount.intValue()+1);
                            goTerms.remove(pNode);
                            goTerms.put(pNode,pCount);
                        }
                    }
                    gRs.close(); gRs = null;
                    gStmt.close(); gStmt = null;
                }
                
                /*
                 * Commit to database
                 *
                 */
                Iterator gIter = goTerms.keySet().iterator();
                // A superfamily with no domains or no resolvable function annotations leaves the
                // map empty and inserts nothing. Insert order follows HashMap iteration, not any
                // ranking.
                while(gIter.hasNext()) {
                    GONode fNode = (GONode)gIter.next();
                    int count = ((Integer)goTerms.get(fNode)).intValue();
                    
                    sql = "INSERT INTO AllFunctionsForSuperfamilies (sfID, goAcc, count) VALUES (?, ?, ?)";
                    PreparedStatement iStmt = conn.prepareStatement(sql);
                    iStmt.setInt(1, sunid);
                    iStmt.setString(2, fNode.getAccession());
                    iStmt.setInt(3, count);
                    iStmt.executeUpdate();
                    System.out.println("Added SF: "+sunid+ " ("+count+") --> "+fNode.getName());
                    iStmt.close(); iStmt = null;
                }
            }
            rs.close();
            stmt.close();
            System.out.println("Done.");
            
            return null;
        } finally {
            conn.close();
        }
    }
}
