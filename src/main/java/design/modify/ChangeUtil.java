/*
 * Compares two lists of beans matched by an id property read through commons-beanutils
 * PropertyUtils and returns ChangeVO records. Ids only in the old list give DEL, ids only in the
 * new list give NEW, and shared ids give one MODITY per compare field whose values differ. Ids
 * become strings through ObjectUtils.toString. Results come in this order: all DEL entries in
 * old-list order, then NEW or MODITY entries in new-list order.
 */
package design.modify;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.ObjectUtils;

/**
 * 字段比较工具类
 *
 */
public class ChangeUtil {
    /**
     * 集合变化比较
     * @param newList 新集合
     * @param oldList 原集合
     * @param idProperty 标识字段
     * @param compareFields 比较字段
     */
    public static List<ChangeVO> compareList(List newList,List oldList,String idProperty,List<String> compareFields){
        //变化列表
        List<ChangeVO> rsList=new ArrayList<ChangeVO>();
        // Both maps are keyed by the id string. If two objects share an id, the later one replaces
        // the earlier in its map.
        Map<String,Object> newMap=new HashMap<String,Object>();
        Map<String,Object> oldMap=new HashMap<String,Object>();
        try {
            for(Object newObj:newList){
                // ObjectUtils.toString turns a null id into "", so all objects without an id share
                // one key and are matched as if they were the same object.
                newMap.put(ObjectUtils.toString(PropertyUtils.getProperty(newObj,idProperty)),newObj);
            }

            //删除的
            for(Object oldObj:oldList){
                String id=ObjectUtils.toString(PropertyUtils.getProperty(oldObj,idProperty));
                oldMap.put(id,oldObj);
                // newMap is complete before this loop starts, so each old object is checked
                // against every new id. An id repeated in oldList yields one DEL per occurrence.
                if(!newMap.containsKey(id)){
                    rsList.add(new ChangeVO(id,CompareTypeEnum.DEL));
                }
            }

            for(Object newObj:newList){
                String id=ObjectUtils.toString(PropertyUtils.getProperty(newObj,idProperty));
                if(!oldMap.containsKey(id)){
                    //新增的
                    ChangeVO vo=new ChangeVO(id,CompareTypeEnum.NEW);
                    vo.setNewObj(newObj);
                    rsList.add(vo);
                    continue;
                }else{
                    //值修改的
                    Object oldObj=oldMap.get(id);

                    // compareFields must not be null. ObjectUtils.equals counts two nulls as
                    // equal, so a field that is null on both sides is not reported. For example,
                    // if price is 10 in the old object and 12 in the new one, one MODITY is added
                    // with changeProperty "price", old value "10" and new value "12".
                    for(String comparentField:compareFields){
                        if(!ObjectUtils.equals(PropertyUtils.getProperty(newObj,comparentField),PropertyUtils.getProperty(oldObj,comparentField))){
                            //记录修改的字段
                            ChangeVO change=new ChangeVO(id,CompareTypeEnum.MODITY);
                            change.setId(id);
                            change.setChangeProperty(comparentField);
                            //记录原来的对象
                            change.setOldObj(oldObj);
                            change.setNewObj(newObj);
                            change.setOldPropertyVal(ObjectUtils.toString(PropertyUtils.getProperty(oldObj,comparentField)));
                            change.setNewPropertyVal(ObjectUtils.toString(PropertyUtils.getProperty(newObj,comparentField)));

                            rsList.add(change);
                        }
                    }


                }

            }

            return rsList;

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return rsList;


    }
}
