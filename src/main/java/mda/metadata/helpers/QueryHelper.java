/*
 * Gathers every metadata record of one version by reflection. The Engine variant scans the
 * engine's public methods for Manager getters, obtains each manager for the version and merges the
 * results of their findByVersion calls. The manager variant loads one manager's entities for the
 * version and appends each entity's getProperties list after them. findPropertiesByEntity returns
 * the getProperties list of a single entity; all three share invokeGetPropertiesAndAdd and log
 * reflective failures instead of throwing them.
 */
package mda.metadata.helpers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import mda.metadata.Engine;
import mda.metadata.entites.BaseMetadata;
import mda.metadata.managers.BaseMetadataManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * QueryHelper
 * 
 * @Description: 根据版本号查询全部dbmds数据
 */
public class QueryHelper {

	/**
	 * @property LOGGER
	 * @propertyType org.slf4j.Logger
	 * @scope private
	 * @description 默认日志
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(QueryHelper.class);

	/**
	 * 方法findAllByVersion
	 * 
	 * @param version 版本号
	 * @param engine 引擎
	 * @return 该版本的全部数据
	 * @description :查询所有
	 */
	public static <T extends BaseMetadata> List<T> findAllByVersion(final String version, final Engine engine) {
		// One try wraps the whole loop, so the first reflective failure logs and returns only the
		// rows gathered so far.
		List<T> result = new ArrayList<T>();
		try {
			final Method[] methods = engine.getClass().getMethods();
			Method method;
			// 遍历引擎的所有Manager方法, 调用各Manager的findByVersion并将结果添加到 result中.
			for (Method mm : methods) {
				method = mm;
				// 以Manager结尾,属性个数大于0
				if (method.getName().endsWith("Manager")
						&& !"getEntityManager".equalsIgnoreCase(method.getName())
						&& method.getParameterTypes().length > 0) {
					// 取入参为String的同名Manager方法
					method = engine.getClass().getMethod(method.getName(), String.class);
					LOGGER.info("invoke method = {}", method.getName());
					// 获取 xxManager 对象.
					Object object = method.invoke(engine, version);
					// 获取 xxManager 的findByVersion方法,入参为版本号.
					Method findMethod = object.getClass().getMethod("findByVersion", String.class);
					// list为 xxxManager 的findByVersion查询结果.
					List<T> list = (List<T>) findMethod.invoke(object, version);
					// Manager order follows getMethods, which has no fixed order, so the order of
					// managers in the result is not fixed.
					result.addAll(list);
				}
			}
			LOGGER.info("find version is {} 's data size = {}", version, result.size());
		} catch (IllegalArgumentException e) {
			LOGGER.error(e.getMessage(), e);
		} catch (IllegalAccessException e) {
			LOGGER.error(e.getMessage(), e);
		} catch (InvocationTargetException e) {
			LOGGER.error(e.getMessage(), e);
		} catch (SecurityException e) {
			LOGGER.error(e.getMessage(), e);
		} catch (NoSuchMethodException e) {
			LOGGER.error(e.getMessage(), e);
		}
		return result;
	}

	/**
	 * findAllByVersion.
	 * 
	 * @param version
	 *            the version
	 * @param manager
	 *            the manager
	 * @return the list
	 */
	public static <T extends BaseMetadata, E extends BaseMetadataManager<T>> List<?> findAllByVersion(
			final String version, E manager) {
		List<BaseMetadata> result = new ArrayList<BaseMetadata>();
		// The version is parsed as an integer and printed back, so 00002 is passed as 2; a
		// non-numeric version throws NumberFormatException to the caller.
		List<T> parenets = manager.findByVersion(new Integer(version).toString());
		result.addAll(parenets);
		// The result holds all parents first, then each parent's properties in parent order.
		for (T t : parenets) {
			Method getProperties = null;
			try {
				getProperties = t.getClass().getMethod("getProperties");
				invokeGetPropertiesAndAdd(t, getProperties, result);
			} catch (SecurityException e) {
				LOGGER.error(e.getMessage(), e);
			} catch (NoSuchMethodException e) {
				try {
					// When the class has no getProperties the direct superclass is tried; if
					// neither has it, the entity contributes only itself.
					getProperties = t.getClass().getSuperclass().getMethod("getProperties");
					invokeGetPropertiesAndAdd(t, getProperties, result);
				} catch (SecurityException e1) {
					LOGGER.error(e1.getMessage(), e1);
				} catch (NoSuchMethodException e1) {
					// not contains properties property in Class
				} catch (IllegalArgumentException e1) {
					LOGGER.error(e1.getMessage(), e1);
				} catch (IllegalAccessException e1) {
					LOGGER.error(e1.getMessage(), e1);
				} catch (InvocationTargetException e1) {
					LOGGER.error(e1.getMessage(), e1);
				}
			} catch (IllegalArgumentException e) {
				LOGGER.error(e.getMessage(), e);
			} catch (IllegalAccessException e) {
				LOGGER.error(e.getMessage(), e);
			} catch (InvocationTargetException e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
		LOGGER.info("find version's {} data size = {}", version, result.size());
		return result;
	}

	/**
	 * method invokeGetPropertiesAndAdd.
	 * 
	 * @param <T>
	 *            the generic type
	 * @param <E>
	 *            the element type
	 * @param t
	 *            the object
	 * @param getProperties
	 *            the getProperties
	 * @param result
	 *            the result
	 * @throws IllegalArgumentException
	 *             the IllegalArgumentException
	 * @throws IllegalAccessException
	 *             the IllegalAccessException
	 * @throws InvocationTargetException
	 *             the InvocationTargetException
	 */
	private static <T extends BaseMetadata, E extends BaseMetadata> void invokeGetPropertiesAndAdd(T t,
			Method getProperties, List<E> result) throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		List<E> parenets;
		// A null list from getProperties makes addAll throw NullPointerException, which none of
		// the callers catch.
		parenets = (List<E>) getProperties.invoke(t);
		result.addAll(parenets);
	}

	/**
	 * findPropertiesByEntity.
	 * 
	 * @param t
	 *            the entity
	 * @return the the list
	 */
	public static <T extends BaseMetadata, E extends BaseMetadata> List<E> findPropertiesByEntity(T t) {
		// An entity without getProperties, or a failed call, yields this empty list.
		List<E> result = new ArrayList<E>(10);
		Method getProperties = null;
		try {
			getProperties = t.getClass().getMethod("getProperties");
			invokeGetPropertiesAndAdd(t, getProperties, result);
		} catch (SecurityException e) {
			LOGGER.error(e.getMessage(), e);
		} catch (NoSuchMethodException e) {
			try {
				getProperties = t.getClass().getSuperclass().getMethod("getProperties");
				invokeGetPropertiesAndAdd(t, getProperties, result);
			} catch (SecurityException e1) {
				LOGGER.error(e1.getMessage(), e1);
			} catch (NoSuchMethodException e1) {
				// not contains properties property in Class
				return result;
			} catch (IllegalArgumentException e1) {
				LOGGER.error(e1.getMessage(), e1);
			} catch (IllegalAccessException e1) {
				LOGGER.error(e1.getMessage(), e1);
			} catch (InvocationTargetException e1) {
				LOGGER.error(e1.getMessage(), e1);
			}
		} catch (IllegalArgumentException e) {
			LOGGER.error(e.getMessage(), e);
		} catch (IllegalAccessException e) {
			LOGGER.error(e.getMessage(), e);
		} catch (InvocationTargetException e) {
			LOGGER.error(e.getMessage(), e);
		}
		return result;
	}

}
