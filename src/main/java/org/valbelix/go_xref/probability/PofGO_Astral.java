/*
 * Computes, for each GO term in the ASTRAL mapping, the fraction of PDB entries under that term's
 * aspect that are annotated with the term or any descendant, and inserts the result into
 * PofGO_Astral95. It first counts the PDB IDs under each aspect root through getPDBCount. Then,
 * for every distinct accession except one excluded accession, it builds the term's PDB set the
 * same way and divides its size by the count for its aspect. One connection serves every query,
 * including those inside getPDBCount, and is closed in the finally block.
 */
package org.valbelix.go_xref.probability;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Iterator;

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

public class PofGO_Astral extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    throws java.lang.Exception {
        
        Connection conn = DBConnectionManager.getConnection("go_xref");
        try {
            PreparedStatement stmt = null;
            ResultSet rs = null;
        
            String sql = "SELECT COUNT(DISTINCT pdbID) FROM astral95_pdb_go_mapping";
            stmt = conn.prepareStatement(sql);
            rs = stmt.executeQuery();
            // COUNT always yields one row, so next() is not checked.
            rs.next();
            int TOTAL_PDB_COUNT = rs.getInt(1);
            // Each aspect divisor is the count of distinct PDB IDs under that aspect's root term, taken
            // before the loop, so it does not depend on the row order of the DISTINCT query.
            int FUNCTION_PDB_COUNT = getPDBCount(conn, GOUtils.getAspectRootNode(3));
            int PROCESS_PDB_COUNT = getPDBCount(conn, GOUtils.getAspectRootNode(1));
            int COMPONENT_PDB_COUNT = getPDBCount(conn, GOUtils.getAspectRootNode(2));
            rs.close(); rs = null;
            stmt.close(); stmt = null;
        
            sql = "SELECT DISTINCT goAcc FROM astral95_pdb_go_mapping";
            stmt = conn.prepareStatement(sql);
            rs = stmt.executeQuery();
            while(rs.next()) {
                GONode goNode = GOCache.getInstance().getGONode(rs.getString(1));
                if(goNode.getAccession().equals("GO:0003673")) { continue; }
            
                // This is the same union getPDBCount builds, written inline so the set's size can
                // serve as both numerator and stored count.
                HashSet PDBS_WITH_THIS_GO = new HashSet();
                HashSet nodeSet = new HashSet();
                nodeSet.add(goNode);
                nodeSet.addAll(GOUtils.getAllChildren(goNode));
                Iterator iter = nodeSet.iterator();
                while(iter.hasNext()) {
                    GONode tNode = (GONode)iter.next();
                    sql = "SELECT pdbID FROM astral95_pdb_go_mapping WHERE goAcc = ?";
                    PreparedStatement tstmt = conn.prepareStatement(sql);
                    tstmt.setString(1, tNode.getAccession());
                    ResultSet trs = tstmt.executeQuery();
                    while(trs.next()) {
                        PDBS_WITH_THIS_GO.add(trs.getString(1));
                    }
                    trs.close(); trs = null;
                    tstmt.close(); tstmt = null;
                }
            
                // aspects: 1 = process, 2 = component, 3 = function
                if(goNode.equals(GOUtils.getAspectRootNode(1))) {
                    PROCESS_PDB_COUNT = PDBS_WITH_THIS_GO.size();
                }
                else if(goNode.equals(GOUtils.getAspectRootNode(2))) {
                    COMPONENT_PDB_COUNT = PDBS_WITH_THIS_GO.size();
                }
                else if(goNode.equals(GOUtils.getAspectRootNode(3))) {
                    FUNCTION_PDB_COUNT = PDBS_WITH_THIS_GO.size();
                }
            
                int DIVISOR = 0;
                if(goNode.getAspect() == 1) {
                    DIVISOR = PROCESS_PDB_COUNT;
                }
                else if(goNode.getAspect() == 2) {
                    DIVISOR = COMPONENT_PDB_COUNT;
                }
                else if(goNode.getAspect() == 3) {
                    DIVISOR =FUNCTION_PDB_COUNT;
                }
                else {
                    continue;
                }
            
                // Double divided by an int. Example: 30 PDB IDs under a function term, with 600
                // under the function root, give 0.05.
                double PofGO = (double)PDBS_WITH_THIS_GO.size() / DIVISOR;
                System.out.println(goNode.getName()+"\t"+PofGO);
            
                // The numerator is stored as Ngo and the divisor as Taspect beside the ratio, so
                // the probability can be recomputed from the row.
                sql = "INSERT INTO PofGO_Astral95 (goAcc, aspect, PofGO, Ngo, Taspect) VALUES (?, ?, ?, ?, ?)";
                PreparedStatement istmt = conn.prepareStatement(sql);
                istmt.setString(1, goNode.getAccession());
                istmt.setInt(2, goNode.getAspect());
                istmt.setDouble(3, PofGO);
                istmt.setInt(4, PDBS_WITH_THIS_GO.size());
                istmt.setInt(5, DIVISOR);
                istmt.executeUpdate();
                istmt.close(); istmt = null;
            }
        
            System.out.println("Done.");
            return null;
        } finally {
            conn.close();
        }
    }
    
    /**
     * The distinct PDB IDs annotated with the term or any of its descendants.
     */
    private int getPDBCount(Connection conn, GONode goNode) throws Exception {
        // The set is built with one query per node in the term plus its descendants; a PDB ID
        // matched by several of those terms is counted once.
        HashSet PDBS_WITH_THIS_GO = new HashSet();
        HashSet nodeSet = new HashSet();
        nodeSet.add(goNode);
        nodeSet.addAll(GOUtils.getAllChildren(goNode));
        Iterator iter = nodeSet.iterator();
        while(iter.hasNext()) {
            GONode tNode = (GONode)iter.next();
            PreparedStatement tstmt = conn.prepareStatement("SELECT pdbID FROM astral95_pdb_go_mapping WHERE goAcc = ?");
            tstmt.setString(1, tNode.getAccession());
            ResultSet trs = tstmt.executeQuery();
            while(trs.next()) {
                PDBS_WITH_THIS_GO.add(trs.getString(1));
            }
            trs.close(); trs = null;
            tstmt.close(); tstmt = null;
        }
        return PDBS_WITH_THIS_GO.size();
    }
}
