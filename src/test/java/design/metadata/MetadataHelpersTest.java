package design.metadata;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Test;

import design.audit.domain.Audit;
import design.metadata.export.BooleanTransform;
import design.metadata.export.DataTypeTransform;
import design.metadata.export.EncodingTypeTransform;
import design.metadata.export.EncryptionLevelTransform;
import design.metadata.vo.VdmConditionsVo;
import jxl.write.Label;
import mda.metadata.entites.ExpressionNode;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.Vdm;
import mda.metadata.infa.AddBaseObject;
import mda.metadata.infa.ChangeList;
import mda.metadata.infa.Changes;

/** J21: the helpers that other parts call statically (no beans involved). */
public class MetadataHelpersTest {

	@Test
	public void formatsNamesAndKeys() {
		assertEquals("SysUser", VdmUtils.formatPdmTableName("sys_user"));
		assertEquals("User", VdmUtils.formatPdmTableName("USER"));
		assertEquals("userName", VdmUtils.formatPdmFieldName("USER_NAME"));
		assertEquals("abcDef", VdmUtils.formatPdmFieldName("ABcDef"));
		Vdm vdm = new Vdm();
		vdm.setName("v1");
		vdm.setVersion("00002");
		String key = VdmUtils.getVdmKeywork(vdm);
		assertEquals("v1", VdmUtils.getVdmNameByKeywork(key));
		assertEquals("00002", VdmUtils.getVdmVersionByKeywork(key));
		assertEquals("00001", VdmUtils.getVdmVersionByKeywork("v1"));

		assertEquals("getUserName", PropertyUtil.getGetterMethod("userName"));
		assertEquals("setUserName", PropertyUtil.getSetterMethod("userName"));
		assertEquals("usERNAME", PropertyUtil.getPropertyName("USERNAME"));
		assertEquals("ID", PropertyUtil.getPropertyName("ID"));
	}

	@Test
	public void writesXmlForExportAndInformatica() {
		Metadata md = new Metadata();
		md.setEnDisplayName("User");
		String xml = BaseMetadataUtils.toXml(new ArrayList<Metadata>(Arrays.asList(md)));
		assertTrue(xml, xml.contains("<mda.metadata.entites.Metadata>") && xml.contains("<enDisplayName>User</enDisplayName>"));

		ChangeList cl = new ChangeList("http://java.sun.com", "http://www.w3.org/2001/XMLSchema-instance", "siperian-changelist.xsd",
				"s", "2020-01-01T00:00:00", "d", "9.1", "creation", "true", "n", "2.2");
		Changes changes = new Changes();
		AddBaseObject abo = new AddBaseObject();
		abo.setId("BASE_OBJECT.USER");
		changes.setAddBaseObjectList(new ArrayList<Object>(Arrays.asList(abo)));
		cl.setChanges(changes);
		String infa = BaseMetadataUtils.toInformaticaXml(cl);
		assertTrue(infa, infa.startsWith("<changeList xmlns:java=\"http://java.sun.com\""));
		assertTrue(infa, infa.contains("listType=\"creation\"") && infa.contains("<addBaseObject id=\"BASE_OBJECT.USER\""));
	}

	@Test
	public void parsesConditionsIntoExpressionNodes() {
		Map<String, Object> prop = new HashMap<String, Object>();
		prop.put("value", Arrays.asList("t.", "name"));
		prop.put("source", "User");
		prop.put("id", "c1");
		List<Object> tree = new ArrayList<Object>(Arrays.asList(prop, "=", Arrays.asList("'a'"), "and",
				Arrays.asList("t.age"), ">", Arrays.asList("3")));
		List<VdmConditionsVo> conds = ParseExpressionNodeUtils.parserExpressionTree(null, tree);
		assertEquals(2, conds.size());
		assertEquals("t.name", conds.get(0).getProperty());
		assertEquals("User", conds.get(0).getPropertySource());
		assertEquals("'a'", conds.get(0).getValue());
		assertNull(conds.get(0).getRelation());
		assertEquals("and", conds.get(1).getRelation());

		Audit audit = new Audit("7", "00002");
		conds.get(1).setId("c200002");
		VdmConditionsVo child = new VdmConditionsVo();
		child.setId("c3");
		conds.get(0).getChildren().add(child);
		List<ExpressionNode> nodes = ParseExpressionNodeUtils.creteExpressionNode(conds, null, "vdm1", audit);
		assertEquals(3, nodes.size());
		assertEquals("vdm100002", nodes.get(0).getVdmId());
		assertEquals("c1", nodes.get(1).getParent());
		assertEquals("c2", nodes.get(2).getId());
		assertEquals("=", nodes.get(0).getOperator());
	}

	@Test
	public void translatesExcelCells() throws Exception {
		assertEquals("是", ((Label) new BooleanTransform().transform(new Label(0, 0, "true"))).getString());
		assertEquals("否", ((Label) new BooleanTransform().transform(new Label(0, 0, "TRUE"))).getString());
		assertEquals("整型", ((Label) new DataTypeTransform().transform(new Label(0, 0, "LONG"))).getString());
		assertEquals("引用编码规则", ((Label) new EncodingTypeTransform().transform(new Label(0, 0, "RULE"))).getString());
		assertEquals("绝密", ((Label) new EncryptionLevelTransform().transform(new Label(0, 0, "TOP_SECRET"))).getString());
		assertEquals("x", ((Label) new EncryptionLevelTransform().transform(new Label(0, 0, "x"))).getString());
	}

	@Test
	public void transfersFilesOverFtp() throws Exception {
		File home = Files.createTempDirectory("ftphome").toFile();
		new File(home, "in").mkdirs();
		FtpServerFactory sf = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		lf.setPort(0);
		sf.addListener("default", lf.createListener());
		BaseUser user = new BaseUser();
		user.setName("u1");
		user.setPassword("p1");
		user.setHomeDirectory(home.getPath());
		user.setAuthorities(Arrays.<Authority> asList(new WritePermission()));
		sf.getUserManager().save(user);
		FtpServer server = sf.createServer();
		server.start();
		try {
			FtpUtils ftp = new FtpUtils();
			ftp.setIp("127.0.0.1");
			ftp.setPort(((org.apache.ftpserver.impl.DefaultFtpServer) server).getListener("default").getPort());
			ftp.setUsername("u1");
			ftp.setPassword("p1");
			ftp.setFiledir("in");
			ftp.connectServer();
			ftp.uploadFile(new ByteArrayInputStream("hello".getBytes("UTF-8")), "a.txt");
			assertEquals("hello", new String(Files.readAllBytes(new File(home, "in/a.txt").toPath()), "UTF-8"));
			List<Map<String, Object>> files = ftp.listRemoteFiles("");
			assertEquals(1, files.size());
			assertEquals("a.txt", files.get(0).get("filename"));
			assertEquals("文件", files.get(0).get("filetype"));
			File local = new File(home, "copy.txt");
			ftp.loadFile("a.txt", local.getPath());
			assertEquals("hello", new String(Files.readAllBytes(local.toPath()), "UTF-8"));
			ftp.deleteFile("a.txt");
			assertFalse(new File(home, "in/a.txt").exists());
			ftp.closeConnect();
		} finally {
			server.stop();
		}
	}
}
