package mda.dao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.jpa.EntityManagerHolder;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.transaction.support.TransactionTemplate;

import design.ConstantsIdse;
import framework.basic.domain.Attachment;
import framework.basic.domain.LOBFile;
import framework.basic.service.IAttachmentService;
import design.util.MdaEngineUtils;
import mda.metadata.Engine;
import mda.metadata.EngineFactory;
import mda.metadata.entites.ExpressionNode;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.MetadataProperty;
import mda.metadata.entites.Pdm;
import mda.metadata.entites.PdmProperty;
import mda.metadata.entites.Vdm;
import mda.metadata.entites.VdmProperty;
import mda.metadata.enums.DataType;
import mda.metadata.enums.GenerationPolicy;
import mda.metadata.enums.VdmType;

/**
 * Test input: a master data view ORD (id, name, birth, created, parentId, OPERATION_FLAG; filter name &lt;&gt; 'hidden')
 * with a child view ITEM (id, ordId, qty, due, OPERATION_FLAG) joined by ordId = ORD.id, made through the engine's
 * managers, with their tables and cdc_ tables in MariaDB. The names carry a fresh suffix; {@link #drop()} removes all of
 * it again.
 */
public class MdaTestViews {

	public final String sfx = UUID.randomUUID().toString().replace("-", "").substring(0, 8).toUpperCase();
	/** Names of the two views and their tables. */
	public final String ord = "HIORD_" + sfx, item = "HIITEM_" + sfx;
	public final String ordTable = "hi_ord_" + sfx.toLowerCase(), itemTable = "hi_item_" + sfx.toLowerCase();
	public Vdm ordVdm, itemVdm;

	private final List<Object> made = new ArrayList<Object>();
	private final JdbcTemplate jdbc;
	private final TransactionTemplate tx;
	private final Engine engine;

	public MdaTestViews(ApplicationContext context) {
		jdbc = context.getBean("jdbcTemplate", JdbcTemplate.class);
		tx = new TransactionTemplate(context.getBean("transactionManager", PlatformTransactionManager.class));
		engine = context.getBean("mdaEngineFactory", EngineFactory.class).getEngine(MdaEngineUtils.getPersonalProjectId());
		String cdc = "MDA_CDCID varchar(64), MDA_OPERATETYPE varchar(100), MDA_OPERATETIME datetime, ";
		String ordCols = "id varchar(64), name varchar(50), birth datetime, created datetime, parentId varchar(64), OPERATION_FLAG varchar(2)";
		String itemCols = "id varchar(64), ordId varchar(64), qty int, due datetime, OPERATION_FLAG varchar(2)";
		jdbc.execute("create table " + ordTable + " (" + ordCols + ", primary key (id))");
		jdbc.execute("create table cdc_" + ordTable + " (" + cdc + ordCols + ")");
		jdbc.execute("create table " + itemTable + " (" + itemCols + ", primary key (id))");
		jdbc.execute("create table cdc_" + itemTable + " (" + cdc + itemCols + ")");
		tx.execute(new TransactionCallbackWithoutResult() {
			@Override
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				ordVdm = view(ord, ordTable, VdmType.GROUP, null, "id:STRING", "name:STRING", "birth:DATE", "created:DATE",
						"parentId:STRING", "OPERATION_FLAG:STRING");
				itemVdm = view(item, itemTable, VdmType.GROUPCHILD, ordVdm, "id:STRING", "ordId:STRING", "qty:INTEGER",
						"due:DATE", "OPERATION_FLAG:STRING");
				node(ord, "name", "<>", "hidden", false, ordVdm);
				node(item, "ordId", "=", ord + "deid", true, itemVdm);
			}
		});
	}

	/** A filter term of a view; an associate term takes its value from the parent row. */
	private void node(String source, String property, String operator, String value, boolean associate, Vdm owner) {
		ExpressionNode node = new ExpressionNode();
		node.setSource(source);
		node.setProperty(property);
		node.setOperator(operator);
		node.setValue(value);
		node.setIsAssociate(associate);
		node.setOwner(owner.getId());
		node.setOrderNo("1");
		made.add(engine.getExpressionManager(ConstantsIdse.VERSION_WHOLE).save(node));
	}

	/** A view over a new metadata and its pdm: the first property is the key, the second the not-null business property. */
	private Vdm view(String name, String table, VdmType type, Vdm parent, String... props) {
		String v = ConstantsIdse.VERSION_WHOLE;
		Metadata m = new Metadata();
		m.setName(name);
		m.setEnDisplayName(name);
		m.setVersion(v);
		m.setProjectId(engine.getProjectId());
		Pdm pdm = new Pdm();
		pdm.setName(name);
		pdm.setTableName(table);
		pdm.setGenerationPolicy(GenerationPolicy.UUID);
		pdm.setMetadata(m);
		Vdm vdm = new Vdm();
		vdm.setName(name);
		vdm.setDisplayName(name);
		vdm.setIsStorable(true);
		vdm.setType(type);
		vdm.setMasterMetadata(m);
		vdm.setSources(new ArrayList<Metadata>(Arrays.asList(m)));
		vdm.setLayerOrder(parent == null ? "hi" + sfx : parent.getLayerOrder() + "001");
		vdm.setParent(parent);
		if (parent != null) {
			parent.getChildrens().add(vdm);
		}
		for (int i = 0; i < props.length; i++) {
			String en = props[i].split(":")[0];
			MetadataProperty mp = new MetadataProperty();
			mp.setName(en);
			mp.setEnDisplayName(en);
			mp.setCode("0" + i);
			mp.setDataType(DataType.valueOf(props[i].split(":")[1]));
			mp.setIsPrimaryKey(i == 0);
			mp.setIsNotNull(i == 1);
			mp.setIsParentProperty(en.equals("parentId"));
			mp.setDefaultValue(en.equals("OPERATION_FLAG") ? "1" : null);
			mp.setVersion(v);
			mp.setProjectId(engine.getProjectId());
			mp.setOwner(m);
			m.getProperties().add(mp);
			PdmProperty pp = new PdmProperty();
			pp.setName(en);
			pp.setCode("0" + i);
			pp.setFieldName(en);
			pp.setIsPrimaryKey(i == 0);
			pp.setMetadataProperty(mp);
			pp.setOwner(pdm);
			pdm.getProperties().add(pp);
			VdmProperty vp = new VdmProperty();
			vp.setName(en);
			vp.setAlias(en);
			vp.setCode("0" + i);
			vp.setSource(mp);
			vp.setIsBusinessProperty(i == 1);
			vp.setOwner(vdm);
			vdm.getProperties().add(vp);
		}
		// the metadata manager saves through metamodel rows (DM_METAMODEL), which this database need not hold
		engine.getEntityManager().persist(m);
		made.add(m);
		made.add(engine.getPdmManager(v).save(pdm));
		made.add(engine.getVdmManager(v).save(vdm));
		return vdm;
	}

	/** Drops the tables and removes the metadata made here. */
	public void drop() {
		for (String t : new String[] { ordTable, itemTable }) {
			jdbc.execute("drop table if exists " + t + ", cdc_" + t);
		}
		tx.execute(new TransactionCallbackWithoutResult() {
			@Override
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				for (int i = made.size() - 1; i >= 0; i--) {
					EntityManager em = engine.getEntityManager();
					em.remove(em.merge(made.get(i)));
				}
			}
		});
	}

	/** Stores a page as VdmService does: an attachment of Metadata with its content in a LOB file. */
	public void page(ApplicationContext context, String fileName, String content) throws Exception {
		Attachment a = context.getBean(IAttachmentService.class).addAttachment(content.getBytes("UTF-8"),
				Metadata.class.getName(), Metadata.class.getName(), fileName);
		made.add(engine.getEntityManager().find(LOBFile.class, a.getFileId()));
		made.add(a);
	}

	/** Binds an EntityManager to the thread, as the web start does for each request (OpenEntityManagerInViewInterceptor). */
	public static void openRequest(ApplicationContext context) {
		EntityManagerFactory emf = context.getBean("entityManagerFactory", EntityManagerFactory.class);
		TransactionSynchronizationManager.bindResource(emf, new EntityManagerHolder(emf.createEntityManager()));
	}

	public static void closeRequest(ApplicationContext context) {
		EntityManagerFactory emf = context.getBean("entityManagerFactory", EntityManagerFactory.class);
		((EntityManagerHolder) TransactionSynchronizationManager.unbindResource(emf)).getEntityManager().close();
	}

	/** A row or parameter map from keys and values. */
	public static Map<String, Object> row(Object... keysAndValues) {
		Map<String, Object> row = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			row.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return row;
	}

	/** Rows of a table, for checks. */
	public List<Map<String, Object>> rows(String sql, Object... args) {
		return jdbc.queryForList(sql, args);
	}
}
