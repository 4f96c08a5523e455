/*
 * Computes a smoothed probability of each GO term given each SCOP superfamily and inserts one row
 * per term and superfamily pair into PofGOGivenSF_Pseudocounts_Astral95. For every distinct
 * accession except one excluded accession, it loops over all superfamilies. For each pair it
 * fetches the observed overlap count from PofGOGivenSF_Astral95, the superfamily prior from
 * pofsf_astral95 and the superfamily size from the ASTRAL mapping, then blends them with a
 * pseudocount weight. Those tables must already be filled, so PofGOGivenSF_Astral has to run
 * first. Each lookup helper opens and closes its own connection, separate from the one the loop
 * uses.
 */
package org.valbelix.go_xref.probability;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.valbelix.bio.go.GOCache;
import org.valbelix.bio.go.GONode;
import org.valbelix.db.DBConnectionManager;

public class PofGOGivenSF_Pseudocounts_Astral extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    throws java.lang.Exception {
        
        Connection conn = DBConnectionManager.getConnection("go_xref");
        try {
            PreparedStatement stmt = null;
            ResultSet rs = null;
        
            String sql = "SELECT DISTINCT goAcc FROM astral95_pdb_go_mapping";
            stmt = conn.prepareStatement(sql);
            rs = stmt.executeQuery();
            while(rs.next()) {
                GONode goNode = GOCache.getInstance().getGONode(rs.getString(1));
                if(goNode.getAccession().equals("GO:0003673")) { continue; }
            
                int Ngo = getNgo(goNode);
            
                /*
                 * Get all the super-families
                 *
                 */
                sql = "SELECT DISTINCT sfID FROM astral95_sf_pdb_mapping";
                PreparedStatement sfStmt = conn.prepareStatement(sql);
                ResultSet sfRs = sfStmt.executeQuery();
                while(sfRs.next()) {
                    int sfID = sfRs.getInt(1);
                
                    // A pair that PofGOGivenSF_Astral skipped for zero overlap has no row, so
                    // Ngosf reads 0 and the result is the prior mass A·Psf over Nsf + A.
                    int Ngosf = getNgosf(goNode,sfID);
                    double Psf = getPSF(sfID);
                    int Nsf = getNsf(sfID);
                
                    double A = 4.0;
                
                    // (Ngosf + A·Psf)/(Nsf + A), with A = 4, divided by the superfamily size Nsf. The
                    // denominator is at least 4 when Nsf ≥ 0. For example, Ngosf 0, Psf 0.01 and Nsf 96
                    // give 0.04/100 = 0.0004. With Ngosf 0 and Nsf 0 the result equals Psf.
                    double PofGOGivenSF = (Ngosf+A*Psf)/(Nsf+A);
                
                    // Unlike PofGOGivenSF_Astral, every term and superfamily pair is inserted,
                    // including pairs with no observed overlap.
                    sql = "INSERT INTO PofGOGivenSF_Pseudocounts_Astral95 (goAcc, sfID, Ngosf, Nsf, PofGOGivenSF) VALUES (?, ?, ?, ?, ?)";
                    PreparedStatement istmt = conn.prepareStatement(sql);
                    istmt.setString(1, goNode.getAccession());
                    istmt.setInt(2, sfID);
                    istmt.setInt(3, Ngosf);
                    istmt.setInt(4, 0);
                    istmt.setDouble(5, PofGOGivenSF);
                    istmt.executeUpdate();
                    istmt.close(); istmt = null;
                }
                sfRs.close(); sfRs = null;
                sfStmt.close(); sfStmt = null;
            }
            rs.close(); rs = null;
            stmt.close(); stmt = null;
            System.out.println("Done.");
        
            return null;
        } finally {
            conn.close();
        }
    }
    
    /**
     * Reads the term's stored Ngo from pofgo_astral95 and returns 0 when the term has no row. Each
     * return path closes the result set, statement and connection it opened.
     */
    private int getNgo(GONode node) throws Exception {
        
        Connection conn = DBConnectionManager.getConnection("go_xref");
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        String sql = "SELECT Ngo FROM pofgo_astral95 WHERE goAcc = ?";
        stmt = conn.prepareStatement(sql);
        stmt.setString(1, node.getAccession());
        rs = stmt.executeQuery();
        if(!(rs.next())) { rs.close(); rs = null; stmt.close(); stmt = null; conn.close(); conn = null; return 0; }
        int retInt = rs.getInt(1);
        rs.close(); rs = null;
        stmt.close(); stmt = null;
        conn.close(); conn = null;
        return retInt;
    }
    
    /**
     * Reads the observed overlap count for the pair from PofGOGivenSF_Astral95 and returns 0 when
     * no row exists, which is how zero-overlap pairs show up.
     */
    private int getNgosf(GONode node, int sfID) throws Exception {
        
        Connection conn = DBConnectionManager.getConnection("go_xref");
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        String sql = "SELECT Ngosf FROM PofGOGivenSF_Astral95 WHERE goAcc = ? AND sfID = ?";
        stmt = conn.prepareStatement(sql);
        stmt.setString(1, node.getAccession());
        stmt.setInt(2, sfID);
        rs = stmt.executeQuery();
        if(!(rs.next())) { rs.close(); rs = null; stmt.close(); stmt = null; conn.close(); conn = null; return 0; }
        int retInt = rs.getInt(1);
        rs.close(); rs = null;
        stmt.close(); stmt = null;
        conn.close(); conn = null;
        return retInt;
    }
    
    /**
     * The distinct PDB IDs of the superfamily; 0 for an unknown one.
     */
    private int getNsf(int sfID) throws Exception {
        
        Connection conn = DBConnectionManager.getConnection("go_xref");
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        String sql = "SELECT COUNT(DISTINCT pdbID) FROM astral95_sf_pdb_mapping WHERE sfID = ?";
        stmt = conn.prepareStatement(sql);
        stmt.setInt(1, sfID);
        rs = stmt.executeQuery();
        // COUNT always returns one row, so next() is called without a check.
        rs.next();
        int retInt = rs.getInt(1);
        rs.close(); rs = null;
        stmt.close(); stmt = null;
        conn.close(); conn = null;
        return retInt;
    }
    
    /**
     * Returns the superfamily's PofSF from pofsf_astral95, or 0.0 when it has no row. With Psf 0
     * and Ngosf 0, the smoothed probability comes out as 0.
     */
    private double getPSF(int sfID) throws Exception {
        
        Connection conn = DBConnectionManager.getConnection("go_xref");
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        String sql = "SELECT PofSF FROM pofsf_astral95 WHERE sfID = ?";
        stmt = conn.prepareStatement(sql);
        stmt.setInt(1, sfID);
        rs = stmt.executeQuery();
        if(!(rs.next())) { rs.close(); rs = null; stmt.close(); stmt = null; conn.close(); conn = null; return 0.0; }
        double retDub = rs.getDouble(1);
        rs.close(); rs = null;
        stmt.close(); stmt = null;
        conn.close(); conn = null;
        return retDub;
    }
}
