package dortanor.server.knowledgebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import dortanor.common.system.exceptions.DortanorException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/**
 * Job 13, OnlineDBCreator tool: the SQL its steps send to the database, over a connection that
 * records each statement (a statement with BAD in it fails).
 */
public class OnlineDBCreatorTest {

	private final List<String> sent = new ArrayList<String>();

	private Connection connection() {
		final String[][] userObjects = { { "OLD_T", "TABLE" }, { "OLD_S", "SEQUENCE" } };
		final Statement statement = (Statement) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { Statement.class }, (p, m, args) -> {
					if (m.getName().equals("executeUpdate")) {
						sent.add((String) args[0]);
						if (((String) args[0]).contains("BAD")) {
							throw new SQLException("refused");
						}
						return 0;
					}
					if (m.getName().equals("executeQuery")) {
						int[] row = { -1 };
						return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ResultSet.class },
								(p2, m2, a2) -> m2.getName().equals("next") ? ++row[0] < userObjects.length
										: m2.getName().equals("getString") ? userObjects[row[0]][(Integer) a2[0] - 1] : null);
					}
					return null;
				});
		return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Connection.class },
				(p, m, args) -> m.getName().equals("createStatement") ? statement : null);
	}

	@Test
	public void schemaIsDroppedThenCreatedGoingPastFailures() throws Exception {
		new OnlineDBCreator().initDbSchema(connection(), "/knowledgebase/initDatabase.xml");
		assertEquals(Arrays.asList("DROP TABLE OLD_T CASCADE CONSTRAINTS", "DROP SEQUENCE OLD_S",
				"CREATE TABLE REPORT_FILES (ID NUMBER)", "BAD COMMAND", "CREATE TABLE REPORT_DATA (FILE_ID NUMBER)"), sent);

		sent.clear();
		try {
			new OnlineDBCreator().initDbSchema(connection(), "/knowledgebase/missing.xml");
			fail("a missing script must fail");
		} catch (DortanorException expected) {
			// the old objects are already dropped
			assertEquals(2, sent.size());
		}
	}

	@Test
	public void sequencesStopAtFirstFailureAndCommandsRunByKind() throws Exception {
		OnlineDBCreator creator = new OnlineDBCreator();
		creator.createSequences(connection(), "/knowledgebase/sequences.xml");
		assertEquals(Arrays.asList("CREATE SEQUENCE REPORT_FILES_SEQ START WITH 1", "CREATE SEQUENCE BAD START WITH 1"), sent);

		sent.clear();
		creator.runSqlCommands(connection(), "/knowledgebase/dbCommands.xml");
		assertEquals(3, sent.size());
		assertEquals("ALTER TABLE REPORT_DATA ADD CONSTRAINT FK_RD FOREIGN KEY  (FILE_ID) REFERENCES REPORT_FILES(ID) ON DELETE CASCADE ",
				sent.get(0));
		assertEquals("CREATE UNIQUE INDEX RF_ID ON REPORT_FILES (ID) tablespace ", sent.get(1).substring(0, 58));
		assertEquals("ANALYZE TABLE REPORT_DATA", sent.get(2));
	}
}
