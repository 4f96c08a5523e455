package org.valbelix.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.valbelix.TestDatabase;
import org.valbelix.TestServer;

/**
 * The start page and the image pages, through the web application's own wiring.
 */
public class ImagePagesTest {

	private static final String PAIR = "process=GO%3A0008152&component=GO%3A0005737";
	private static final Color RED = new Color(255, 164, 164);
	private static final Color ORANGE = new Color(255, 218, 164);

	@BeforeClass
	public static void loadData() throws Exception {
		TestDatabase.buildXrefTable();
		TestDatabase.update("DELETE FROM go_xref.probabilityfunctionpredictions_noyeast");
		TestDatabase.update("INSERT INTO go_xref.probabilityfunctionpredictions_noyeast VALUES ('YAL001C', 'GO:0004672', 0.8),"
				+ " ('YAL001C', 'GO:0005488', 0.3), ('YAL001C', 'GO:0003824', 0.02)");
	}

	@Test
	public void startPageHoldsThePredictFunctionForm() throws Exception {
		java.util.Scanner page = new java.util.Scanner(TestServer.request("/", null).getInputStream(), "UTF-8").useDelimiter("\\A");
		String html = page.next();
		assertTrue(html.contains("PredictFunctionAction.do") && html.contains("name=\"functionList\""));
	}

	@Test
	public void predictFunctionDrawsThePairsFunctionsByPScoreBand() throws Exception {
		// molecular_function (p 1) and the kinases (p 0.33) are red, catalytic activity and
		// binding (p 0.083) are orange
		BufferedImage all = TestServer.image("/PredictFunctionAction.do", PAIR + "&functionList=");
		assertEquals(2, TestServer.fillColours(all, RED, ORANGE));
		// the list keeps kinase activity and its ancestors; a process accession and junk are skipped
		BufferedImage listed = TestServer.image("/PredictFunctionAction.do", PAIR
				+ "&functionList=GO%3A0016301%0D%0AGO%3A0008152%0D%0Abogus");
		assertTrue(listed.getWidth() < all.getWidth());
		assertEquals(2, TestServer.fillColours(listed, RED, ORANGE));
	}

	@Test
	public void viewGOTreeDrawsTheOrfsFunctionsAndAncestors() throws Exception {
		BufferedImage tree = TestServer.image("/ViewGOTreeAction.do?orf=YAL001C", null);
		assertTrue(tree.getHeight() > tree.getWidth());
		// 0.8 and 0.3 fall in two bands; ancestors with no prediction are grey
		assertEquals(3, TestServer.fillColours(tree, new Color(155, 139, 255), new Color(255, 213, 139), new Color(169, 169, 169)));
	}

	@Test
	public void viewScop2GOImageDrawsTheNodesFunctions() throws Exception {
		BufferedImage sf = TestServer.image("/ViewScop2GOImageAction.do?id=300", null);
		BufferedImage domain = TestServer.image("/ViewScop2GOImageAction.do?id=702", null);
		// six functions for the superfamily, three for one of its domains, every p-score above 0.1
		assertEquals(1, TestServer.fillColours(sf, RED, ORANGE));
		assertTrue(sf.getWidth() * sf.getHeight() > domain.getWidth() * domain.getHeight());
		assertEquals(500, TestServer.request("/ViewScop2GOImageAction.do?id=999", null).getResponseCode());
	}

}
