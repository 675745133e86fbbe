/*
 * Tests DataSourcePool and MdaTransaction in the Spring context. Before each test the static
 * DS_POOL stacks are copied and the pool is emptied. Then an Oracle-type DataSourceSet row is
 * saved under a random name, a jdbc.properties with the context data source's url and a pool size
 * of 3 is written into a temporary WEB-INF/classes, and the pool's init runs with a mock servlet
 * config rooted there. After each test the thread locals of MdaTransaction are cleared, the rows
 * named after the source are deleted and the saved stacks are put back. The tests follow pool
 * sizes as sources are taken and returned.
 */
package mda.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;
import java.util.UUID;

import javax.annotation.Resource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.alibaba.druid.pool.DruidDataSource;

import design.metadata.domain.DataSourceSet;
import design.metadata.service.IDataSourceSettingService;
import framework.common.tools.prop.PropertiesUtils;
import mda.exception.IllegalTransactionException;

/** The pool of data sources that the start-up servlet fills (WEB-INF/classes/jdbc.properties and the type-2 rows of dm_datasourceset, here an Oracle source), and MdaTransaction on it. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class DataSourcePoolTest {

	@Resource
	private DruidDataSource dataSource;

	@Resource
	private IDataSourceSettingService dataSourceSettingService;

	private final Map<String, Stack<MdaDataSource>> saved = new HashMap<String, Stack<MdaDataSource>>();
	private final String name = "ds_" + UUID.randomUUID().toString().substring(0, 8);
	private JdbcTemplate app;

	@Before
	@SuppressWarnings("unchecked")
	public void startPool() throws Exception {
		for (Map.Entry<String, Stack<MdaDataSource>> e : DataSourcePool.DS_POOL.entrySet()) {
			// The clone copies each stack, so pops and pushes during the test leave the saved
			// stacks as they were.
			saved.put(e.getKey(), (Stack<MdaDataSource>) e.getValue().clone());
		}
		DataSourcePool.DS_POOL.clear();
		app = new JdbcTemplate(dataSource);
		DataSourceSet oracle = new DataSourceSet();
		oracle.setDataName(name);
		oracle.setDriveName("oracle.jdbc.driver.OracleDriver");
		oracle.setUserName("u");
		oracle.setPassword("p");
		oracle.setIpAddress("127.0.0.1");
		oracle.setPort("1521");
		oracle.setDbName("orcl");
		oracle.setType(DataSourceSet.TYPE_STRUCTURED);
		// A type-structured row in dm_datasourceset is what init loads as a registered source.
		dataSourceSettingService.saveDataSourceSet(oracle);
		File web = Files.createTempDirectory("web").toFile();
		File classes = new File(web, "WEB-INF/classes");
		classes.mkdirs();
		Properties p = PropertiesUtils.getProperties("jdbc.properties");
		// The default pool then points at the database that app reads, so count() sees what the
		// transactions commit.
		p.setProperty("jdbc.url", dataSource.getUrl());
		p.setProperty("jdbc.poolSize", "3");
		OutputStream out = new FileOutputStream(new File(classes, "jdbc.properties"));
		p.store(out, null);
		out.close();
		// The file: base path and a FileSystemResourceLoader let init find
		// WEB-INF/classes/jdbc.properties under the temporary directory.
		new DataSourcePool().init(new MockServletConfig(new MockServletContext("file:" + web.getPath(), new FileSystemResourceLoader())));
	}

	@After
	public void restorePool() {
		// Clearing the thread locals keeps an unfinished transaction from leaking into the next
		// test on the same thread.
		MdaTransaction.mdaTransactionTL.remove();
		MdaTransaction.mdaDataSourceTL.remove();
		// The row from insert() carries the same dataName, so this also removes it.
		app.update("delete from dm_datasourceset where dataName = ?", name);
		DataSourcePool.DS_POOL.clear();
		DataSourcePool.DS_POOL.putAll(saved);
	}

	@Test
	public void loadsTheDefaultAndTheRegisteredSources() {
		// The default pool holds jdbc.poolSize = 3 sources.
		assertEquals(3, DataSourcePool.DS_POOL.get(DataSourcePool.DEFAULT_POOL).size());
		// The registered source is pooled under its upper-cased name with 10 sources, a size this
		// test does not set.
		assertEquals(10, DataSourcePool.DS_POOL.get(name.toUpperCase()).size());
		// Taking a source pops it, 10 to 9, and recycling pushes it back, 9 to 10.
		MdaDataSource remote = DataSourcePool.getDataSource(name.toUpperCase());
		assertEquals("jdbc:oracle:thin:@127.0.0.1:1521:orcl", remote.getUrl());
		assertEquals(9, DataSourcePool.DS_POOL.get(name.toUpperCase()).size());
		DataSourcePool.recycleDataSource(remote);
		assertEquals(10, DataSourcePool.DS_POOL.get(name.toUpperCase()).size());

		DataSourcePool.DS_POOL.remove(name.toUpperCase());
		// Loading by the name as saved, in lower case, rebuilds the upper-cased entry with 10
		// sources.
		DataSourcePool.dynamicLoadDataSource(name);
		assertEquals(10, DataSourcePool.DS_POOL.get(name.toUpperCase()).size());
	}

	/** Nested begin/commit/rollback on one pooled source per thread; the source goes back to the pool when the outermost transaction ends. */
	@Test
	public void runsTransactionsOnAPooledSource() throws Exception {
		MdaTransaction.begin();
		MdaDataSource ds = MdaTransaction.getThreadDataSource();
		// begin takes one source from the default pool, 3 to 2.
		assertEquals(2, DataSourcePool.DS_POOL.get(DataSourcePool.DEFAULT_POOL).size());
		insert(ds);
		MdaTransaction.rollback();
		// The rollback undid the insert, so the row count is 0.
		assertEquals(0, count());

		MdaTransaction.begin();
		MdaTransaction.begin();
		// The nested begin keeps the same source, and it is the one from the first transaction.
		assertSame(ds, MdaTransaction.getThreadDataSource());
		try {
			// Inside an open transaction, a begin for another source throws an
			// IllegalTransactionException with this message.
			MdaTransaction.begin(name);
			fail();
		} catch (IllegalTransactionException e) {
			assertEquals("同一事务不能使用不同数据源", e.getMessage());
		}
		insert(ds);
		// Two successful begins need two commits. The first ends only the inner level, so the pool
		// stays at 2; the failed begin added no level.
		MdaTransaction.commit();
		assertEquals(2, DataSourcePool.DS_POOL.get(DataSourcePool.DEFAULT_POOL).size());
		MdaTransaction.commit();
		assertEquals(1, count());
		assertEquals(3, DataSourcePool.DS_POOL.get(DataSourcePool.DEFAULT_POOL).size());
		// A commit with no open transaction returns nothing more to the pool, which stays at 3.
		MdaTransaction.commit();
		assertEquals(3, DataSourcePool.DS_POOL.get(DataSourcePool.DEFAULT_POOL).size());
	}

	private void insert(MdaDataSource ds) {
		// Writes through the thread's pooled source; the id name + "x" is what count() and the
		// cleanup look for.
		new JdbcTemplate(ds).update("insert into dm_datasourceset (id, dataName, type) values (?, ?, '9')", name + "x", name);
	}

	private int count() {
		// Reads through the context's data source, not through the transaction's source.
		return app.queryForObject("select count(*) from dm_datasourceset where id = ?", Integer.class, name + "x");
	}
}
