package design.metamodel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import design.metamodel.domain.Metamodel;
import design.metamodel.service.IMetamodelService;
import mda.metadata.enums.DataType;
import mda.metadata.enums.UsageEnum;

/** Test input: the Metamodel rows (layout of dm_metadata / dm_metadata_pro) the engine needs, added where missing. */
public final class MetamodelSeed {

	private static final String[][] ENTITY = { { "id", "STRING" }, { "name", "STRING" }, { "enDisplayName", "STRING" },
			{ "packageName", "STRING" }, { "version", "STRING" }, { "projectId", "STRING" }, { "enabled", "BOOLEAN" } };
	private static final String[][] PROPERTY = { { "id", "STRING" }, { "owner", "STRING" }, { "name", "STRING" } };

	public static void ensure(IMetamodelService service) throws Exception {
		ensure(service, Metamodel.LAYERORDER_ENTITY, ENTITY);
		ensure(service, Metamodel.LAYERORDER_PROPERTY, PROPERTY);
	}

	private static void ensure(IMetamodelService service, String layer, String[][] columns) throws Exception {
		Map<String, Object> cond = new HashMap<String, Object>();
		cond.put("catalogLayer", layer);
		List<Metamodel> existing = service.getListByParams4HQL(cond);
		int order = 0;
		for (String[] c : columns) {
			boolean found = false;
			for (Metamodel m : existing) {
				found |= layer.equals(m.getCatalogLayer()) && c[0].equalsIgnoreCase(m.getName());
			}
			if (!found) {
				Metamodel m = new Metamodel();
				m.setName(c[0]);
				m.setCnName(c[0]);
				m.setCatalogLayer(layer);
				m.setUsage(UsageEnum.MASTER);
				m.setDatatype(DataType.valueOf(c[1]));
				m.setOrderNo(++order);
				service.saveOrUpdateMetamodel(m);
			}
		}
	}
}
