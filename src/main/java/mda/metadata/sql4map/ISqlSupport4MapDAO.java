package mda.metadata.sql4map;

import java.util.List;
import java.util.Map;

import mda.metadata.MdaDaoException;
import mda.metadata.entites.Pdm;

/**
 * Reads and writes rows of a Pdm's table as maps keyed by the Pdm's field names.
 */
public interface ISqlSupport4MapDAO {
   
   
   /**
    * 根据查询条件得到Map对象列表
    * @param queryString
    * @param queryParams
    */
   public List<Map<String,Object>> getMapListBySql(Pdm pdm,String queryString, Map<String, Object> queryParams) ;
   
   /**
    * 保存Map对象
    * @param saveObj 需要保存的Map对象
    */
   public Map<String,Object> saveByMap(Map<String,Object> saveObj,Pdm pdm);
   
   /**
    * 根据主键跟新Map对象
    * @param obj 需要更新的Map对象
    */
   public Map<String,Object> updateByMap(Map<String,Object> obj,Pdm pdm) throws MdaDaoException;
   
   /**
    * 删除Map对象
    * @param obj 需要删除的Map对象
    */
   public void deleteByMap(Map<String,Object> obj,Pdm pdm) throws MdaDaoException; 
   
   /**
    * Builds an insert with the values written into the SQL text. A blank primary key in saveObj is
    * replaced with a generated UUID.
    */
   public String getInsertSql4ObjParam(Map<String, Object> saveObj,Pdm pdm,Object[] parameter) ;
}
