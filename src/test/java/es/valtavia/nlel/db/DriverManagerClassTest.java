package es.valtavia.nlel.db;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Set;

import org.junit.Test;

/**
 * Against the local clinss database (share/clinss.sql), through the "localhost" branch: the remote
 * name db-host.example does not resolve on a test machine.
 */
public class DriverManagerClassTest {

	@Test
	public void readTablesNamesListsTheClinssTables() throws Exception {
		DriverManagerClass dm = new DriverManagerClass();
		dm.createConnection("localhost");
		Set<String> tables = dm.readTablesNames("clinss");
		dm.closeConnection();
		assertTrue(tables.toString(), tables.containsAll(Arrays.asList("english", "hindi", "gujarati")));
	}

	@Test
	public void createConnectionTakesThePasswordSetting() throws Exception {
		System.setProperty("clinss.db.password", "not-the-password");
		try {
			assertNull(new DriverManagerClass().createConnection("localhost"));
		} finally {
			System.clearProperty("clinss.db.password");
		}
	}
}
