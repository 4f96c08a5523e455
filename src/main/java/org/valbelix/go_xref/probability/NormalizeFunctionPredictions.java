/*
 * Normalizes three probability columns of one predictions table so that, within each group of rows
 * sharing orfName, domainName, pAcc and cAcc, each column's normalized values sum to one. The
 * outer query lists the distinct groups. For each group it sums PofF, SFBackground and
 * GOBackground in turn. When a sum is nonzero, it sets the matching normalized column to the raw
 * value divided by that sum. The connection is closed in the finally block and the action returns
 * a null forward.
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
import org.valbelix.db.DBConnectionManager;

public class NormalizeFunctionPredictions extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    throws java.lang.Exception {
        
        Connection conn = DBConnectionManager.getConnection("go_xref");
        try {
            PreparedStatement stmt = null;
            ResultSet rs = null;

            // The table name is concatenated into every statement, so every query and update in
            // this action works on the same table.
            String TABLE = "ProbabilityFunctionPredictions_with_background_NoYeast_NoGeneral";
        
            String sql = "SELECT DISTINCT orfName, domainName, pAcc, cAcc FROM "+TABLE;
            stmt = conn.prepareStatement(sql);
            rs = stmt.executeQuery();
            while(rs.next()) {
                String orfName = rs.getString(1);
                String domainName = rs.getString(2);
                String pAcc = rs.getString(3);
                String cAcc = rs.getString(4);
            
                sql = "SELECT SUM(PofF) FROM "+TABLE+" WHERE orfName = ? AND domainName = ? AND pAcc = ? AND cAcc = ?";
                PreparedStatement pStmt = conn.prepareStatement(sql);
                pStmt.setString(1, orfName);
                pStmt.setString(2, domainName);
                pStmt.setString(3, pAcc);
                pStmt.setString(4, cAcc);
                // SUM without GROUP BY returns exactly one row, which is NULL when no row matches,
                // and JDBC getDouble reads NULL as 0. A group with no values therefore falls into
                // the zero-sum case rather than the empty-result case.
                ResultSet pRs = pStmt.executeQuery();
                // An empty result skips the whole rest of the group. A zero sum leaves only this column
                // un-normalized; the later columns are still normalized.
                if(!pRs.next()) { pRs.close(); pStmt.close(); continue; }
                double SUM = pRs.getDouble(1);
                pRs.close(); pRs = null;
                pStmt.close(); pStmt = null;
            
                if(SUM != 0) {
                    // The sum goes into the SQL text through Java's double-to-string conversion,
                    // while the group keys stay bound parameters. Example: PofF values 0.2 and 0.3
                    // give SUM 0.5, so the rows become 0.4 and 0.6.
                    sql = "UPDATE "+TABLE+" SET PofFNormalized = PofF/"+SUM+" WHERE orfName = ? AND domainName = ? AND pAcc = ? AND cAcc = ?";
                    pStmt = conn.prepareStatement(sql);
                    pStmt.setString(1, orfName);
                    pStmt.setString(2, domainName);
                    pStmt.setString(3, pAcc);
                    pStmt.setString(4, cAcc);
                    pStmt.executeUpdate();
                    pStmt.close(); pStmt = null;
                }
            
                // The columns are handled in a fixed order: PofF, SFBackground, then GOBackground. A
                // zero sum at an earlier step does not stop the later ones for this group.
                sql = "SELECT SUM(SFBackground) FROM "+TABLE+" WHERE orfName = ? AND domainName = ? AND pAcc = ? AND cAcc = ?";
                pStmt = conn.prepareStatement(sql);
                pStmt.setString(1, orfName);
                pStmt.setString(2, domainName);
                pStmt.setString(3, pAcc);
                pStmt.setString(4, cAcc);
                pRs = pStmt.executeQuery();
                if(!pRs.next()) { pRs.close(); pStmt.close(); continue; }
                SUM = pRs.getDouble(1);
                pRs.close(); pRs = null;
                pStmt.close(); pStmt = null;
            
                if(SUM != 0) {
                    sql = "UPDATE "+TABLE+" SET SFBackground_Normalized = SFBackground/"+SUM+" WHERE orfName = ? AND domainName = ? AND pAcc = ? AND cAcc = ?";
                    pStmt = conn.prepareStatement(sql);
                    pStmt.setString(1, orfName);
                    pStmt.setString(2, domainName);
                    pStmt.setString(3, pAcc);
                    pStmt.setString(4, cAcc);
                    pStmt.executeUpdate();
                    pStmt.close(); pStmt = null;
                }
            
                sql = "SELECT SUM(GOBackground) FROM "+TABLE+" WHERE orfName = ? AND domainName = ? AND pAcc = ? AND cAcc = ?";
                pStmt = conn.prepareStatement(sql);
                pStmt.setString(1, orfName);
                pStmt.setString(2, domainName);
                pStmt.setString(3, pAcc);
                pStmt.setString(4, cAcc);
                pRs = pStmt.executeQuery();
                if(!pRs.next()) { pRs.close(); pStmt.close(); continue; }
                SUM = pRs.getDouble(1);
                // GOBackground is the last column, so a zero sum here only skips this one update;
                // the group's earlier columns have already been written.
                if(SUM == 0) { pRs.close(); pStmt.close(); continue; }
                pRs.close(); pRs = null;
                pStmt.close(); pStmt = null;
            
                sql = "UPDATE "+TABLE+" SET GOBackground_Normalized = GOBackground/"+SUM+" WHERE orfName = ? AND domainName = ? AND pAcc = ? AND cAcc = ?";
                pStmt = conn.prepareStatement(sql);
                pStmt.setString(1, orfName);
                pStmt.setString(2, domainName);
                pStmt.setString(3, pAcc);
                pStmt.setString(4, cAcc);
                pStmt.executeUpdate();
                pStmt.close(); pStmt = null;
            }
            // The outer statement is closed only after the loop, because its result set is read
            // while the nested statements run on the same connection.
            rs.close();
            stmt.close();
        
            return null;
        } finally {
            conn.close();
        }
    }
}
