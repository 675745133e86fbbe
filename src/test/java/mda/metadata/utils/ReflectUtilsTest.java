package mda.metadata.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.alibaba.druid.pool.DruidDataSource;

import design.metadata.domain.DataSourceSet;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.MetadataProperty;
import mda.metadata.enums.DataType;

/**
 * J8: metadata is read back from a live database through the MySQL dictionary SQL of DdlGenerator (a
 * second database in the same MariaDB).
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class ReflectUtilsTest {

	private static final String SCHEMA = "backend_hd_reflect";

	@Resource
	private JdbcTemplate jdbcTemplate;
	@Resource
	private DruidDataSource dataSource;

	@Test
	public void reflectsTablesColumnsAndKeysOfAMariaDbSchema() {
		jdbcTemplate.execute("create database if not exists " + SCHEMA);
		jdbcTemplate.execute("create table if not exists " + SCHEMA + ".t_order (id int primary key, "
				+ "code varchar(20) unique comment '编号', amount decimal(10,2), flag char(1) not null) comment '订单'");
		DataSourceSet dss = new DataSourceSet();
		dss.setDriveName(dataSource.getDriverClassName());
		dss.setConnectUrl(dataSource.getUrl().replaceFirst("/[^/?]+\\?", "/" + SCHEMA + "?"));
		dss.setUserName(dataSource.getUsername());
		dss.setPassword(dataSource.getPassword());

		Map<String, Object> result = ReflectUtils.reflectMetadata(dss, Arrays.asList("t_order"), "pkg", SCHEMA, "P1");
		List<Metadata> mds = (List<Metadata>) result.get("metadatas");
		assertEquals(1, mds.size());
		Metadata md = mds.get(0);
		assertEquals("t_order", md.getEnDisplayName());
		assertEquals("订单", md.getName());
		assertEquals("DO001", md.getCode());
		assertEquals("P1", md.getProjectId());
		assertEquals(4, md.getProperties().size());
		MetadataProperty id = md.getProperties().get(0), code = md.getProperties().get(1), flag = md.getProperties().get(3);
		assertTrue(id.getIsPrimaryKey());
		// the type rules apply to the type that the MySQL name maps to: int is LONG, char(1) BOOLEAN
		assertEquals(DataType.LONG, id.getDataType());
		assertEquals("编号", code.getName());
		assertTrue(code.getIsUnique());
		assertEquals(Integer.valueOf(20), code.getLength());
		assertEquals(Integer.valueOf(2), md.getProperties().get(2).getPrecision());
		assertEquals(DataType.BOOLEAN, flag.getDataType());
		assertTrue(flag.getIsNotNull());
		assertFalse(code.getIsNotNull());
		assertEquals("PRIMARY", ((Map<String, Object>) result.get("mapPk")).get("t_order@@id"));
		assertEquals(1, ((Map<String, Object>) result.get("mapUk")).size());
	}
}
