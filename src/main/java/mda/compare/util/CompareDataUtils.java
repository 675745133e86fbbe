/*
 * Compares two lists of beans matched by a key property, reading properties through
 * commons-beanutils PropertyUtils. Each list is indexed into a map by key. A key found only in the
 * new list gives a NEW result, and a key found only in the old list gives a DELETE result. A key
 * found in both lists is passed to generateCompareResult, which gives a MODIFY result only when
 * some listed property differs. Reflection exceptions are printed and then swallowed.
 */
package mda.compare.util;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mda.compare.domain.CompareResult;
import mda.compare.enums.CompareType;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 数据比较工具类
 */
@SuppressWarnings("unchecked")
public class CompareDataUtils {

	/**
	 * 组装比较结果
	 * 
	 * @param <T>
	 * @param newList
	 * @param oldList
	 * @return
	 */
	public static <T> List<CompareResult<T>> generateCompareResultList(
			List<T> newList, List<T> oldList, String keyProperty,
			List<String> compareProperties) {
		List<CompareResult<T>> rsList = new ArrayList<CompareResult<T>>();
		Map<String, T> newMap = new HashMap<String, T>();
		Map<String, T> oldMap = new HashMap<String, T>();
		try {
			for (T newObj : newList) {
				// The key value is cast to String, so a key of another type throws
				// ClassCastException, which is not caught here; when two objects share a key, the
				// later one in the list replaces the earlier in the map.
				newMap.put((String) PropertyUtils.getProperty(newObj,
						keyProperty), newObj);
			}
			for (T oldObj : oldList) {
				oldMap.put((String) PropertyUtils.getProperty(oldObj,
						keyProperty), oldObj);
			}
			// 处理新增
			for (String newKey : newMap.keySet()) {
				if (!oldMap.containsKey(newKey)) {
					rsList.add(new CompareResult(newMap.get(newKey), null,
							CompareType.NEW));
				}
			}
			// 处理删除和修改
			for (String oldKey : oldMap.keySet()) {
				if (!newMap.containsKey(oldKey)) {
					rsList.add(new CompareResult(null, oldMap.get(oldKey),
							CompareType.DELETE));
				} else {
					// A null return means no compared property differed, so a pair with no
					// differences adds nothing to the list.
					CompareResult<T> modifyCompare = generateCompareResult(newMap.get(oldKey), oldMap.get(oldKey), compareProperties);
					if (modifyCompare != null) {
						rsList.add(modifyCompare);
					}
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		// If reflection throws partway through, the results gathered up to that point are still
		// returned.
		return rsList;
	}

	/**
	 * 生成修改对象比较后的结果
	 * @param newObj
	 * @param oldObj
	 * @param compareProperties
	 * @return
	 */
	public static <T> CompareResult<T> generateCompareResult(T newObj, T oldObj, List<String> compareProperties) {
		try {
			Set<String> modifyProperties = new HashSet<String>();
			for (String compareProperty : compareProperties) {
				Object newValue = PropertyUtils.getProperty(newObj, compareProperty);
				Object oldValue = PropertyUtils.getProperty(oldObj, compareProperty);
				// Example: new null and old "a" counts as changed, both "a" is equal by equals,
				// and both null is equal.
				if (newValue == null && oldValue == null) {
					// 两者相等
					continue;
				} else if (newValue == null && oldValue != null) {
					// 修改了的
					modifyProperties.add(compareProperty);
					continue;
				} else if (newValue != null && oldValue == null) {
					// 修改了的
					modifyProperties.add(compareProperty);
					continue;
				} else {
					if(!newValue.equals(oldValue)) {
						// 修改了的
						modifyProperties.add(compareProperty);
						continue;
					}
				}
			}
			if (modifyProperties.size() > 0) {
				return new CompareResult<T>(newObj, oldObj,
						CompareType.MODIFY, modifyProperties);
			}
			// A pair with no differences gives null rather than a MODIFY result with an empty set.
			return null;
		}catch (IllegalAccessException e) {
			e.printStackTrace();
			return null;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return null;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return null;
		}
	}
}
