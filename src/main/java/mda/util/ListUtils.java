package mda.util;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 通用 List<T> 操作方法
 */
public class ListUtils {

	/**
	 * 
	 * @param list
	 * @param sortField 排序字段
	 * @param childField 子集字段
	 * @return
	 */
	public static <T>List<T> sortList(List<T> list,String sortField,String childField) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException{
		// Delegates with a default parent/child code length difference of 8 and sorting on.
		return sortList(list, sortField, childField,8);
	}
	/**
	 * 
	 * @param list
	 * @param sortField 排序字段
	 * @param childField 子集字段
	 * @param length 父子集相差长度：如 父（10）子（10 ，12）    length = 2  ；父（10，10）子（10 001，10，001，10，002） length = 8 ...
	 * @return
	 */
	public static <T>List<T> sortList(List<T> list,String sortField,String childField,int length) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException{
		return sortList(list, sortField, childField, length, true);
	}
	/**
	 * @param list
	 * @param sortField 排序字段
	 * @param childField 子集字段
	 * @param isSort 是否排序
	 * @return
	 */
	public static <T>List<T> sortList(List<T> list,String sortField,String childField,boolean isSort) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException{
		// Uses the same default length of 8 as the three-argument overload.
		return sortList(list, sortField, childField, 8, isSort);
	}
	
	/**
	 * @param list 排序集合
	 * @param sortField 排序字段
	 * @param childField 子集字段
	 * @param length 父子集相差长度：如 父（10）子（10 ，12）    length = 2  ；父（10，10）子（10 001，10，001，10，002） length = 8 ...
	 * @param isSort 是否排序
	 * @return 含有子集的 list 集合
	 */
	public static <T>List<T> sortList(List<T> list,String sortField,String childField,int length,boolean isSort) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException{
		if(isSort){
			// Sorting by code puts each parent before its children. Without the sort, a parent
			// must already come earlier in the input for its children to be attached.
			Collections.sort(list,new ComparatorList(sortField));
		}
		List<T> resultList = new ArrayList<T>();
		Map<String,Object> parentMap = new HashMap<String, Object>();
		String layerOrder = null;
		Object parent = null;
		for (T obj : list) { 
			layerOrder = (String)PropertyUtils.getProperty(obj, sortField);
				// The parent key is the code with the last length characters removed. With length
				// 2, "1012" looks up "10". A code shorter than length, or one whose prefix was not
				// seen earlier, becomes a top-level item. The parent's child list must already
				// exist, because it is not created here.
				if(layerOrder.length() >= length && parentMap.get(layerOrder.substring(0, layerOrder.length()-length))!=null){
					//有父对象
					parent =parentMap.get(layerOrder.substring(0, layerOrder.length()-length));
					((List<T>)PropertyUtils.getProperty(parent, childField)).add(obj);
				}else{
					//无父对象 = 顶级对象
					resultList.add(obj);
				}
				// Every item is registered, children included, so deeper levels can attach to it.
				// A duplicate code replaces the earlier entry for later lookups.
				parentMap.put(layerOrder, obj);
		}
		return resultList;
	}
	
	/**
	 * @param list 排序集合
	 * @param uniquneField 唯一标识字段
	 * @param parentField 父级字段
	 * @param childField 子集字段
	 * @return 含有子集的 list 集合
	 */
	public static <T>List<T> sortListByParent(List<T> list,String uniquneField,String parentField,String childField) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException{
		return sortListByParent( list, uniquneField, parentField, childField, false);
	}
	
	

	/**
	 * @param list 排序集合
	 * @param uniquneField 唯一标识字段
	 * @param parentField 父级字段
	 * @param childField 子集字段
	 * @param isSort 是否排序
	 * @return 含有子集的 list 集合
	 */
	public static <T>List<T> sortListByParent(List<T> list,String uniquneField,String parentField,String childField,boolean isSort) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException{
		// The sort here is by the parent field, not by the unique field.
		if(isSort){
			Collections.sort(list,new ComparatorList(parentField));
		}
		List<T> resultList = new ArrayList<T>();
		Map<String,Object> parentMap = new HashMap<String, Object>();
		if(isSort){
			// After sorting by parent id a child may come before its parent, so every item is
			// registered first.
			for (T obj : list) {
				parentMap.put((String)PropertyUtils.getProperty(obj, uniquneField)+"", obj);
			}
		}
		String unique = null;
		String parentId = null;
		Object parent = null;
		for (T obj : list) { 
			 unique = (String)PropertyUtils.getProperty(obj, uniquneField);
			 parentId = (String)PropertyUtils.getProperty(obj, parentField);
			 // A null, empty or "0" parent id marks a top-level item.
			 if(StringUtils.isEmpty(parentId) || parentId.equals("0")){
				 resultList.add(obj);
			 } else {
				//有父对象
					 parent =parentMap.get(parentId);
					 // An item whose parent was not registered earlier is neither attached to a
					 // parent nor returned.
					 if(parent != null){
						 if(PropertyUtils.getProperty(parent,childField)==null){
							 // The child list is created on first use, so parents may start with a
							 // null list.
							 PropertyUtils.setProperty(parent, childField, new ArrayList<T>());
						 };
						 ((List<T>)PropertyUtils.getProperty(parent, childField)).add(obj);
					 }
				}
				// Concatenation turns a null id into the key "null".
				parentMap.put(unique+"", obj);
			
		}
		return resultList;
	}
	
	
	static class ComparatorList<T> implements Comparator<T>{

		private final String field;

		ComparatorList(String field){
			this.field = field;
		}

		@Override
		public int compare(T arg0,T arg1) {
			try {
				String layerOrder1 = (String)PropertyUtils.getProperty(arg0, field);
				String layerOrder2 = (String)PropertyUtils.getProperty(arg1, field);
				// Values are compared in natural String order; a null value counts as empty, as a
				// root's parent id does.
				return StringUtils.defaultString(layerOrder1).compareTo(StringUtils.defaultString(layerOrder2));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			// When reflection fails, the two items compare as equal and keep their relative order.
			return 0;
		}
		
	}
	
	
	
	/**
	 * 将  list 对象所有对象按字段 field，使用regex隔开
	 * @param list
	 * @param field
	 * @param regex
	 * @return
	 */
	public static <T>String toString(List<T> list,String field,String regex){
		StringBuffer sb=new StringBuffer();
		try {
			String value;
			for (T t : list) {
				// With a null or empty field, each element's own toString() is used.
				if(StringUtils.isNotEmpty(field)){
					 value  = BeanUtils.getProperty(t, field);
				}else{
					 value  = t.toString();
				}
				// The separator goes only between values, never before the first one.
				if(sb.length()>0){ sb.append(regex);} 
				sb.append(value);
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} 
		// If reflection fails, the values joined so far are returned.
		return sb.toString();
	}
	
	
	/** obj 本身
	 *  根据树形结构 获得一个 多维对象 obj 本身 + 子集 List 
	 * @param t
	 * @param field 属性字段名称
	 * @return 树形结构 + 查询本身  多维集合 
	 */
	public static <T>List<T> getLayerList(T t,String field){
		List<T> rsList=new ArrayList<T>();
		rsList.add(t);
		List<T> list;
		try {
			list = (List<T>) PropertyUtils.getProperty(t, field);
			// The result is pre-order: the node itself, then each descendant depth-first.
			rsList.addAll(getLayerListByList(list, field));
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return rsList;
	}
	/**
	 * 根据树形结构 获得一个 多维对象 (不包含 本身)obj 子集
	 * @param list
	 * @param field 属性字段名称
	 * @return 树形结构（不包含本身的 多维集合 
	 */
	public static <T>List<T> getLayerListByList(List<T> list,String field){
		List<T> rsList=new ArrayList<T>();
		// A leaf's child list may be null (sortListByParent creates it on first use only).
		if (list == null) {
			return rsList;
		}
		for (T t : list) {
			try {
				rsList.add(t);
				rsList.addAll(getLayerListByList((List<T>) PropertyUtils.getProperty(t, field), field));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
		return rsList;
	}
	/**
	 * 根据 字段 fields 首先依次对比，进行升序排列
	 * @param list
	 * @param fields
	 */
	public static <T>void sortSimple(List<T> list,final String[] fields){		
		Collections.sort(list,new Comparator<T>(){
			public int compare(T o1, T o2) {
				try {
					int rs=0;
					for (String f : fields) {
							String f1 = (String)PropertyUtils.getProperty(o1, f);
							// Comparison ignores case by upper-casing both sides. Values must be
							// non-null Strings.
							f1=f1.toUpperCase();
							String f2 = (String)PropertyUtils.getProperty(o2, f);
							f2=f2.toUpperCase();
							rs=f1.compareTo(f2);
						// The first field that differs decides the order, and later fields only
						// break ties.
						if(rs!=0) return rs;
					}
					return rs;
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} 
				return 0;
			}
		});
	}
	
	
	/**
	 * 将 指定List<T> 中的各元素使用 separate 作为分割符
	 * @param list
	 * @param separate 分割符，当为 null 时，默认为： ","
	 * @return
	 */
	public static <T> String toString(List<T> list,String separate){
		if(separate==null){
			separate=",";
		}
		StringBuffer sb=new StringBuffer();
		for(T t:list){
			// Each element is prefixed with the separator, and the first one is cut off below. For
			// example, ["a","b"] with "," builds ",a,b" and returns "a,b".
			sb.append(separate).append(t.toString());
		}
		if(sb.length()==0){
			return "";
		}
		return sb.substring(separate.length());
	}
	/**
	 * @param list
	 * @return  0 null  true   \n  " " false
	 */
	public static <T> boolean isEmpty(List<T> list) {
		// Only the first element is checked, so [null, x] counts as empty.
		if (list == null||list.size()==0||list.get(0)==null){
			return true;
		}
		return false;
	}
	public static <T> boolean isNotEmpty(List<T> list) {
		if (list == null || list.size() == 0 || list.get(0) == null) {
			return false;
		}
		return true;
	}
}
