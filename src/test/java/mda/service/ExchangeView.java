package mda.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.persistence.EntityManager;

import org.hibernate.Session;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

import design.util.MdaEngineUtils;
import mda.metadata.Engine;
import mda.metadata.EngineFactory;
import mda.common.tools.UuidUtil;
import mda.metadata.entites.BaseMetadata;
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
 * Test input of the exchange jobs: a storable data view HJEX_<sfx> (id key, name, qty, field1) over a new table and its
 * cdc_ copy, made through the engine's managers. {@link #drop()} removes it again.
 */
public class ExchangeView {

	public final String sfx = UUID.randomUUID().toString().replace("-", "").substring(0, 8).toUpperCase();
	public final String name = "HJEX_" + sfx, table = "hj_ex_" + sfx.toLowerCase();
	/** The view's master metadata (properties id, name, qty, field1). */
	public Metadata metadata;

	private final List<Object> made = new ArrayList<Object>();
	private final JdbcTemplate jdbc;
	private final TransactionTemplate tx;
	private final Engine engine;

	public ExchangeView(ApplicationContext context) {
		this(context, null);
	}

	/** The view in package (subject) packageName. */
	public ExchangeView(ApplicationContext context, final String packageName) {
		jdbc = context.getBean("jdbcTemplate", JdbcTemplate.class);
		tx = new TransactionTemplate(context.getBean("transactionManager", PlatformTransactionManager.class));
		engine = context.getBean("mdaEngineFactory", EngineFactory.class).getEngine(MdaEngineUtils.getPersonalProjectId());
		String cols = "id varchar(64), name varchar(50), qty int, field1 varchar(50)";
		jdbc.execute("create table " + table + " (" + cols + ", primary key (id))");
		jdbc.execute("create table cdc_" + table + " (MDA_CDCID varchar(64), MDA_OPERATETYPE varchar(100), MDA_OPERATETIME datetime, " + cols + ")");
		tx.execute(new TransactionCallbackWithoutResult() {
			@Override
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				Metadata m = metadata = init(new Metadata(), engine.getMetadataManager().getVersion());
				m.setName(name);
				m.setEnDisplayName(name);
				Pdm pdm = init(new Pdm(), engine.getPdmManager().getVersion());
				pdm.setName(name);
				pdm.setTableName(table);
				pdm.setGenerationPolicy(GenerationPolicy.UUID);
				pdm.setMetadata(m);
				Vdm vdm = init(new Vdm(), engine.getVdmManager().getVersion());
				vdm.setName(name);
				vdm.setPackageName(packageName);
				vdm.setDisplayName(name);
				vdm.setIsStorable(true);
				vdm.setType(VdmType.ATOM);
				vdm.setMasterMetadata(m);
				vdm.setSources(new ArrayList<Metadata>(Arrays.asList(m)));
				String[] props = { "id:STRING", "name:STRING", "qty:INTEGER", "field1:STRING" };
				for (int i = 0; i < props.length; i++) {
					String en = props[i].split(":")[0];
					MetadataProperty mp = init(new MetadataProperty(), m.getVersion());
					mp.setName(en);
					mp.setEnDisplayName(en);
					mp.setCode("0" + i);
					mp.setDataType(DataType.valueOf(props[i].split(":")[1]));
					mp.setIsPrimaryKey(i == 0);
					mp.setOwner(m);
					m.getProperties().add(mp);
					PdmProperty pp = init(new PdmProperty(), pdm.getVersion());
					pp.setName(en);
					pp.setCode("0" + i);
					pp.setFieldName(en);
					pp.setIsPrimaryKey(i == 0);
					pp.setMetadataProperty(mp);
					pp.setOwner(pdm);
					pdm.getProperties().add(pp);
					VdmProperty vp = init(new VdmProperty(), vdm.getVersion());
					vp.setName(en);
					vp.setAlias(en);
					vp.setCode("0" + i);
					vp.setSource(mp);
					vp.setOwner(vdm);
					vdm.getProperties().add(vp);
				}
				// children first: saved through a parent's cascade, a child with an id would count as detached
				Session session = engine.getEntityManager().unwrap(Session.class);
				for (List<? extends BaseMetadata> children : Arrays.asList(m.getProperties(), pdm.getProperties(), vdm.getProperties())) {
					for (BaseMetadata child : children) {
						session.save(child);
					}
				}
				for (BaseMetadata parent : new BaseMetadata[] { m, pdm, vdm }) {
					session.save(parent);
					made.add(parent);
				}
			}
		});
	}

	private <T extends BaseMetadata> T init(T metadata, String version) {
		metadata.setId(UuidUtil.getUuid());
		metadata.setVersion(version);
		metadata.setProjectId(engine.getProjectId());
		return metadata;
	}

	/** A condition node "<view>.<property> <operator> <value>". */
	public ExpressionNode node(String property, String operator, String value) {
		ExpressionNode node = new ExpressionNode();
		node.setSource(name);
		node.setProperty(property);
		node.setOperator(operator);
		node.setValue(value);
		node.setIsAssociate(false);
		return node;
	}

	/** Rows of the view's table (or of its cdc_ copy), ordered by id. */
	public List<Map<String, Object>> rows(String prefix) {
		return jdbc.queryForList("select * from " + prefix + table + " order by id");
	}

	public int count(String where) {
		return jdbc.queryForInt("select count(*) from " + table + " where " + where);
	}

	public void drop() {
		jdbc.execute("drop table if exists " + table + ", cdc_" + table);
		tx.execute(new TransactionCallbackWithoutResult() {
			@Override
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				EntityManager em = engine.getEntityManager();
				for (int i = made.size() - 1; i >= 0; i--) {
					em.remove(em.merge(made.get(i)));
				}
			}
		});
	}
}
