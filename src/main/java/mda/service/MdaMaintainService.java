package mda.service;

import java.util.List;
import java.util.Map;

import mda.metadata.MdaException;
import mda.metadata.entites.Vdm;

/**
 * CRUD on dynamic objects represented as maps, selected by object name.
 */
public interface MdaMaintainService {

 /**
  * Returns an empty map-shaped object for the named type.
  */
 Map<String, Object> newObject(String name);
 
 /**
  * 保存对象 
  * @param object 待保存的对象
  * @param name 对象名称
  */
 void save(Map<String, Object> object, String name)throws MdaException;
 
 /**
  * 更新对象
  * @param object 待更新的对象
  * @param name 对象名称
  */
 void update(Map<String, Object> object, String name)throws MdaException;
 
 /**
  * 删除对象
  * @param object 待删除的对象
  * @param name 对象名称
  */
 void delete(Map<String, Object> object, String name)throws MdaException;
 
 /**
  * 逻辑删除对象
  * @param object 待删除的对象
  * @param name 对象名称
  */
 void deleteLogical(Map<String, Object> object, String name)throws MdaException;
 
 /**
  * 查询
  * @param name 对象名称
  * @param condition 对象的组合条件
  * @return
  */
 List<Map<String, Object>> search(String name,
			String condition, Map<String, Object> object);
 
 /**
  * 查询某制定的对象
  * @param name 对象名称
  * @param id
  * @return
  */
 Map<String, Object> getById4Front(String name,String id);
 /**
  * 将Map中的list[name,value]列表转码为Map[name :value]list
  * @param list
  * @param vdm
  */
 void transformToFrontObj(List<Map<String, Object>> list,  Vdm vdm);
 /**
  * 转换关联对象（前后台数据转换使用）
  * @param list
  * @param vdm
  * @param isMulti 
  */
 void transformRelateObj(List<Map<String, Object>> list,  Vdm vdm, boolean isMulti);
 
 /**
  * 转换主对象控制属性数量（前后台数据转换使用）
  * @param list
  * @param vdm
  * @param isMulti
  */
 void transformParentProperty(List<Map<String, Object>> list,  Vdm vdm,boolean isMulti);
 
 /**
  * 转换新增时主对象控制属性数量（前后台数据转换使用）
  * @param list
  * @param vdm
  * @param isMulti
  */
 void transformParentProperty4AllData(List<Map<String, Object>> list,  Vdm vdm,boolean isMulti);
}
