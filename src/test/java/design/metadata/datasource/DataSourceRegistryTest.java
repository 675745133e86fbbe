/*
 * Checks the registry of data sources through two APIs. The setting service keeps nodes by module
 * id. The older IPdmService calls keep them by owner, passed as a map with key "id". Each test
 * makes a random UUID module or owner, so its listings hold only the nodes it saved. The database
 * node comes from SourceDb.create, which points at the test database. Saving through pdmService
 * first connects to a database node, and rejects malformed addresses or databases it cannot reach.
 */
package design.metadata.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.alibaba.druid.pool.DruidDataSource;

import design.metadata.domain.DataSourceSet;
import design.metadata.service.IDataSourceSettingService;
import design.metadata.service.IPdmService;

/** The registry of data sources (folders, database, directory/FTP/MongoDB sources), new and older calls. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class DataSourceRegistryTest {

	@Resource(name = "dataSourceSettingService")
	private IDataSourceSettingService service;
	@Resource
	private IPdmService pdmService;
	@Resource
	private DruidDataSource dataSource;

	/**
	 * Builds a registry node whose data name joins "n", the type and the unstructured type. A null
	 * unstructured type adds the text "null", as in "n1null".
	 */
	private static DataSourceSet node(String type, String unstructuredType, String parentId, String moduleId) {
		DataSourceSet d = new DataSourceSet();
		d.setDataName("n" + type + unstructuredType);
		d.setType(type);
		d.setUnstructuredType(unstructuredType);
		d.setParentId(parentId);
		d.setModuleId(moduleId);
		return d;
	}

	@Test
	public void keepsTheRegistryByModule() throws Exception {
		String module = UUID.randomUUID().toString();
		// A type "1" folder at parent "0", the root that the older save also assigns when no
		// parent is set.
		DataSourceSet folder = service.saveDataSourceSet(node("1", null, "0", module));
		DataSourceSet db = SourceDb.create(dataSource);
		db.setParentId(folder.getId());
		db.setModuleId(module);
		db = service.saveDataSourceSet(db);
		// A type "3" node with unstructured type "1", under the folder.
		DataSourceSet ftp = service.saveDataSourceSet(node("3", "1", folder.getId(), module));
		assertNotNull(db.getId());

		List<DataSourceSet> all = service.listSetDataSource(module, new HashMap<String, Object>());
		assertEquals(3, all.size());
		// The folder is listed first.
		assertEquals(folder.getId(), all.get(0).getId());
		Map<String, Object> params = new HashMap<String, Object>();
		// The type filter is given as an array and the unstructured-type filter as a list. Only
		// the type "3" node with unstructured type "1" passes both.
		params.put("type", new String[] { "2", "3" });
		params.put("unstructuredType", Arrays.asList("1"));
		assertEquals(Arrays.asList(ftp.getId()), ids(service.listSetDataSource(module, params)));

		db.setDataName("renamed");
		service.updateDataSourceSet(db);
		assertEquals("renamed", service.getDataSourceSetById(db.getId()).getDataName());
		// After an update the stored URL is rebuilt from address, port and database name, with
		// pinGlobalTxToPhysicalConnection=true appended.
		assertEquals("jdbc:mysql://" + db.getIpAddress() + ":" + db.getPort() + "/" + db.getDbName()
				+ "?pinGlobalTxToPhysicalConnection=true", service.getDataSourceSetById(db.getId()).getConnectUrl());
		service.deleteDataSourceSetByIds(db);
		assertNull(service.getDataSourceSetById(db.getId()));
	}

	/** The older calls of IPdmService: save (tests a database source first), the tree by owner, the database sources, by type, delete. */
	@Test
	public void keepsTheRegistryThroughThePdmService() throws Exception {
		String owner = UUID.randomUUID().toString();
		DataSourceSet folder = node("1", null, null, null);
		// The folder gets an address that the address rule accepts.
		folder.setIpAddress("127.0.0.1");
		folder.setOwner(owner);
		// A successful save returns an empty map. A failed one returns a map whose "message" key
		// names the fault.
		assertTrue(((Map<?, ?>) pdmService.saveSetDataSource(folder)).isEmpty());
		DataSourceSet savedFolder = pdmService.listSetDataSource(owner(owner)).get(0);
		// The saved folder has no parent of its own and is stored at root "0".
		assertEquals("0", savedFolder.getParentId());
		DataSourceSet db = SourceDb.create(dataSource);
		db.setOwner(owner);
		db.setParentId(savedFolder.getId());
		assertTrue(((Map<?, ?>) pdmService.saveSetDataSource(db)).isEmpty());

		// The owner's tree has one root, the folder, with the database as its only child.
		List<DataSourceSet> tree = pdmService.listSetDataSource(owner(owner));
		assertEquals(1, tree.size());
		assertEquals(1, tree.get(0).getChildren().size());
		// Only database nodes are listed, so the folder is left out.
		List<DataSourceSet> dbs = pdmService.getListDataSource(owner(owner));
		assertEquals(1, dbs.size());
		assertEquals(db.getDbName(), dbs.get(0).getDbName());
		assertTrue(ids(pdmService.findAllByType("2")).contains(dbs.get(0).getId()));
		assertTrue(!ids(pdmService.findAllByType("1")).contains(dbs.get(0).getId()));

		// Deleting the database leaves the folder.
		pdmService.deleteDataSource(dbs);
		assertTrue(pdmService.getListDataSource(owner(owner)).isEmpty());
		assertEquals(Arrays.asList(savedFolder.getId()), ids(pdmService.listSetDataSource(owner(owner))));
	}

	/** saveSetDataSource keeps its address rule and reports a database it can't reach; neither is saved. */
	@Test
	public void refusesBadAddressesAndUnreachableDatabases() throws Exception {
		String owner = UUID.randomUUID().toString();
		DataSourceSet bad = SourceDb.create(dataSource);
		bad.setOwner(owner);
		// Addresses that break the rule: an octet over 255, an octet with a leading zero, a first
		// octet of 227, and only three octets.
		for (String ip : new String[] { "127.256.0.1", "127.01.0.1", "227.0.0.1", "127.0.1" }) {
			bad.setIpAddress(ip);
			assertEquals(ip, "IP地址格式不正确!", ((Map<?, ?>) pdmService.saveSetDataSource(bad)).get("message"));
		}
		DataSourceSet wrong = SourceDb.create(dataSource);
		wrong.setOwner(owner);
		// A wrong password makes the connection test fail, and the save is refused with a message.
		wrong.setPassword("wrong");
		assertEquals("您设置的值连接不到数据库", ((Map<?, ?>) pdmService.saveSetDataSource(wrong)).get("message"));
		// Neither refused node was stored for this owner.
		assertTrue(pdmService.listSetDataSource(owner(owner)).isEmpty());
	}

	private static Map<String, Object> owner(String owner) {
		// The older calls take the owner id under key "id".
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("id", owner);
		return m;
	}

	/**
	 * Node ids in list order, so asserts can compare them as lists.
	 */
	private static List<String> ids(List<DataSourceSet> list) {
		String[] ids = new String[list.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = list.get(i).getId();
		}
		return Arrays.asList(ids);
	}
}
