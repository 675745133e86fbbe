// Replaces a missing in-house framework class: turns back-end objects into UI models and jqGrid JSON.
package framework.web.ui;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.TypeMismatchException;

import framework.common.dao.PaginationObject;

public class UIComponents {

	/** The response body of a successful operation. */
	public static final Map<String, Object> SUCCESS = Collections.unmodifiableMap(
			Collections.<String, Object>singletonMap("success", Boolean.TRUE));

	/** A new target with the properties of src that have the same names. */
	public static Object transform(Class<?> target, Object src) {
		Object result = BeanUtils.instantiateClass(target);
		if (src != null) {
			copy(src, result, null);
		}
		return result;
	}

	/**
	 * Transforms each element into a new target, copying same-named properties, then the mapping
	 * entries "targetProp:sourceProp" (the source may be a nested path such as "recorder.id").
	 * The third argument is not used.
	 */
	public static <T> List<T> transformList(List<?> src, Class<T> target, Object unused, String[] mapping) {
		List<T> result = new ArrayList<T>();
		if (src != null) {
			for (Object o : src) {
				T t = BeanUtils.instantiateClass(target);
				copy(o, t, mapping);
				result.add(t);
			}
		}
		return result;
	}

	/** jqGrid's JSON for one page: page (from 1; pageNum counts from 0), total (page count), records (row count), rows. */
	public static Map<String, Object> transformJqGridData(PaginationObject<?> po) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("page", po.getPageNum() == null ? 1 : po.getPageNum() + 1);
		map.put("total", po.getPageCount());
		map.put("records", po.getRowCount());
		map.put("rows", po.getResultList());
		return map;
	}

	/** jqGrid's JSON for a whole list shown as one page. */
	public static Map<String, Object> transformJqGridData(List<?> list) {
		List<?> rows = list == null ? Collections.emptyList() : list;
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("page", 1);
		map.put("total", 1);
		map.put("records", rows.size());
		map.put("rows", rows);
		return map;
	}

	private static void copy(Object src, Object target, String[] mapping) {
		BeanWrapper from = new BeanWrapperImpl(src);
		BeanWrapper to = new BeanWrapperImpl(target);
		for (PropertyDescriptor pd : to.getPropertyDescriptors()) {
			String name = pd.getName();
			if (to.isWritableProperty(name) && from.isReadableProperty(name)) {
				set(to, name, from.getPropertyValue(name));
			}
		}
		if (mapping != null) {
			for (String entry : mapping) {
				String[] pair = entry.split(":");
				String targetProp = pair[0].trim();
				String sourceProp = pair[1].trim();
				// a null object on a nested source path makes it unreadable: the target keeps its value
				if (to.isWritableProperty(targetProp) && from.isReadableProperty(sourceProp)) {
					set(to, targetProp, from.getPropertyValue(sourceProp));
				}
			}
		}
	}

	/** Sets the value converted to the property's type; an enum becomes its name for a String property. A value that can't be converted is not set. */
	private static void set(BeanWrapper to, String name, Object value) {
		if (value instanceof Enum && String.class.equals(to.getPropertyType(name))) {
			value = ((Enum<?>) value).name();
		}
		try {
			to.setPropertyValue(name, value);
		} catch (TypeMismatchException e) {
			// not convertible to the target type (no converter included)
		}
	}
}
