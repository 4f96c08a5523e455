/*
 * Checks that two getConnection calls for one database return separate connections: closing the
 * first leaves the second open, in auto-commit mode and able to run a query.
 */
package org.valbelix.db;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;

import org.junit.Test;

public class DBConnectionManagerTest {

	@Test
	public void eachCallOpensItsOwnConnection() throws Exception {
		Connection first = DBConnectionManager.getConnection("go_xref");
		Connection second = DBConnectionManager.getConnection("go_xref");
		first.close();
		assertFalse(second.isClosed());
		assertTrue(second.getAutoCommit());
		assertTrue(second.createStatement().executeQuery("SELECT 1").next());
		second.close();
	}

}
