/*
 * Maintains records of a named Vdm, where a master row holds each child Vdm's rows as a nested
 * list keyed by the child Vdm's name, and shapes those records for a front end. On save and
 * update, child entries arrive as JSON text and are parsed into lists, date strings become Date
 * objects, and a delete-flag field is written on every row at every depth before the DAO writes
 * the whole tree. On reads, getById builds a primary-key query; dates then become text, children
 * are turned back into JSON, and related or parent keys gain a display value from the referenced
 * record's business property. Every Vdm definition comes from the VERSION_WHOLE manager, and the
 * Vdm name is also the entity name passed to the DAO.
 */
package mda.service.impl;

import com.google.gson.reflect.TypeToken;

import design.ConstantsIdse;
import design.metadata.service.impl.MetadataService;
import design.metadata.service.impl.VdmService;

import framework.common.dao.IBaseDAO;
import framework.common.helpers.JsonHelper;
import framework.common.tools.ext.ListUtils;
import framework.common.tools.map.ExtHashMap;
import framework.web.controller.BaseController;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import mda.dao.IMDABaseDAO;
import mda.metadata.MdaException;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.MetadataProRelate;
import mda.metadata.entites.MetadataProperty;
import mda.metadata.entites.Vdm;
import mda.metadata.entites.VdmProperty;
import mda.metadata.enums.DataType;
import mda.metadata.managers.VdmManager;
import mda.service.MdaMaintainService;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.util.HtmlUtils;

public class MdaMaintainServiceImpl implements MdaMaintainService {
	/**
	 * DAO used for every read and write here, with the Vdm name as the entity to act on.
	 */
	@Resource
	private IMDABaseDAO mdaBaseDAO;

	@Override
	@Transactional(value="transactionManager4Mda", rollbackFor = Exception.class)
	public void save(Map<String, Object> obj, String vdmName) throws MdaException {
		Vdm vdm = VdmService.getVdmManager(ConstantsIdse.VERSION_WHOLE).findByName(vdmName);
		convertCombineJsonToObj(obj, vdmName);
		transformToBackObj(Arrays.asList(obj), vdm);
		setDataProperties(Arrays.asList(obj), vdm, ConstantsIdse.FIELD_DELETE_FLAG, "1");
		this.mdaBaseDAO.save(vdmName, Arrays.asList(obj));
	}

	@Override
	@Transactional(value="transactionManager4Mda", rollbackFor = Exception.class)
	public void update(Map<String, Object> obj, String vdmName) throws MdaException {
		Vdm vdm = VdmService.getVdmManager(ConstantsIdse.VERSION_WHOLE).findByName(vdmName);
		convertCombineJsonToObj(obj, vdmName);
		transformToBackObj(Arrays.asList(obj), vdm);
		// Same steps as save, but rows are flagged "2" before the DAO update.
		setDataProperties(Arrays.asList(obj), vdm, ConstantsIdse.FIELD_DELETE_FLAG, "2");
		this.mdaBaseDAO.update(vdmName, Arrays.asList(obj));
	}

	@Override
	@Transactional(value="transactionManager4Mda", rollbackFor = Exception.class)
	public void delete(Map<String, Object> obj, String vdmName) throws MdaException {
		Vdm vdm = VdmService.getVdmManager(ConstantsIdse.VERSION_WHOLE).findByName(vdmName);
		// No JSON parsing happens here, so child entries in obj must already be lists or absent
		// for setDataProperties' cast; every row is flagged "3".
		setDataProperties(Arrays.asList(obj), vdm, ConstantsIdse.FIELD_DELETE_FLAG, "3");
		this.mdaBaseDAO.delete(vdmName, Arrays.asList(obj));
		
	}
	@Override
	@Transactional(value="transactionManager4Mda", rollbackFor = Exception.class)
	public void deleteLogical(Map<String, Object> obj, String vdmName) throws MdaException {
		Vdm vdm = VdmService.getVdmManager(ConstantsIdse.VERSION_WHOLE).findByName(vdmName);
		// Flags rows "3" as delete does, then calls the DAO's logical delete instead of the
		// physical one.
		setDataProperties(Arrays.asList(obj), vdm, ConstantsIdse.FIELD_DELETE_FLAG, "3");
		this.mdaBaseDAO.deleteLogical(vdmName, Arrays.asList(obj));
		
	}
	@SuppressWarnings("Duplicates")
	@Override
	public List<Map<String, Object>> search(String vdmName, String condition, Map<String, Object> parameters) {
		List<Map<String, Object>> list=null;
		try {
			// If the DAO throws MdaException, the trace is printed and null is returned, so
			// callers must expect null as well as an empty list.
			list=this.mdaBaseDAO.findMapList(vdmName, condition, parameters);
		} catch (MdaException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public Map<String, Object> getById4Front(String vdmName, String id) {
		// transformToFrontObj recurses into child lists, so it must run while children are still
		// lists; only after it are they turned into JSON. The relate and parent lookups that
		// follow touch only top-level fields.
		Map<String, Object> map = getById(vdmName, id);
		Vdm vdm = VdmService.getVdmManager(ConstantsIdse.VERSION_WHOLE).findByName(vdmName);
		transformToFrontObj(Arrays.asList(map), vdm);
		convertCombineObjToJson(map, vdmName);
		transformRelateObj(Arrays.asList(map), vdm, false);
		transformParentProperty(Arrays.asList(map), vdm, false);
		return map;
	}

	@SuppressWarnings("Duplicates")
	public Map<String, Object> getById(String vdmName, String id) {
		//获取Vdm的查询条件
		String condition = "";
		Map<String, Object> params = new HashMap<String, Object>();
		// Only the first primary-key property is used: for a key named userId the condition is
		// "userId = :userId" with id bound to that name. With no key property, the condition stays
		// empty and no parameters are bound.
		Metadata metadata = VdmService.getVdmManager(ConstantsIdse.VERSION_WHOLE).findByName(vdmName).getMasterMetadata();
		for(MetadataProperty prop : metadata.getProperties()) {
			if(prop.getIsPrimaryKey()) {
				condition = prop.getEnDisplayName() + " = :" + prop.getEnDisplayName();
				params.put(prop.getEnDisplayName(), id);
				break;
			}
		}
		List<Map<String, Object>> list=null;
		try {
			list=this.mdaBaseDAO.findMapList(vdmName, condition, params);
		} catch (MdaException e) {
			e.printStackTrace();
		}
		return (Map<String, Object>)ListUtils.getFristObjectInList(list);
	}

	@Override
	public Map<String, Object> newObject(String vdmName) {
		// Only non-blank defaults are copied, as their raw strings keyed by enDisplayName;
		// properties without a default are absent rather than null.
		Map<String, Object> data = new HashMap<String, Object>();
		Metadata metadata = VdmService.getVdmManager(ConstantsIdse.VERSION_WHOLE).findByName(vdmName).getMasterMetadata();
		for(MetadataProperty prop : metadata.getProperties()) {
			if(StringUtils.isNotBlank(prop.getDefaultValue())) {
				data.put(prop.getEnDisplayName(), prop.getDefaultValue());
			}
		}
		return data;
	}

	@SuppressWarnings("Duplicates")
	private void convertCombineJsonToObj(Map<String, Object> data, String vdmName) {
		VdmManager vm = VdmService.getVdmManager(ConstantsIdse.VERSION_WHOLE);
		Vdm rootVdm = vm.findByName(vdmName);
		// The like pattern matches every Vdm whose layerOrder begins with the root's, e.g. root
		// "01" also matches "0101" and "010102", so entries at every depth are read from this one
		// top-level map by name.
		List<Vdm> vdmList = vm.listSimpleCondition(new ExtHashMap().putValue("like :layerOrder", rootVdm.getLayerOrder() + "%"), IBaseDAO.Order.create("layerOrder", false));
		for(Vdm vdm : vdmList) {
			if(!vdm.getId().equals(rootVdm.getId())) {
				String childVdmName = vdm.getName();
				// A missing entry becomes an empty string through ObjectUtils.toString. The
				// literal "[]" becomes an empty list; any other text is HTML-unescaped, passed
				// through decodeToString4Special, then parsed as a list of maps.
				String json = ObjectUtils.toString(data.get(childVdmName));
				List<Map<String, Object>> list = null;
				if(json.equals("[]")) {
					list = new ArrayList<Map<String, Object>>();
				} else {
					list = (List<Map<String, Object>>)JsonHelper.jsonToObjectByType(BaseController.decodeToString4Special(HtmlUtils.htmlUnescape(json)), 
							new TypeToken<List<Map<String, Object>>>(){}.getType());
				}
				data.put(childVdmName, list);
			}
		}
	}
	
	/**
	 * Writes key=value into each row, then recurses into each child Vdm's nested list; null child
	 * entries are skipped, and non-null ones must already be lists of maps.
	 */
	private void setDataProperties(List<Map<String, Object>> datas, Vdm vdm, String key, String value) {
		for(Map<String, Object> data : datas) {
			data.put(key, value);
			for(Vdm child : vdm.getChildrens()) {
				if(data.get(child.getName()) != null) {
					setDataProperties((List<Map<String, Object>>)data.get(child.getName()), child, key, value);
				}
			}
		}
	}
	
	@SuppressWarnings("Duplicates")
	private void convertCombineObjToJson(Map<String, Object> data, String vdmName) {
		VdmManager vm = VdmService.getVdmManager(ConstantsIdse.VERSION_WHOLE);
		Vdm rootVdm = vm.findByName(vdmName);
		// Uses the same layerOrder prefix selection as convertCombineJsonToObj, replacing each
		// non-root Vdm's entry with its JSON text.
		List<Vdm> vdmList = vm.listSimpleCondition(new ExtHashMap().putValue("like :layerOrder", rootVdm.getLayerOrder() + "%"), IBaseDAO.Order.create("layerOrder", false));
		for(Vdm vdm : vdmList) {
			if(!vdm.getId().equals(rootVdm.getId())) {
				String childVdmName = vdm.getName();
				String json = JsonHelper.objectToJson(data.get(childVdmName));
				data.put(childVdmName, json);
			}
		}
	}
	
	@SuppressWarnings("Duplicates")
	private void transformToBackObj(List<Map<String, Object>> list, Vdm vdm) {
		// Only DATE properties of the master metadata are converted; blank or missing values are
		// left unchanged.
		for(MetadataProperty mp : vdm.getMasterMetadata().getProperties()) {
			if(mp.getDataType().equals(DataType.DATE)) {
				for(Map<String, Object> obj : list) {
					String dateStr = ObjectUtils.toString(obj.get(mp.getEnDisplayName()));
					if(StringUtils.isNotBlank(dateStr)) {
						// DateUtils tries the patterns in turn, date-only first. If none fits, the
						// error becomes an IllegalArgumentException naming the field, which rolls
						// back the surrounding save or update transaction.
						String[] datePasres = new String[] {"yyyy-MM-dd", "yyyy-MM-dd hh:mm:ss"};
						Date date = null;
						try {
							date = DateUtils.parseDate(dateStr, datePasres);
						} catch (ParseException e) {
							throw new IllegalArgumentException("元数据维护日期转换错误: " + mp.getEnDisplayName(), e);
						}
						obj.put(mp.getEnDisplayName(), date);
					}
				}
			}
		}
		for(Map<String, Object> obj : list) {
			for(Vdm child : vdm.getChildrens()) {
				if(obj.get(child.getName()) != null) {
					transformToBackObj((List<Map<String, Object>>)obj.get(child.getName()), child);
				}
			}
		}
	}
	
	@SuppressWarnings("Duplicates")
	@Override
	public void transformToFrontObj(List<Map<String, Object>> list, Vdm vdm) {
		// One pass over the properties records three things: whether an id property exists, the
		// primary key (the last one if there are several), and all DATE properties. The row loop
		// then does no property scanning.
		MetadataProperty pkProp = null;
		boolean isContainId = false;
		List<MetadataProperty> dateProps = new ArrayList<MetadataProperty>();
		for(MetadataProperty mp : vdm.getMasterMetadata().getProperties()) {
			if(mp.getEnDisplayName().equals("id")) {
				isContainId = true;
			}
			if(mp.getIsPrimaryKey()) {
				pkProp = mp;
			}
			if(mp.getDataType().equals(DataType.DATE)) {
				dateProps.add(mp);
			}
		}
		
		for(Map<String, Object> data : list) {
			// When no property is named id, the key value is also copied to "id"; e.g. a row
			// {orderNo: 42} gains id: 42.
			if(!isContainId && pkProp != null) {
				data.put("id", data.get(pkProp.getEnDisplayName()));
			}
			
			for(MetadataProperty mp : dateProps) {
				// DATE values are cast to Date, so they must be Date or null here; the yyyy-MM-dd
				// format drops any time part.
				Date date = (Date)data.get(mp.getEnDisplayName());
				if(date != null) {
					data.put(mp.getEnDisplayName(), DateFormatUtils.format(date, "yyyy-MM-dd"));
				}
				
			}
			
			
			for(Vdm child : vdm.getChildrens()) {
				if(data.get(child.getName()) != null) {
					transformToFrontObj((List<Map<String, Object>>)data.get(child.getName()), child);
				}
			}
		}
	}
	
	@Override
	public void transformRelateObj(List<Map<String, Object>> list, Vdm vdm, boolean isForList) {
		// Keeps only relations whose owner equals their source metadata, indexed both by source
		// metadata and by source property id; a later relation with the same key replaces an
		// earlier one.
		List<MetadataProRelate> metadataProRelateList = MetadataService.getMetadataProRelateManager(ConstantsIdse.VERSION_WHOLE).findAll();
		//Map<Id, 父元数据的Relate>
		Map<String, MetadataProRelate> mapMetadata2MpRelate = new HashMap<String, MetadataProRelate>();
		Map<String, MetadataProRelate> mapMetadataPro2MpRelate = new HashMap<String, MetadataProRelate>();
		for(MetadataProRelate relate : metadataProRelateList ) {
			if(relate.getOwner().equals(relate.getSourceMetadata())) {
				mapMetadata2MpRelate.put(relate.getSourceMetadata(),relate);
				mapMetadataPro2MpRelate.put(relate.getSource().getId(),relate);
			}
		}
		//如果存在当前元数据
		if(mapMetadata2MpRelate.containsKey(vdm.getMasterMetadata().getId())) {
			//遍历Vdm属性
			for(VdmProperty vp : vdm.getProperties()) {
				// For each row, the foreign value is fetched with getById on the target owner's
				// name, one query per row per relation; rows whose target is not found are left
				// unchanged.
				MetadataProRelate mr = mapMetadataPro2MpRelate.get(vp.getSource().getId());
				if(mr != null) {
					for(Map<String, Object> data : list) {
						Map<String, Object> relateData = getById(mr.getTarget().getOwner().getEnDisplayName(),
							ObjectUtils.toString(data.get(mr.getSource().getEnDisplayName())));
						if(relateData == null) {
							continue;
						}
						Vdm relateVdm = VdmService.getVdmManager(ConstantsIdse.VERSION_WHOLE).findByName(mr.getTarget().getOwner().getEnDisplayName());
						// List mode overwrites the key with the target's business value; detail
						// mode keeps the key and adds the value under the property name plus
						// "Name", e.g. deptId gains deptIdName.
						if(isForList) {
							data.put(vp.getName(), relateData.get(relateVdm.getBusinessProp().getName()));
						} else {
							data.put(vp.getName() + "Name", relateData.get(relateVdm.getBusinessProp().getName()));
						}
					}
				}
			}
		}
	}

	@Override
	public void transformParentProperty(List<Map<String, Object>> list, Vdm vdm, boolean isForList) {
		VdmProperty businssProp = vdm.getBusinessProp();
		for(VdmProperty vp : vdm.getProperties()) {
			// The break below limits this to the first parent property. Each non-null parent
			// reference is resolved with getById against this same Vdm, one query per row.
			if(vp.getSource().getIsParentProperty()) {
				for(Map<String, Object> data : list) {
					if(data.get(vp.getName()) != null) {
						Map<String, Object> relateData = getById(vdm.getName(), ObjectUtils.toString(data.get(vp.getName())));
						if(relateData == null) {
							continue;
						}
						if(isForList) {
							data.put(vp.getName(), relateData.get(vdm.getBusinessProp().getName()));
						} else {
							data.put(vp.getName() + "Name", relateData.get(vdm.getBusinessProp().getName()));
						}
					}
				}
				break;
			}
		}
	}
	
	@Override
	public void transformParentProperty4AllData(List<Map<String, Object>> list, Vdm vdm, boolean isForList) {
		// Indexes rows by primary-key text so parent references resolve within the given list
		// without queries; when rows share a key, the last one is kept.
		Map<String, Map<String, Object>> mapDataKey4data = new HashMap<String, Map<String, Object>>();
		for(Map<String, Object> data : list) {
			mapDataKey4data.put(ObjectUtils.toString(data.get(vdm.getMasterMetadata().getPrimaryKeyProp().getEnDisplayName())), data);
		}
		
		VdmProperty businssProp = vdm.getBusinessProp();
		for(VdmProperty vp : vdm.getProperties()) {
			// Unlike transformParentProperty there is no break, so every parent property is
			// resolved; a parent that is not in the list is skipped.
			if(vp.getSource().getIsParentProperty()) {
				for(Map<String, Object> data : list) {
					if(data.get(vp.getName()) != null) {
						// keys are stored as strings, so the parent reference is looked up the same way
						Map<String, Object> relateData = mapDataKey4data.get(ObjectUtils.toString(data.get(vp.getName())));
						if(relateData == null) {
							continue;
						}
						if(isForList) {
							data.put(vp.getName(), relateData.get(vdm.getBusinessProp().getName()));
						} else {
							data.put(vp.getName() + "Name", relateData.get(vdm.getBusinessProp().getName()));
						}
					}
				}
			}
		}
	}
}
