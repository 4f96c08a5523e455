/*
 * For each usable function term, records how many gene products fall under that function together
 * with each pairing of a component and a process, and what fraction of the function's products
 * that count is. The first phase runs one query per component, process and function term to fill
 * MASTER_GENE_PRODUCTS with the ids of products annotated directly to each term. For each
 * function, the ids under the function and all its descendants form the denominator. Per-product
 * queries then collect the components and processes those products carry, along with all their
 * ancestors. For every component and process pair, the code counts the products found under the
 * descendants of each of the three terms and inserts the nonzero counts. MASTER_CHILDREN_SET
 * caches descendant sets across all functions, and the single connection is closed in the finally
 * block.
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

public class ProbabilityofComponentProcessGivenFunctionNoYeast extends Action {



    public ActionForward execute(ActionMapping mapping,
	 ActionForm form,
	 HttpServletRequest request,
	 HttpServletResponse response)

    throws Exception {

        // Maps a node to the set GOUtils.getAllChildren returns for it, with the node itself
        // added. It is filled on first use and reused across all function iterations, so each
        // node's descendants are looked up only once.
        Map MASTER_CHILDREN_SET = new HashMap();
        // Maps a term node to the product ids, as strings, annotated directly to that term.
        // Ancestors are not propagated here; coverage of descendants comes later through
        // MASTER_CHILDREN_SET.
        Map MASTER_GENE_PRODUCTS = new HashMap();

        Connection conn = DBConnectionManager.getConnection("go_xref");
        try {
            PreparedStatement stmt = null;
            ResultSet rs = null;

            // Takes only non-obsolete component terms whose name does not contain "unknown" and is
            // not the aspect's top name. Terms left out here get no entry in MASTER_GENE_PRODUCTS.
            String sql = "SELECT DISTINCT acc FROM mygo_200409.term WHERE term_type = 'component' " +
                         "AND is_obsolete = 0 AND name NOT LIKE '%unknown%' AND name <> 'cellular_component'";
            stmt = conn.prepareStatement(sql);
            rs = stmt.executeQuery();
            Set componentAccs = new HashSet();
            //  For each component, load all the gene products for that node
            while (rs.next()) {

                // The column read here is the accession, not the term name.
                String name = rs.getString(1);
                componentAccs.add(name);

                Set gene_product_set = new HashSet();
                GONode cNode = GOCache.getInstance().getGONode(name);
                // The query has no DISTINCT, so the same product can come back once per qualifying
                // evidence row. The HashSet collapses these repeats.
                sql = "SELECT a.gene_product_id " +
                                         "FROM mygo_200409.association AS a " +
                                         "INNER JOIN mygo_200409.evidence AS b ON a.id = b.association_id " +
                                         "INNER JOIN mygo_200409.gene_product AS gp on gp.id = a.gene_product_id " +
                                         "INNER JOIN mygo_200409.species AS sp ON gp.species_id = sp.id " +
                                         "WHERE a.term_id = ? AND a.is_not = 0 AND sp.ncbi_taxa_id <> 4932 " +
                                         "AND b.code IN ('TAS', 'IDA', 'IMP', 'IGI', 'IPI')";

                PreparedStatement gpStmt = conn.prepareStatement(sql);
                // The association table is keyed by the numeric term id, so the accession is
                // turned into a node through the cache and its id is bound here.
                gpStmt.setInt(1, cNode.getId());
                ResultSet gpRs = gpStmt.executeQuery();
                while (gpRs.next()) {

                    // Ids are kept as strings so they can be compared with the strings gathered
                    // for functions and processes and pasted into the later per-product SQL.
                    String gpID = gpRs.getString(1);
                    gene_product_set.add(gpID);

                }

                gpRs.close();
                gpRs = null;
                gpStmt.close();
                gpStmt = null;

                // The node object is the key, so later lookups must use nodes that compare equal
                // to the ones the cache returns here.
                MASTER_GENE_PRODUCTS.put(cNode, gene_product_set);

            }

            rs.close();
            rs = null;
            stmt.close();
            stmt = null;
            //  For all the processes, load all the gene products
            sql = "SELECT DISTINCT acc FROM mygo_200409.term WHERE term_type = 'process' " +
                          "AND is_obsolete = 0 AND name NOT LIKE '%unknown%' AND name <> 'biological_process'";
            stmt = conn.prepareStatement(sql);
            rs = stmt.executeQuery();
            Set processAccs = new HashSet();

            while (rs.next()) {

                String name = rs.getString(1);
                processAccs.add(name);

                Set gene_product_set = new HashSet();
                GONode pNode = GOCache.getInstance().getGONode(name);
                sql = "SELECT a.gene_product_id " +
                                         "FROM mygo_200409.association AS a " +
                                         "INNER JOIN mygo_200409.evidence AS b ON a.id = b.association_id " +
                                         "INNER JOIN mygo_200409.gene_product AS gp on gp.id = a.gene_product_id " +
                                         "INNER JOIN mygo_200409.species AS sp ON gp.species_id = sp.id " +
                                         "WHERE a.term_id = ? AND a.is_not = 0 AND sp.ncbi_taxa_id <> 4932 " +
                                         "AND b.code IN ('TAS', 'IDA', 'IMP', 'IGI', 'IPI')";

                PreparedStatement gpStmt = conn.prepareStatement(sql);
                gpStmt.setInt(1, pNode.getId());
                ResultSet gpRs = gpStmt.executeQuery();
                while (gpRs.next()) {

                    String gpID = gpRs.getString(1);
                    gene_product_set.add(gpID);

                }

                gpRs.close();
                gpRs = null;
                gpStmt.close();
                gpStmt = null;

                // Process and component nodes share this one map with function nodes.
                MASTER_GENE_PRODUCTS.put(pNode, gene_product_set);

            }

            rs.close();
            rs = null;
            stmt.close();
            stmt = null;

            //  For all the functions, load all the gene products
            sql = "SELECT DISTINCT acc FROM mygo_200409.term WHERE term_type = 'function' " +
                          "AND is_obsolete = 0 AND name NOT LIKE '%unknown%' AND name <> 'molecular_function'";
            stmt = conn.prepareStatement(sql);
            rs = stmt.executeQuery();
            Set functionAccs = new HashSet();

            while (rs.next()) {

                String name = rs.getString(1);
                functionAccs.add(name);

                Set gene_product_set = new HashSet();
                GONode fNode = GOCache.getInstance().getGONode(name);
                sql = "SELECT a.gene_product_id " +
                                         "FROM mygo_200409.association AS a " +
                                         "INNER JOIN mygo_200409.evidence AS b ON a.id = b.association_id " +
                                         "INNER JOIN mygo_200409.gene_product AS gp on gp.id = a.gene_product_id " +
                                         "INNER JOIN mygo_200409.species AS sp ON gp.species_id = sp.id " +
                                         "WHERE a.term_id = ? AND a.is_not = 0 AND sp.ncbi_taxa_id <> 4932 " +
                                         "AND b.code IN ('TAS', 'IDA', 'IMP', 'IGI', 'IPI')";

                PreparedStatement gpStmt = conn.prepareStatement(sql);
                gpStmt.setInt(1, fNode.getId());
                ResultSet gpRs = gpStmt.executeQuery();
                while (gpRs.next()) {

                    String gpID = gpRs.getString(1);
                    gene_product_set.add(gpID);

                }

                gpRs.close();
                gpRs = null;
                gpStmt.close();
                gpStmt = null;

                MASTER_GENE_PRODUCTS.put(fNode, gene_product_set);

            }

            rs.close();
            rs = null;
            stmt.close();
            stmt = null;

            //  For each function, find all the components and processes paired with that function
            Iterator functionIter = functionAccs.iterator();
            while (functionIter.hasNext()) {

                //  Load the nodes
                String funcName = (String)functionIter.next();
                GONode funcNode = GOCache.getInstance().getGONode(funcName);

                System.out.println("Parsing function: " + funcNode.getName() + "(" + funcNode.getAccession() + ")");

                Set funcNodeSet = null;
                // Reuses the descendant set if an earlier function, component or process already
                // computed it for this node.
                if (MASTER_CHILDREN_SET.containsKey(funcNode) == false) {

                    // Including the descendants means that products annotated to narrower function
                    // terms count toward this function.
                    funcNodeSet = GOUtils.getAllChildren(funcNode);
                    funcNodeSet.add(funcNode);
                    MASTER_CHILDREN_SET.put(funcNode, funcNodeSet);

                } else {

                    funcNodeSet = (Set)MASTER_CHILDREN_SET.get(funcNode);

                }
                Set gpsByFunc = new HashSet();
                Iterator funcNodeIter = funcNodeSet.iterator();
                while (funcNodeIter.hasNext()) {

                    // Descendants filtered out by the term queries above, such as obsolete ones,
                    // have no entry and are skipped.
                    Set tmpSet = (Set)MASTER_GENE_PRODUCTS.get((GONode)funcNodeIter.next());
                    if (tmpSet == null)
                        continue;

                    gpsByFunc.addAll(tmpSet);

                }

                System.out.println("\tTotal gene products for function: " + gpsByFunc.size());
                // The denominator covers only this function's distinct products. Functions with
                // none are skipped by the check below, so the later division never divides by
                // zero.
                double TOTAL_GENE_PRODUCTS = (double)gpsByFunc.size();
                if (gpsByFunc.size() < 1)
                    continue;

                Set compsForFunc = new HashSet();
                Iterator gpsByFuncIter = gpsByFunc.iterator();
                while (gpsByFuncIter.hasNext()) {

                    String gpID = (String)gpsByFuncIter.next();
                    // Runs one query per product, with the product id written straight into the
                    // SQL text. It returns that product's component accessions under the same
                    // association, species and evidence filters, also leaving out terms named
                    // 'top'.
                    sql = "SELECT term.acc FROM mygo_200409.term AS term " +
                          "INNER JOIN mygo_200409.association AS ass ON term.id = ass.term_id " +
                          "INNER JOIN mygo_200409.evidence AS evi ON ass.id = evi.association_id " +
                          "INNER JOIN mygo_200409.gene_product AS gp on gp.id = ass.gene_product_id " +
                          "INNER JOIN mygo_200409.species AS sp ON gp.species_id = sp.id " +
                          "WHERE term.term_type = 'component' AND ass.is_not = 0 AND sp.ncbi_taxa_id <> 4932 " +
                          "AND term.is_obsolete = 0 AND term.name <> 'cellular_component' AND term.name <> 'top' " +
                          "AND ass.gene_product_id = " +
                          gpID +
                          " " +
                          "AND evi.code IN ('TAS', 'IDA', 'IMP', 'IGI', 'IPI')";

                    PreparedStatement tmpStmt = conn.prepareStatement(sql);
                    ResultSet tmpRs = tmpStmt.executeQuery();
                    while (tmpRs.next()) {

                        String tmpAcc = tmpRs.getString(1);
                         // The term and all its ancestors are added, then the overall root and the
                         // aspect root for argument 2 are removed. Broader components therefore
                         // also become candidates for pairing.
                         compsForFunc.add(GOCache.getInstance().getGONode(tmpAcc));
                         compsForFunc.addAll(GOUtils.getAllParents(GOCache.getInstance().getGONode(tmpAcc)));
                         compsForFunc.remove(GOUtils.getRootNode());
                         compsForFunc.remove(GOUtils.getAspectRootNode(2));


                    }

                    tmpRs.close();
                    tmpRs = null;
                    tmpStmt.close();
                    tmpStmt = null;

                }
                Set procsForFunc = new HashSet();
                gpsByFuncIter = gpsByFunc.iterator();
                while (gpsByFuncIter.hasNext()) {

                    String gpID = (String)gpsByFuncIter.next();
                    sql = "SELECT term.acc FROM mygo_200409.term AS term " +
                          "INNER JOIN mygo_200409.association AS ass ON term.id = ass.term_id " +
                          "INNER JOIN mygo_200409.evidence AS evi ON ass.id = evi.association_id " +
                          "INNER JOIN mygo_200409.gene_product AS gp on gp.id = ass.gene_product_id " +
                          "INNER JOIN mygo_200409.species AS sp ON gp.species_id = sp.id " +
                          "WHERE term.term_type = 'process' AND ass.is_not = 0 AND sp.ncbi_taxa_id <> 4932 " +
                          "AND term.is_obsolete = 0 AND term.name <> 'biological_process' AND term.name <> 'top' " +
                          "AND ass.gene_product_id = " +
                          gpID +
                          " " +
                          "AND evi.code IN ('TAS', 'IDA', 'IMP', 'IGI', 'IPI')";

                    PreparedStatement tmpStmt = conn.prepareStatement(sql);
                    ResultSet tmpRs = tmpStmt.executeQuery();
                    while (tmpRs.next()) {

                        String tmpAcc = tmpRs.getString(1);
                         // Follows the same steps as for components, except that the aspect root
                         // removed is the one for argument 1.
                         procsForFunc.add(GOCache.getInstance().getGONode(tmpAcc));
                         procsForFunc.addAll(GOUtils.getAllParents(GOCache.getInstance().getGONode(tmpAcc)));
                         procsForFunc.remove(GOUtils.getRootNode());
                         procsForFunc.remove(GOUtils.getAspectRootNode(1));


                    }

                    tmpRs.close();
                    tmpRs = null;
                    tmpStmt.close();
                    tmpStmt = null;

                }
                //  For each component paired with this function, get the gene products
                Iterator cIter = compsForFunc.iterator();
                // Every candidate component is paired with every candidate process, and each pair
                // gets its own count.
                while (cIter.hasNext()) {

                    GONode compNode = (GONode)cIter.next();
                    Set compNodeSet = null;
                    if (MASTER_CHILDREN_SET.containsKey(compNode) == false) {

                        compNodeSet = GOUtils.getAllChildren(compNode);
                        compNodeSet.add(compNode);
                        MASTER_CHILDREN_SET.put(compNode, compNodeSet);

                    } else {

                        compNodeSet = (Set)MASTER_CHILDREN_SET.get(compNode);

                    }

                    Iterator pIter = procsForFunc.iterator();
                    while (pIter.hasNext()) {

                        GONode procNode = (GONode)pIter.next();
                        Set procNodeSet = null;
                        if (MASTER_CHILDREN_SET.containsKey(procNode) == false) {

                            procNodeSet = GOUtils.getAllChildren(procNode);
                            procNodeSet.add(procNode);
                            MASTER_CHILDREN_SET.put(procNode, procNodeSet);

                        } else {

                            procNodeSet = (Set)MASTER_CHILDREN_SET.get(procNode);

                        }

                        //  For each gene product for this component, check to see if it's for the function and process
                        Set geneProducts = new HashSet();
                        // Collecting into a set means a product annotated to several descendants
                        // of the component or process is counted once.
                        Iterator compNodeIterator = compNodeSet.iterator();
                        while (compNodeIterator.hasNext()) {

                            //  Get the gene products annotated to this component node
                            GONode cNode = (GONode)compNodeIterator.next();
                            Set gene_product_set = (Set)MASTER_GENE_PRODUCTS.get(cNode);
                            if (gene_product_set == null)
                                continue;

                            //  For each gene product for this component, see if it has the function and process too
                            Iterator gpIterator = gene_product_set.iterator();
                            while (gpIterator.hasNext()) {

                                //  Is this gene product for this function?
                                String gpID = (String)gpIterator.next();
                                // Products that do not fall under the function or any of its
                                // descendants are ignored.
                                if (gpsByFunc.contains(gpID) == false)
                                    continue;

                                // A product counts for the process if any node in the process's
                                // descendant set lists it directly.
                                Iterator procNodeIterator = procNodeSet.iterator();
                                while (procNodeIterator.hasNext()) {

                                    //  Get the gene products annotated to this process node
                                    GONode pNode = (GONode)procNodeIterator.next();
                                    Set tmpSet = (Set)MASTER_GENE_PRODUCTS.get(pNode);
                                    if (tmpSet == null)
                                        continue;

                                    //  If we've got a match, let's count it
                                    if (tmpSet.contains(gpID))
                                        geneProducts.add(gpID);

                                }

                            }

                        }

                        //  Now that we've compiled a list of gene products for this component
                        //  that are also for this function and process, register it in the DB
                        double gpCount = (double)geneProducts.size();
                        // Only pairs with at least one product are written. Example: a function
                        // with 40 products and 6 of them under both the component and the process
                        // gives a count of 6 and a fraction of 6 / 40 = 0.15.
                        if (gpCount > 0) {

                            // The values are concatenated into the statement text, with the
                            // accessions in single quotes. gpCount is a double, so it appears with
                            // a decimal part, for example 6.0.
                            sql = "INSERT INTO processcomponent_givenfunction_200409_noyeast " +
                                  "(fAcc, pAcc, cAcc, geneProductCount, fractionOfTotal) " +
                                  "VALUES (" +
                                  "'" +
                                  funcNode.getAccession() +
                                  "', " +
                                  "'" +
                                  procNode.getAccession() +
                                  "', " +
                                  "'" +
                                  compNode.getAccession() +
                                  "', " +
                                  gpCount +
                                  ", " +
                                  gpCount / TOTAL_GENE_PRODUCTS +
                                  ")";

                            PreparedStatement iStmt = conn.prepareStatement(sql);
                            iStmt.executeUpdate();
                            iStmt.close();
                            iStmt = null;

                            // This console output repeats the inserted row so the run can be
                            // followed.
                            System.out.println("Component: " + compNode.getName() + "(" + compNode.getAccession() + ")");

                            System.out.println("Process: " + procNode.getName() + "(" + procNode.getAccession() + ")");

                            System.out.println("\t" + gpCount + "\t" + gpCount / TOTAL_GENE_PRODUCTS + "\n");

                        }

                    }

                }

            }

            System.out.println("Done.");
            // The action returns null instead of a forward, and the finally block still closes the
            // connection.
            return null;
        } finally {
            conn.close();
        }

    }



}
