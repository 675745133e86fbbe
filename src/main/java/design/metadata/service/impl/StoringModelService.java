/*
 * Builds one storing model per given metadata, with one property per metadata property, then links
 * foreign-key properties by many-to-one relationships and saves every model through a manager
 * opened on the audit's metadata version. Two maps, one keyed by table English name and one by
 * "table@@column", connect the relation rows to the objects built in the first loop; a relation
 * row whose either end is not among the metadata is skipped. The ER diagram XML is then drawn from
 * the saved models and returned unsaved, together with the models and the foreign-key constraint
 * names.
 */
package design.metadata.service.impl;

import design.audit.domain.Audit;
import design.audit.utils.MetadataVersionUtils;
import design.category.domain.Subject;
import design.metadata.service.IStoringModelService;
import design.util.MdaEngineUtils;

import framework.base.domain.Diagram;
import framework.right.utils.AccountHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mda.common.tools.UuidUtil;
import mda.metadata.entites.LdmProperty;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.MetadataProRelate;
import mda.metadata.entites.MetadataProperty;
import mda.metadata.entites.StoringModel;
import mda.metadata.enums.Relationship;
import mda.metadata.managers.StoringModelManager;
import mda.metadata.managers.db.impl.StoringModelManagerImpl;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class StoringModelService implements IStoringModelService {

	/**
	 * 每个元数据生成一个存储模型（特征即元数据属性），每个外键生成外键特征到所引用特征的多对一关系
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public Map<String, Object> autoCreateStoringModelsByMetadata(List<Metadata> metadatas, List<Map<String, Object>> relations,
			Subject subject, Audit audit) {
		// One manager for the whole call saves every model below; it runs inside the method's
		// transaction, rolled back on any exception.
		StoringModelManager smm = new StoringModelManagerImpl(audit.getMetadataVersion(), MdaEngineUtils.getEngine());
		Map<String, StoringModel> modelMap = new HashMap<String, StoringModel>();		// 表名-存储模型
		Map<String, MetadataProperty> propMap = new HashMap<String, MetadataProperty>();	// 表名@@字段名-元数据属性
		for (Metadata md : metadatas) {
			StoringModel sm = new StoringModel();
			// 存储模型的id即原始id，带版本号
			sm.setSourceId(UuidUtil.getUuid() + audit.getMetadataVersion());
			sm.setName(md.getName());
			sm.setCode(md.getCode());
			sm.setDisplayName(md.getName());
			sm.setEnDisplayName(md.getEnDisplayName());
			sm.setDescription(md.getDescription());
			// Every model goes into the same subject: its id as package, its domain as business
			// domain.
			sm.setPackageName(subject.getId());
			sm.setBusinessDomain(subject.getDomainId());
			sm.setProjectId(md.getProjectId());
			for (MetadataProperty mp : md.getProperties()) {
				LdmProperty lp = new LdmProperty();
				lp.setName(mp.getName());
				lp.setCode(mp.getCode());
				lp.setMetadataProperty(mp);
				lp.setOwner(sm);
				lp.setOwnerAlias(sm.getEnDisplayName());
				sm.getProperties().add(lp);
				// Keys use the metadata's English display name, which must equal the relation
				// rows' TABLE_NAME and R_TABLE_NAME exactly, case included, since HashMap lookups
				// are exact.
				propMap.put(md.getEnDisplayName() + "@@" + mp.getEnDisplayName(), mp);
			}
			// A later metadata with the same English name overwrites the earlier entry.
			modelMap.put(md.getEnDisplayName(), sm);
		}
		// 外键：外键特征多对一指向所引用的特征，关系属于外键所在的存储模型；所引用的表未反映的外键不生成
		Map<String, String> mapFkConstraint = new HashMap<String, String>();
		for (Map<String, Object> relation : relations) {
			// Also the key of mapFkConstraint, e.g. "ORDERS@@CUSTOMER_ID".
			String key = relation.get("TABLE_NAME") + "@@" + relation.get("COLUMN_NAME");
			MetadataProperty source = propMap.get(key);
			MetadataProperty target = propMap.get(relation.get("R_TABLE_NAME") + "@@" + relation.get("R_COLUMN_NAME"));
			if (source == null || target == null) {
				continue;
			}
			// Non-null here, because a found source means a metadata was registered under this
			// same table name in both maps.
			StoringModel sm = modelMap.get(relation.get("TABLE_NAME"));
			MetadataProRelate ship = new MetadataProRelate();
			ship.setId(UuidUtil.getUuid());
			ship.setOwner(sm.getId());
			ship.setProjectId(sm.getProjectId());
			ship.setPackageName(sm.getPackageName());
			ship.setRelationship(Relationship.MANY_TO_ONE);
			ship.setSource(source);
			ship.setSourceMetadata(source.getOwner().getId());
			ship.setTarget(target);
			ship.setTargetMetadata(target.getOwner().getId());
			// Attached to the model holding the foreign key; createDiagram reads it from there to
			// draw the line.
			sm.getPropertyRelationships().add(ship);
			// 键名小写：数据库反映的行不区分大小写，PowerDesigner反映的关系键为constraint_name
			mapFkConstraint.put(key, (String) relation.get("constraint_name"));
		}
		// Saved in the order of the metadata list, so the returned models and the diagram's class
		// numbering follow that order.
		List<StoringModel> models = new ArrayList<StoringModel>();
		for (Metadata md : metadatas) {
			models.add(smm.save(modelMap.get(md.getEnDisplayName())));
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("models", models);
		// Drawn from the models returned by save, not from the unsaved ones in modelMap.
		map.put("diagram", createDiagram(models, subject));
		map.put("mapFkConstraint", mapFkConstraint);
		return map;
	}

	/**
	 * 存储模型图：每个存储模型一个类（cls，uuid为去掉版本号的模型id，字段id为去掉版本号的特征id），每个外键一条连线
	 */
	private Diagram createDiagram(List<StoringModel> models, Subject subject) {
		// Four-digit counters give uids such as GraphicNodeClass0001; beyond 9999 the format
		// simply grows wider.
		DecimalFormat df = new DecimalFormat("0000");
		Map<String, String> uidMap = new HashMap<String, String>();	// 元数据属性id-所在类的uid
		Map<String, String> lpIdMap = new HashMap<String, String>();	// 元数据属性id-特征id
		StringBuilder classes = new StringBuilder("<classes>\n");
		StringBuilder lines = new StringBuilder("<lines>\n");
		int count = 0;
		for (StoringModel sm : models) {
			// Each class sits 20 units further right and down than the last: the first at (40,40),
			// the second at (60,60).
			String uid = "GraphicNodeClass" + df.format(++count);
			classes.append("<cls uid=\"").append(uid).append("\" uuid=\"").append(MetadataVersionUtils.getSubId(sm.getId()))
					.append("\" x=\"").append(20 + 20 * count).append("\" y=\"").append(20 + 20 * count).append("\" name=\"")
					.append(sm.getDisplayName()).append("\" nameEn=\"").append(sm.getEnDisplayName()).append("\">\n");
			for (LdmProperty lp : sm.getProperties()) {
				// Both maps are keyed by metadata property id, the same objects the relationships
				// point at, so the line loop can find each end's class and field.
				uidMap.put(lp.getMetadataProperty().getId(), uid);
				lpIdMap.put(lp.getMetadataProperty().getId(), MetadataVersionUtils.getSubId(lp.getId()));
				classes.append("<field id=\"").append(MetadataVersionUtils.getSubId(lp.getId())).append("\" name=\"").append(lp.getName())
						.append("\" nameEn=\"").append(lp.getMetadataProperty().getEnDisplayName()).append("\" dataType=\"")
						.append(lp.getMetadataProperty().getDataType()).append("\"/>\n");
			}
			classes.append("</cls>\n");
		}
		// Restarted so line uids number from GraphicLineFk0001.
		count = 0;
		for (StoringModel sm : models) {
			for (MetadataProRelate ship : sm.getPropertyRelationships()) {
				lines.append("<line uid=\"GraphicLineFk").append(df.format(++count)).append("\" startEntity=\"")
						.append(uidMap.get(ship.getSource().getId())).append("\" endEntity=\"").append(uidMap.get(ship.getTarget().getId()))
						.append("\" startProperty=\"").append(lpIdMap.get(ship.getSource().getId())).append("\" endProperty=\"")
						.append(lpIdMap.get(ship.getTarget().getId())).append("\" relateType=\"").append(ship.getRelationship().getIndex())
						.append("\"/>\n");
			}
		}
		Diagram diagram = new Diagram();
		diagram.setOrderId(subject.getId());
		diagram.setOrderName("LD");
		// The recorder is the user of the current account view.
		diagram.setRecorder(AccountHelper.getUserView().getUser().getId());
		diagram.setRecordDate(new Date());
		// Classes and lines are wrapped in one er root element.
		diagram.setDiagramStr("<er>\n" + classes + "</classes>\n" + lines + "</lines>\n</er>");
		return diagram;
	}
}
