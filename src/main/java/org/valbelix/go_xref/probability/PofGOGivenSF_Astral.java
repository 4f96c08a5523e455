/*
 * Computes, for each GO term in the ASTRAL mapping, the fraction of each SCOP superfamily's PDB
 * entries that are annotated with that term or any descendant, and inserts rows into
 * PofGOGivenSF_Astral95. For every distinct accession except one excluded accession, it collects
 * the PDB IDs of the term and all its descendants into one set. It then walks every superfamily,
 * counts how many of its distinct PDB IDs fall in that set, and stores the count, the superfamily
 * size and their ratio. One connection carries all queries and is closed in the finally block.
 */
package org.valbelix.go_xref.probability;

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

public class PofGOGivenSF_Astral extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    throws java.lang.Exception {
        
        Connection conn = DBConnectionManager.getConnection("go_xref");
        try {
            PreparedStatement stmt = null;
            ResultSet rs = null;
        
            // Each distinct accession drives one full pass over all superfamilies; it is first
            // resolved to a GONode through GOCache.
            String sql = "SELECT DISTINCT goAcc FROM astral95_pdb_go_mapping";
            stmt = conn.prepareStatement(sql);
            rs = stmt.executeQuery();
            while(rs.next()) {
                GONode goNode = GOCache.getInstance().getGONode(rs.getString(1));
                if(goNode.getAccession().equals("GO:0003673")) { continue; }
            
                HashSet PDBS_WITH_THIS_GO = new HashSet();
                // The term plus all its descendants, so a PDB annotated only with a more specific
                // term still counts for the broader one. The set of PDB IDs removes duplicates
                // across terms.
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
            
                // Superfamily membership is read again for each GO term, so the number of queries
                // grows as terms times superfamilies.
                sql = "SELECT DISTINCT sfID FROM astral95_sf_pdb_mapping";
                PreparedStatement sfStmt = conn.prepareStatement(sql);
                ResultSet sfRs = sfStmt.executeQuery();
                while(sfRs.next()) {
                    int sfID = sfRs.getInt(1);
                
                    Set PDBS_FOR_SUPERFAMILY = new HashSet();
                    sql = "SELECT DISTINCT pdbID from astral95_sf_pdb_mapping WHERE sfID = ?";
                    PreparedStatement tstmt = conn.prepareStatement(sql);
                    tstmt.setInt(1, sfID);
                    ResultSet trs = tstmt.executeQuery();
                    while(trs.next()) {
                        PDBS_FOR_SUPERFAMILY.add(trs.getString(1));
                    }
                    trs.close(); trs = null;
                    tstmt.close(); tstmt = null;
                
                    Iterator sfIter = PDBS_FOR_SUPERFAMILY.iterator();
                    int Ngosf = 0;
                    while(sfIter.hasNext()) {
                        if(PDBS_WITH_THIS_GO.contains(sfIter.next())) {
                            Ngosf++;
                        }
                    }
                    // Pairs with no overlap get no row, so a later reader that finds no row must
                    // treat the count as 0.
                    if(Ngosf == 0) { continue; }
                
                    // Nsf is at least 1 here, because Ngosf > 0 needs at least one member.
                    // Example: 2 of a superfamily's 8 PDB IDs carry the term, giving 0.25.
                    double PofGOGivenSF = (double)Ngosf / (double)(PDBS_FOR_SUPERFAMILY.size());
                
                    sql = "INSERT INTO PofGOGivenSF_Astral95 (goAcc, sfID, Ngosf, Nsf, PofGOGivenSF) VALUES (?, ?, ?, ?, ?)";
                    PreparedStatement istmt = conn.prepareStatement(sql);
                    istmt.setString(1, goNode.getAccession());
                    istmt.setInt(2, sfID);
                    istmt.setInt(3, Ngosf);
                    istmt.setInt(4, PDBS_FOR_SUPERFAMILY.size());
                    istmt.setDouble(5, PofGOGivenSF);
                    istmt.executeUpdate();
                    istmt.close(); istmt = null;
                }
                sfRs.close(); sfRs = null;
                sfStmt.close(); sfStmt = null;
            }
            // The outer result set is read across both loops, so it is closed only at the end.
            rs.close(); rs = null;
            stmt.close(); stmt = null;
            System.out.println("Done.");
        
            return null;
        } finally {
            conn.close();
        }
    }
}
