/*
 * Static helpers that group a virtual model's properties by physical table. Each helper finds the
 * physical property for a view property through pdmPropertyMap, keyed by the source id.
 * getTableInfoByVdmMetadata and getUpdatablePropertyInfoByVdmMetadata key by table alias, using
 * the same suffix rule as VdmMetadata2SQL. The other two helpers key by lowercased table name.
 * Results are new HashMaps of string-keyed schema maps, so their iteration order is unspecified.
 */
package mda.sqlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mda.metadata.entites.Pdm;
import mda.metadata.entites.PdmProperty;
import mda.metadata.entites.Vdm;
import mda.metadata.entites.VdmProperty;
import mda.metadata.enums.DataType;

import org.apache.commons.lang3.StringUtils;

public class VdmMetadataUtils {
	
	//从vdm结构获取涉及的表信息
	public static Map<String, Map<String, Object>> getTableInfoByVdmMetadata(Vdm vdmMetadata, Map<String, PdmProperty> pdmPropertyMap){
		// Maps each alias to a schema with tableId, tableName, joinType, pdm, metaDataProperty,
		// tableAlias and, when found, primaryKey.
		Map<String, Map<String, Object>> tableList = new HashMap<String,Map<String,Object>>();
		
		//从vdm中获取所有属性
		List<VdmProperty> properties = vdmMetadata.getProperties();
		
		//对vdm这个虚拟数据模型中的属性,进行循环分析
		for(VdmProperty property : properties){
			PdmProperty pdmProperty = pdmPropertyMap.get(property.getSource().getId());
			// View properties without a mapped physical property are skipped.
			if(pdmProperty != null){
				String tableAlias = pdmProperty.getOwner().getTableName().toLowerCase() + "4" ;
				if(pdmProperty.getMetadataProperty().getOwner().getId().equals(vdmMetadata.getMasterMetadata().getId())){
					//PDM属性属于当前的VDM的主数据时使用单独的别名
					tableAlias = pdmProperty.getOwner().getTableName().toLowerCase() + "91" + "4";
				}
				
				// The first property seen for an alias fixes joinType and metaDataProperty. Later
				// properties for that alias can only set primaryKey.
				if(!tableList.containsKey(tableAlias)){
					HashMap<String, Object> tableSchema = new HashMap<String, Object>();
					tableSchema.put("tableId", pdmProperty.getOwner().getId());
					tableSchema.put("tableName", pdmProperty.getOwner().getTableName().toLowerCase());
					tableSchema.put("joinType", property.getJoinType());
					tableSchema.put("pdm", pdmProperty.getOwner());
					tableSchema.put("metaDataProperty", pdmProperty.getMetadataProperty());
					// The flag is a Boolean, and null counts as not a key.
					if ((pdmProperty.getIsPrimaryKey() != null) && (pdmProperty.getIsPrimaryKey())) {
						tableSchema.put("primaryKey", pdmProperty.getFieldName());
					}
					if (pdmProperty.getMetadataProperty().getOwner().getId().equals(vdmMetadata.getMasterMetadata().getId())) {
						tableSchema.put("tableAlias", tableAlias);
					} else {
						tableSchema.put("tableAlias", tableAlias);
					}
					tableList.put(tableAlias, tableSchema);
				}else{
					Map<String, Object> tableSchema = tableList.get(tableAlias);
					// If several key properties share an alias, the last one seen wins.
					if ((pdmProperty.getIsPrimaryKey() != null) && (pdmProperty.getIsPrimaryKey())) {
						tableSchema.put("primaryKey", pdmProperty.getFieldName());
					}
				}
			}
		}
		
		// Second pass: tables where no selected property was a key fall back to the first of the
		// model's primary properties. If the model has none, primaryKey stays absent.
		Iterator<Map<String, Object>> i = tableList.values().iterator();
		while (i.hasNext()) {
			Map<String, Object> tableSchema = i.next();
			if (!tableSchema.containsKey("primaryKey")) {
				Pdm pdm = (Pdm)tableSchema.get("pdm");
				List<PdmProperty> pkList = pdm.getPrimaryProperties();
				if ((pkList != null) && (pkList.size() > 0)) {
					tableSchema.put("primaryKey", pkList.get(0).getFieldName());
				}
			}
		}
		return tableList;
	}
	
	//从vdm结构获取可以更新的表与seq
	public static Map<String, Map<String, Object>> getUpdatableTableInfoByVdmMetadata(Vdm vdmMetadata, Map<String, PdmProperty> pdmPropertyMap) {
		// The key is the lowercased table name, so master and non-master uses of one table share a
		// single entry.
		Map<String, Map<String, Object>> tableMap = new HashMap<String,Map<String,Object>>();
		
		//获取vdm中的属性,进行循环操作
		List<VdmProperty> properties = vdmMetadata.getProperties();
		for(VdmProperty property : properties){
			// Properties with a null source are skipped.
			if(property.getSource() != null){
				PdmProperty pdmProperty = pdmPropertyMap.get(property.getSource().getId());
				if(!tableMap.containsKey(pdmProperty.getOwner().getTableName().toLowerCase())){
					HashMap<String, Object> tableSchema = new HashMap<String, Object>();
					tableSchema.put("tableName", pdmProperty.getOwner().getTableName().toLowerCase());
					tableSchema
							.put("cdcTableName", pdmProperty.getOwner().getCdcTableName().toLowerCase());
					// StringUtils.lowerCase turns a null sequence name into a stored null.
					tableSchema
							.put("seqName", StringUtils.lowerCase(pdmProperty.getOwner().getSequenceName()));
					tableSchema
							.put("cdcSeqName", pdmProperty.getOwner().getCdcSequenceName().toLowerCase());
					// Here primaryKey holds the whole list of primary properties, not a single
					// field name.
					tableSchema.put("primaryKey", pdmProperty.getOwner().getPrimaryProperties());
					tableSchema.put("generatedPolicy", pdmProperty.getOwner().getGenerationPolicy());
					tableMap.put(pdmProperty.getOwner().getTableName().toLowerCase(), tableSchema);
				}
			}
		}
		return tableMap;
	}

	//从vdm结构获取所有的属性
	public static Map<String, Map<String, PdmProperty>> getAllPropertyByVdmMetadata(Vdm vdmMetadata, Map<String, PdmProperty> pdmPropertyMap){
		// Nested map from lowercased table name to field name to physical property. A repeated
		// field name replaces the earlier entry.
		Map<String, Map<String, PdmProperty>> allPropertyList = new HashMap<String,Map<String,PdmProperty>>();
		
		List<VdmProperty> properties = vdmMetadata.getProperties();
		for(VdmProperty property : properties){
			//从以前的分析中获取指定的pdm属性
			PdmProperty pdmProperty = pdmPropertyMap.get(property.getSource().getId());
			if(!allPropertyList.containsKey(pdmProperty.getOwner().getTableName().toLowerCase())){
				
				Map<String, PdmProperty> pdmMap = new HashMap<String,PdmProperty>();
				pdmMap.put(pdmProperty.getFieldName(), pdmProperty);
				allPropertyList.put(pdmProperty.getOwner().getTableName().toLowerCase(), pdmMap);
			}else{
				allPropertyList.get(pdmProperty.getOwner().getTableName().toLowerCase()).put(pdmProperty.getFieldName(), pdmProperty);
			}
		}
		return allPropertyList;
	}
	
	//用于操作数据库的表方法.主要关注的实际的属性数据
	public static Map<String, List<Map<String, Object>>> getUpdatablePropertyInfoByVdmMetadata(Vdm vdmMetadata, Map<String, PdmProperty> pdmPropertyMap) {
		// Maps each table alias to a list of per-property schemas, kept in the view's property
		// order.
		Map<String, List<Map<String, Object>>> propertyMap = new HashMap<String,List<Map<String,Object>>>();
		
		List<VdmProperty> properties = vdmMetadata.getProperties();
		for(VdmProperty property : properties){
			PdmProperty pdmProperty = pdmPropertyMap.get(property.getSource().getId());
			HashMap<String, Object> propertySchema = new HashMap<String, Object>();
			// The view property id is stored lowercased.
			propertySchema.put("propertyId", property.getId().toLowerCase());
			propertySchema.put("tableName", pdmProperty.getOwner().getTableName().toLowerCase());
			
			//table4
			String tableAlias = pdmProperty.getOwner().getTableName().toLowerCase() + "4";
			if (pdmProperty.getMetadataProperty().getOwner().getId()
					.equals(vdmMetadata.getMasterMetadata().getId())) {
				tableAlias = pdmProperty.getOwner().getTableName().toLowerCase() + "91" + "4";
			}
			propertySchema.put("tableAlias", tableAlias);
			//将数据表标记为CDC表
			if (StringUtils.isNotBlank(pdmProperty.getOwner().getTableName())) {
				// The name is derived by prefix, so only the table part is lowercased, e.g.
				// "CDC_orders".
				propertySchema.put("cdcTableName", "CDC_" + pdmProperty.getOwner().getTableName().toLowerCase());
			}
			//将数据表标记为CDCSEQ
			if (StringUtils.isNotBlank(pdmProperty.getOwner().getSequenceName())) {
				// When the sequence name is blank, cdcSeqName is left out.
				propertySchema.put("cdcSeqName", "CDC_" + pdmProperty.getOwner().getSequenceName().toLowerCase());
			}
			
			propertySchema.put("fieldName", pdmProperty.getFieldName().toLowerCase());
			
			propertySchema.put("fieldAlias", property.getAlias());
			
			// This is the property's own Boolean key flag and may be null.
			propertySchema.put("primaryKey", pdmProperty.getIsPrimaryKey());
			propertySchema.put("generatedPolicy", pdmProperty.getOwner().getGenerationPolicy());
			propertySchema.put("pdmProperty", pdmProperty);
			propertySchema.put("vdmProperty", property);
			//确定字段类型
			if (pdmProperty.getDataType() == null) {
				propertySchema.put("fieldType", DataType.STRING);
			} else {
				propertySchema.put("fieldType", pdmProperty.getDataType());
			}

			// The first property for an alias creates its list, and later ones append to it.
			if (propertyMap.containsKey(tableAlias)) {
				List<Map<String, Object>> propertyList = propertyMap.get(tableAlias);
				propertyList.add(propertySchema);
			} else {
				List<Map<String, Object>> propertyList = new ArrayList<Map<String, Object>>();
				propertyList.add(propertySchema);
				propertyMap.put(tableAlias, propertyList);
			}
		}   
		return propertyMap;
    }
	
}
