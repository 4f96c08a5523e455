/*
 * Runs each xref program in its own JVM through TestDatabase.runProgram, then counts rows in the
 * table it built. The helper run drops the target table before the program starts and fails on any
 * printed exception. The checks compare cnt values for a given function, process and component.
 * The same root triple gives 11, 10 and 9 genes across the three generators, as yeast and then
 * IEA-only evidence drop out. The doublet programs share one table: the process program fills it,
 * and the component program adds to it.
 */
package org.valbelix.go_xref.progs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.valbelix.TestDatabase;

/**
 * Each program started as a user would, in its own JVM, then its rows read back.
 */
public class ProgramsTest {

	/**
	 * Table written by XRefDoubletProcess, XRefDoubletComponent and XRefDoubletTest.
	 */
	private static final String DOUBLETS = "go_xref.doublets_200409_noyeast_onlyconfident";

	@BeforeClass
	public static void loadData() throws Exception {
		TestDatabase.load();
	}

	/**
	 * Dropping the table first makes each program build it fresh, so no earlier rows remain; the
	 * output is returned for further checks.
	 */
	private static String run(Class<?> program, String table) throws Exception {
		TestDatabase.update("DROP TABLE IF EXISTS " + table);
		String out = TestDatabase.runProgram(program);
		assertTrue(out, !out.contains("Got an exception"));
		return out;
	}

	/**
	 * Returns the cnt values as a bracketed list such as "[11]"; where is inserted as raw SQL.
	 */
	private static String count(String table, String where) throws Exception {
		return TestDatabase.rows("SELECT cnt FROM " + table + " WHERE " + where).toString();
	}

	@Test
	public void xrefDatabaseGeneratorCountsEveryGeneOfTheNewRelease() throws Exception {
		// all species and all evidence: every gene with the three aspects but gene 3
		String out = run(XRefDatabaseGenerator.class, "go_xref.xref_200503");
		// The printed gene count agrees with the cnt of the root triple checked next.
		assertTrue(out.contains("Gene Count: 11"));
		assertEquals("[11]", count("go_xref.xref_200503", "func = 'GO:0003674' AND proc = 'GO:0008150' AND comp = 'GO:0005575'"));
		assertEquals("[1]", count("go_xref.xref_200503", "func = 'GO:0004672' AND proc = 'GO:0008152' AND comp = 'GO:0005737'"));
		// No row may use the 'all' marker in any aspect, nor GO:0005554 as a function.
		assertEquals("[0]", TestDatabase.rows("SELECT COUNT(*) FROM go_xref.xref_200503 WHERE func IN ('all', 'GO:0005554') OR proc = 'all' OR comp = 'all'").toString());
	}

	@Test
	public void xrefDBNoSGDLeavesOutYeast() throws Exception {
		run(XRefDBNoSGD.class, "go_xref.xref_200409_noyeast");
		assertEquals("[10]", count("go_xref.xref_200409_noyeast", "func = 'GO:0003674' AND proc = 'GO:0008150' AND comp = 'GO:0005575'"));
		// gene 1's component carries only IEA evidence, which this program still counts
		assertEquals("[3]", count("go_xref.xref_200409_noyeast", "func = 'GO:0003824' AND proc = 'GO:0008152' AND comp = 'GO:0005737'"));
	}

	@Test
	public void xrefDBNoSGDOnlyConfidentLeavesOutIEA() throws Exception {
		String table = "go_xref.xref_200409_noyeast_onlyconfident";
		run(XRefDBNoSGDOnlyConfident.class, table);
		assertEquals("[9]", count(table, "func = 'GO:0003674' AND proc = 'GO:0008150' AND comp = 'GO:0005575'"));
		assertEquals("[2]", count(table, "func = 'GO:0003824' AND proc = 'GO:0008152' AND comp = 'GO:0005737'"));
		assertEquals("[2]", count(table, "func = 'GO:0005488' AND proc = 'GO:0008152' AND comp = 'GO:0005737'"));
	}

	@Test
	public void xrefDoubletProcessThenComponentFillOneTable() throws Exception {
		run(XRefDoubletProcess.class, DOUBLETS);
		// The process program writes only rows with a process and no component.
		assertEquals("[0]", TestDatabase.rows("SELECT COUNT(*) FROM " + DOUBLETS + " WHERE proc IS NULL OR comp IS NOT NULL").toString());
		// gene 1 counts here: its function and process are confident
		assertEquals("[10]", count(DOUBLETS, "func = 'GO:0003674' AND proc = 'GO:0008150'"));
		// Run without the drop, so the component rows are added next to the process rows, which
		// the last check shows still number 10.
		String out = TestDatabase.runProgram(XRefDoubletComponent.class);
		assertTrue(out, out.contains("Gene Count: 9"));
		assertEquals("[9]", count(DOUBLETS, "func = 'GO:0003674' AND comp = 'GO:0005575' AND proc IS NULL"));
		assertEquals("[10]", count(DOUBLETS, "func = 'GO:0003674' AND proc = 'GO:0008150'"));
	}

	@Test
	public void xrefDoubletTestBuildsTheProcessRows() throws Exception {
		// XRefDoubletTest also writes process rows only, none with a component.
		run(XRefDoubletTest.class, DOUBLETS);
		assertEquals(Arrays.asList("GO:0004672|GO:0008152|1"), TestDatabase.rows("SELECT func, proc, cnt FROM " + DOUBLETS + " WHERE func = 'GO:0004672' AND proc = 'GO:0008152'"));
		assertEquals("[0]", TestDatabase.rows("SELECT COUNT(*) FROM " + DOUBLETS + " WHERE comp IS NOT NULL").toString());
	}

}
