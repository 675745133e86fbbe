/*
 * Checks the engine's native SQL calls against a table and a sequence made fresh for each test. It
 * runs a two-insert batch, a query with a named parameter, two sequence reads in a row, and a
 * batch whose second statement fails. Setup and teardown use the plain JdbcTemplate, so the table
 * exists before each test and is dropped after it, whatever the outcome.
 */
package mda.excute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/** Native SQL through the engine: queries with named parameters, batches that apply whole or not at all, sequences. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class ExcuteEngineTest {

	/**
	 * A random eight-hex suffix keeps runs apart; the sequence name is built from it too, as
	 * "seq_" plus the table name.
	 */
	private final String table = "hj_excute_" + UUID.randomUUID().toString().replace("-", "").substring(0, 8);

	@Resource(name = "excuteEngine")
	private ExcuteEngine excuteEngine;

	@Resource
	private JdbcTemplate jdbcTemplate;

	@Before
	public void createTable() {
		jdbcTemplate.execute("create table " + table + " (id int, name varchar(20))");
		jdbcTemplate.execute("create sequence seq_" + table);
	}

	@After
	public void dropTable() {
		jdbcTemplate.execute("drop table if exists " + table);
		jdbcTemplate.execute("drop sequence if exists seq_" + table);
	}

	@Test
	public void runsNativeSql() throws Exception {
		// The engine returns 1 for this batch of two inserts, so the asserted value is not the
		// number of statements (2).
		assertEquals(1, excuteEngine.batchUpdateBySQL(Arrays.asList("insert into " + table + " values (1, 'a')",
				"insert into " + table + " values (2, 'b')")));
		List<Map<String, Object>> rows = excuteEngine.getListByNaviteSQL("select id, name from " + table + " where name = :name",
				Collections.<String, Object> singletonMap("name", "b"));
		assertEquals(1, rows.size());
		// The column was selected as lower-case id but is read back under the key "ID". It is cast
		// to Number because the driver picks the concrete integer type.
		assertEquals(2, ((Number) rows.get(0).get("ID")).intValue());

		long first = excuteEngine.getIDbySequence("seq_" + table);
		// Two reads in a row differ by exactly one, so the sequence steps by 1.
		assertEquals(first + 1, excuteEngine.getIDbySequence("seq_" + table).longValue());
	}

	@Test
	public void rollsTheBatchBackWhenAStatementFails() throws Exception {
		try {
			excuteEngine.batchUpdateBySQL(Arrays.asList("insert into " + table + " values (3, 'c')", "insert into no_such_table_hj values (1)"));
			fail("a batch with a failing statement");
		} catch (RuntimeException expected) {
		}
		// A count of 0 shows that the good insert (3, 'c') was undone along with the failing one.
		assertEquals(0, jdbcTemplate.queryForInt("select count(*) from " + table));
	}
}
