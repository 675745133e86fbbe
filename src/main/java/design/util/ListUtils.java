/*
 * Reflection-based helpers for bean lists: building trees from flat lists, flattening trees,
 * sorting by several fields, joining values into strings and checking for emptiness. Properties
 * are read by name through commons-beanutils, so every field argument must name a readable bean
 * property. Tree building appends children to the parent object's own list property and returns
 * only the roots, and flattening walks that same property depth first.
 */
package design.util;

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

public class ListUtils {

	public static <T> List<T> sortList(List<T> list, String sortField,
			String childField) throws IllegalAccessException, InvocationTargetException,
			NoSuchMethodException {
		return sortList(list, sortField, childField, 8);
	}

	public static <T> List<T> sortList(List<T> list, String sortField,
			String childField, int length) throws IllegalAccessException,
			InvocationTargetException, NoSuchMethodException {
		return sortList(list, sortField, childField, length, true);
	}

	public static <T> List<T> sortList(List<T> list, String sortField,
			String childField, boolean isSort) throws IllegalAccessException,
			InvocationTargetException, NoSuchMethodException {
		return sortList(list, sortField, childField, 8,isSort);
	}

	/**
	 * Builds a tree from layered codes: an element's parent is the element whose sortField equals
	 * its own code minus the last length characters. With length 2, "01" becomes a root and "0102"
	 * becomes a child of "01". Sorting first puts each prefix ahead of its extensions, so parents
	 * are registered before their children look them up.
	 */
	public static <T> List<T> sortList(List<T> list, String sortField,
			String childField, int length, boolean isSort)
			throws IllegalAccessException, InvocationTargetException,
			NoSuchMethodException {
		if (isSort)
			Collections.sort(list, new ComparatorList<T>(sortField));
		List<T> resultList = new ArrayList<T>();
		Map<String, Object> parentMap = new HashMap<String, Object>();
		String layerOrder = null;
		Object parent = null;
		for (T obj : list) {
			// The code must be a non-null String. A code shorter than length, or one whose parent
			// prefix has not been seen yet, makes the element a root.
			layerOrder = (String) PropertyUtils.getProperty(obj, sortField);
			if (layerOrder.length() >= length && parentMap.get(layerOrder.substring(0,	
							layerOrder.length() - length)) != null) {
				// The parent's child list must already exist; unlike sortListByParent, none is
				// created here.
				parent = parentMap.get(layerOrder.substring(0,layerOrder.length() - length));
				((List) PropertyUtils.getProperty(parent, childField)).add(obj);
			} else
				resultList.add(obj);
			// Every element is registered so it can parent later ones; a duplicate code replaces
			// the earlier entry.
			parentMap.put(layerOrder,obj);
		}

		return resultList;
	}
/**
 * @param uniquneField 类中的主键属性名
 * @param parentField 类中父节点引用属性名
 * @param childField  类中存放子节点list属性名
 * */
	public static <T> List<T> sortListByParent(List<T> list,
			String uniquneField,String parentField,
			String childField) throws IllegalAccessException,
			InvocationTargetException, NoSuchMethodException {
		// Defaults to no sorting, so each parent must come before its children in the list.
		return sortListByParent(list, uniquneField, parentField, childField, false);
	}

	/**
	 * @param isSort 是否需要对源list进行排序
	 * @param uniquneField 类中的主键属性名
	 * @param parentField 类中父节点引用属性名
	 * @param childField  类中存放子节点list属性名
	 * */
	public static <T> List<T> sortListByParent(List<T> list,
			String uniquneField,String parentField,
			String childField, boolean isSort)
			throws IllegalAccessException, InvocationTargetException,
			NoSuchMethodException {
		// Sorting is by the parent field.
		if (isSort)
			Collections.sort(list, new ComparatorList<T>(parentField));
		List<T> resultList = new ArrayList<T>();
		Map<String, Object> parentMap = new HashMap<String, Object>();
		// When sorting, all elements are registered up front, so the position of a parent in the
		// list no longer matters.
		if (isSort)
			for (T o : list)
				parentMap.put(PropertyUtils.getProperty(o, uniquneField).toString(), o);
		String unique = null;
		String parentId = null;
		Object parent = null;
		for (T obj : list) {
			unique = PropertyUtils.getProperty(obj, uniquneField).toString();
			parentId = (String) PropertyUtils.getProperty(obj, parentField);
			// An empty parentId or "0" marks a root; parentField must hold a String and
			// uniquneField a non-null value.
			if (StringUtils.isEmpty(parentId)||parentId.equals("0")){ 
				resultList.add(obj);
			}else{
				parent=parentMap.get(parentId);
				// A node whose parent is not registered (without sorting: has not appeared earlier)
				// is added neither to a parent nor to the result.
				if(parent!=null){
					if(PropertyUtils.getProperty(parent, childField)==null)
						PropertyUtils.setProperty(parent, childField,new ArrayList());
					((List) PropertyUtils.getProperty(parent, childField)).add(obj);
				}
			}
			parentMap.put(unique+"",obj);
		}
		return resultList;
	}

	
	/**
	 * Compares the String property named by its field; a null counts as empty, and reflection
	 * failures count as equal.
	 */
	static class ComparatorList<T> implements Comparator<T> {

		private final String field;

		ComparatorList(String field) {
			this.field = field;
		}

		public int compare(T arg0, T arg1) {
			try {
				String layerOrder1 = (String) PropertyUtils.getProperty(arg0,
						field);
				String layerOrder2 = (String) PropertyUtils.getProperty(arg1,
						field);
				return StringUtils.defaultString(layerOrder1).compareTo(StringUtils.defaultString(layerOrder2));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			return 0;
		}

	}
	/**
	 * Joins field values, or the elements' own toString when field is empty, using regex as a
	 * plain separator: values a and b with "," give "a,b". A reflection failure ends the loop and
	 * returns what was joined so far.
	 */
	public static <T> String toString(List<T> list, String field,String regex){
		StringBuffer sb=new StringBuffer();
		String value;
		try{
			for(T t:list){
				if(StringUtils.isNotEmpty(field))
					value=BeanUtils.getProperty(t, field);
				else
					value=t.toString();
				if(sb.length()>0)
					sb.append(regex);
				sb.append(value);		
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	/**
	 * Returns t followed by all its descendants in pre-order, read through the child list property
	 * field.
	 */
	public static <T> List<T> getLayerList(T t,String field)	{
		List<T> rsList=new ArrayList<T>();
		rsList.add(t);
		try {
			rsList.addAll(getLayerListByList((List<T>)PropertyUtils.getProperty(t, field),field));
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
	 * Each element comes before its children; a null child list is a leaf's.
	 */
	public static <T> List<T> getLayerListByList(List<T> list,String field){
		List<T> rsList=new ArrayList<T>();
		if (list == null) {
			return rsList;
		}
		for(T t:list){		
			try {
				rsList.add(t);
				// t is added before its children are read, so on a reflection failure it stays in
				// the result but its subtree is skipped.
				rsList.addAll(getLayerListByList((List<T>)PropertyUtils.getProperty(t, field),field));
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
	 * Compares by each field in turn until one differs, and every such property must be a non-null
	 * String. A reflection failure makes the two elements compare as equal.
	 */
	public static <T> void sortSimple(List<T> list, final String[] fields,final boolean ignoreCase){
		Collections.sort(list, new Comparator<T>() {
			public int compare(T o1, T o2) {
				try {
					int rs=0;
					for (String f : fields) {
						String f1 = (String) PropertyUtils.getProperty(o1, f);
						String f2 = (String) PropertyUtils.getProperty(o2, f);
						if (ignoreCase)
							rs = f1.compareToIgnoreCase(f2);
						else
							rs = f1.compareTo(f2);
						if (rs != 0)
							break;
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
	public static <T> void sortSimple(List<T> list, final String[] fields){
		sortSimple(list, fields,false);
	}
	
	/**
	 * A null separator means ",". Each element is prefixed with the separator and the first one is
	 * cut off, so 1 and 2 with ";" give ";1;2" and then "1;2". An empty list gives "".
	 */
	public static <T> String toString(List<T> list,String separate){
		if(separate==null)
			separate=",";
		StringBuffer sb=new StringBuffer();
		for(T t:list){
			sb.append(separate);
			sb.append(t.toString());
		}
		if(sb.length()==0)
			return "";
		return sb.substring(separate.length());
	}
	/**
	 * Only the first element is checked for null, so a list starting with null counts as empty
	 * whatever follows; isNotEmpty is the exact negation.
	 */
	public static <T> boolean isEmpty(List<T> list) {
		if (list == null || list.size() == 0 || list.get(0) == null)
			return true;
		else
			return false;

	}

	public static <T> boolean isNotEmpty(List<T> list) {
		if (list == null || list.size() == 0 || list.get(0) == null)
			return false;
		else
			return true;
	}
}
