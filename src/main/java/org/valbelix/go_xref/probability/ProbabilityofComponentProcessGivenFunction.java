/*
 * Computes, for every combination of a function, a process and a component term, how many gene
 * products carry the process and the component together, how many of those also carry the
 * function, and the ratio of the two, and inserts each nonzero result. execute first builds an
 * in-memory map from gene product id to the set of terms the product is annotated with, widened to
 * all ancestors and with the root nodes removed. It then loads every term of each of the three
 * types and walks the nested function, process and component loops. The three countGPs overloads
 * answer each count with a full scan of that map. The single connection is closed in the finally
 * block, and the action returns null instead of a forward.
 */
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

public class ProbabilityofComponentProcessGivenFunction extends Action {



    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)

            throws Exception {

        double TOTAL_GENE_PRODUCTS = 1284627;
        // The connection is looked up by the name "go_xref" and closed in the finally block, even
        // when a query throws.
        Connection conn = DBConnectionManager.getConnection("go_xref");
        try {

            PreparedStatement stmt = null;
            ResultSet rs = null;

            //  Build GP hash mapping IDs -> all GONodes valid for that gene product
            Map GP_MAP = new HashMap();
            // Returns one row per distinct (product, accession) pair. Associations must have
            // is_not = 0, products from species with ncbi_taxa_id 4932 are left out, and at least
            // one evidence row must carry a listed code. DISTINCT collapses the extra rows that
            // come from several qualifying evidence records.
            String sql = "SELECT DISTINCT a.gene_product_id, term.acc " +
                         "FROM mygo_200409.association AS a " +
                         "INNER JOIN mygo_200409.term AS term ON a.term_id = term.id " +
                         "INNER JOIN mygo_200409.evidence AS b ON a.id = b.association_id " +
                         "INNER JOIN mygo_200409.gene_product AS gp on gp.id = a.gene_product_id " +
                         "INNER JOIN mygo_200409.species AS sp ON gp.species_id = sp.id " +
                         "WHERE a.is_not = 0 AND sp.ncbi_taxa_id <> 4932 " +
                         "AND b.code IN ('TAS', 'IDA', 'IMP', 'IGI', 'IPI')";

            System.out.print("Executing global gene product search... ");

            stmt = conn.prepareStatement(sql);
            rs = stmt.executeQuery();

            System.out.println(" Done.");
            System.out.print("Building GP_HASH...  ");
            
            while (rs.next()) {

                int gpID = rs.getInt(1);
                String gAcc = rs.getString(2);
                // Each row builds a new set, and any set already stored for the product is merged
                // in below, so the map ends up holding the union over all of that product's rows.
                HashSet tmpSet = new HashSet();

                //  Add the node and its parents to the set for this gene product
                GONode gnode = GOCache.getInstance().getGONode(gAcc);
                tmpSet.add(gnode);
                // Adding every ancestor lets a product annotated to a narrow term also count
                // toward each broader term above it.
                tmpSet.addAll(GOUtils.getAllParents(gnode));

                //  Remove the root nodes
                tmpSet.remove(GOUtils.getRootNode());
                tmpSet.remove(GOUtils.getAspectRootNode(1));
                tmpSet.remove(GOUtils.getAspectRootNode(3));
                tmpSet.remove(GOUtils.getAspectRootNode(2));

                // Example: product 7 appears first with term A and later with term B. The second
                // row's set gains A's stored set and then replaces the map entry, leaving A, B and
                // their ancestors.
                if (GP_MAP.containsKey(new Integer(gpID)) == true) {

                    tmpSet.addAll((Set)GP_MAP.get(new Integer(gpID)));

                }

                GP_MAP.put(new Integer(gpID), tmpSet);

            }

            System.out.println("Done.");
            rs.close();
            rs = null;
            stmt.close();
            stmt = null;

            //  Load all the function
            System.out.print("Loading all function nodes... ");
            // Holds every term whose term_type is 'function', with no obsolescence filter, as
            // returned by the cache.
            Set fNodes = new HashSet();
            sql = "SELECT acc FROM mygo_200409.term WHERE term_type = 'function'";
            stmt = conn.prepareStatement(sql);
            rs = stmt.executeQuery();
            while (rs.next()) {

                String acc = rs.getString(1);
                GONode tNode = GOCache.getInstance().getGONode(acc);
                fNodes.add(tNode);

            }

            rs.close();
            rs = null;
            stmt.close();
            stmt = null;
            System.out.println(" Done.");

            //  Load all the process
            System.out.print("Loading all process nodes... ");
            Set pNodes = new HashSet();
            sql = "SELECT acc FROM mygo_200409.term WHERE term_type = 'process'";
            stmt = conn.prepareStatement(sql);
            rs = stmt.executeQuery();
            while (rs.next()) {

                String acc = rs.getString(1);
                GONode tNode = GOCache.getInstance().getGONode(acc);
                pNodes.add(tNode);

            }

            rs.close();
            rs = null;
            stmt.close();
            stmt = null;
            System.out.println(" Done.");

            //  Load all the components
            System.out.print("Loading all component nodes... ");
            Set cNodes = new HashSet();
            sql = "SELECT acc FROM mygo_200409.term WHERE term_type = 'component'";
            stmt = conn.prepareStatement(sql);
            rs = stmt.executeQuery();
            while (rs.next()) {

                String acc = rs.getString(1);
                GONode tNode = GOCache.getInstance().getGONode(acc);
                cNodes.add(tNode);

            }

            rs.close();
            rs = null;
            stmt.close();
            stmt = null;
            System.out.println("Done.");

            //  Iterate through the combos of F, P, L
            System.out.print("Iterating through all combos of F, P, L for DB insertion... ");

            Iterator fIter = fNodes.iterator();
            while (fIter.hasNext()) {

                GONode fNode = (GONode)fIter.next();

                // If no product carries the function, every triple that includes it counts zero,
                // so the process and component loops are skipped.
                if (countGPs(GP_MAP, fNode) == 0)
                    continue;

                Iterator pIter = pNodes.iterator();
                while (pIter.hasNext()) {

                    GONode pNode = (GONode)pIter.next();

                    // This prunes the component loop when no product carries both the function and
                    // the process.
                    if (countGPs(GP_MAP, fNode, pNode) == 0)
                        continue;

                    Iterator cIter = cNodes.iterator();
                    while (cIter.hasNext()) {

                        GONode cNode = (GONode)cIter.next();

                            // N_PCF also requires the function, so it can never exceed N_PC, and
                            // the ratio falls between 0 and 1 once both are nonzero.
                            int N_PC = countGPs(GP_MAP, pNode, cNode);
                            int N_PCF = countGPs(GP_MAP, pNode, cNode, fNode);
                            if (N_PC == 0 || N_PCF == 0)
                                continue;

                            // N_PC is nonzero here because of the check above. Example: 8 products
                            // carry P and C and 2 of them also carry F, giving 2 / 8 = 0.25.
                            double PofFGivenPC = (double)N_PCF / (double)N_PC;
                            sql = "INSERT INTO PofFGivenPL (nPL, nPLF, pFGivenPL) " +
                                  "VALUES (?, ?, ?)";

                            // A new statement is prepared and closed for each inserted row. The
                            // row holds only the two counts and the ratio.
                            stmt = conn.prepareStatement(sql);
                            stmt.setInt(1, N_PC);
                            stmt.setInt(2, N_PCF);
                            stmt.setDouble(3, PofFGivenPC);
                            stmt.executeUpdate();
                            stmt.close();
                            stmt = null;

                    }

                }

            }

            System.out.println("Done.");

            return null;
        } finally {
            conn.close();
        }

    }

    /**
     * Counts the map entries whose term set contains the node. It is a full pass over every gene
     * product on each call.
     */
    private int countGPs(Map map, GONode node) {

        int count = 0;

        Iterator iter = map.keySet().iterator();
        while (iter.hasNext()) {

            Integer gp = (Integer)iter.next();

            if (((Set)map.get(gp)).contains(node))
                count++;

        }

        return count;

    }

    /**
     * Counts the products whose set contains both nodes. The order of the two arguments does not
     * change the result.
     */
    private int countGPs(Map map, GONode node1, GONode node2) {

        int count = 0;

        Iterator iter = map.keySet().iterator();
        while (iter.hasNext()) {

            Integer gp = (Integer)iter.next();

            if (((Set)map.get(gp)).contains(node1))
                if (((Set)map.get(gp)).contains(node2))
                    count++;

        }

        return count;

    }

    /**
     * Counts the products whose set contains all three nodes. execute passes them in the order
     * process, component, function.
     */
    private int countGPs(Map map, GONode node1, GONode node2, GONode node3) {

        int count = 0;

        Iterator iter = map.keySet().iterator();
        while (iter.hasNext()) {

            Integer gp = (Integer)iter.next();

            if (((Set)map.get(gp)).contains(node1))
                if (((Set)map.get(gp)).contains(node2))
                    if (((Set)map.get(gp)).contains(node3))
                        count++;

        }

        return count;

    }

}
