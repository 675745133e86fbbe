/*
 * Copies versioned metadata into a new version. copyProperties clones each child with Spring's
 * BeanUtils, replaces the five-character version suffix of its id with the parent's version, and
 * hands the clone to a Handler that attaches or stores it. newInstance builds the empty clones,
 * removeVersion strips the same suffix, and copyExpressionNode rebuilds expression nodes for
 * another VDM with fresh random ids.
 */
package mda.metadata.helpers;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import mda.metadata.entites.BaseMetadata;
import mda.metadata.entites.ExpressionNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;

public class RebuildHelper {

	private static final Logger LOGGER = LoggerFactory.getLogger(RebuildHelper.class);

	/**
	 * 回调
	 * 
	 * @param parent
	 *            parents
	 * @param properties
	 *            eles
	 * @param ignoreProperties
	 *            the ignoreProperties
	 * @param handler
	 *            the handler
	 */
	public static <N extends BaseMetadata, T extends BaseMetadata> void copyProperties(
			final T parent, final Collection<N> properties,final String[] ignoreProperties, final Handler<T, N> handler) {
		
		N newProperty;
		for (N property : properties) {
			
			// newInstance returns null on a reflective failure, and BeanUtils then rejects the
			// null target with an exception.
			newProperty = newInstance(property.getClass());
			// Properties named in ignoreProperties stay at the clone's defaults; id and version
			// are set right after.
			BeanUtils.copyProperties(property, newProperty, ignoreProperties);

			// 去掉原id末尾5位版本号, 换成父对象的版本号
			String id = property.getId();
			// Ids must end in a five-character version such as 00001; abc00001 with parent version
			// 00002 becomes abc00002, and an id shorter than five characters throws
			// StringIndexOutOfBoundsException.
			id = new StringBuilder(id.substring(0, id.length() - 5)).append(parent.getVersion()).toString();
			newProperty.setId(id);
			newProperty.setVersion(parent.getVersion());
			handler.process(parent, newProperty);
		}
	}

	/**
	 * 方法newInstance
	 * 
	 * @param clazz
	 *            clazz
	 * @return 泛型T
	 * @description 新建实例
	 */
	public static <T extends BaseMetadata> T newInstance(Class<? extends BaseMetadata> clazz) {
		try {
			// Uses the public no-argument constructor.
			Constructor<? extends BaseMetadata> constructor = clazz.getConstructor();
			return (T) constructor.newInstance();
		} catch (NoSuchMethodException e) {
			LOGGER.error(e.getMessage(), e);
		} catch (IllegalArgumentException e) {
			LOGGER.error(e.getMessage(), e);
		} catch (InstantiationException e) {
			LOGGER.error(e.getMessage(), e);
		} catch (IllegalAccessException e) {
			LOGGER.error(e.getMessage(), e);
		} catch (InvocationTargetException e) {
			LOGGER.error(e.getMessage(), e);
		}
		// Every reflective failure is logged and ends here, so callers get null.
		return null;
	}

	/**
	 * 去掉版本
	 * 
	 * @param id 带5位版本号的id
	 * @return 去掉版本号的id
	 */
	public static String removeVersion(final String id) {
		// Same five-character rule: abc00001 gives abc.
		return id.substring(0, id.length() - 5);
	}
	
	/**
	 * 复制表达式节点.
	 * @param oldNode 旧节点
	 * @param newNode 新节点
	 * @param newVersion 新的版本号
	 * @param vdmId 新的VDM的id
	 */
	public static void copyExpressionNode(List<ExpressionNode> oldNode,List<ExpressionNode> newNode, String newVersion, String vdmId) {
		// A null source list adds nothing; newNode must be non-null whenever oldNode has elements.
		if(oldNode != null){
			ExpressionNode node = null;
			for(ExpressionNode old : oldNode){
				node = new ExpressionNode();
				// A plain random UUID with no version suffix, unlike ids built by the generator.
				node.setId(UUID.randomUUID().toString());
				node.setVersion(newVersion);
				node.setAuditId(old.getAuditId());
				// Children, parent, property and relation are the old nodes' references, not
				// copies; only id, version, vdmId and owner change.
				node.setChildren(old.getChildren());
				node.setCreateTime(old.getCreateTime());
				node.setName(old.getName());
				node.setOperator(old.getOperator());
				node.setPackageName(old.getPackageName());
				node.setParent(old.getParent());
				node.setProjectId(old.getProjectId());
				node.setProperty(old.getProperty());
				node.setRelation(old.getRelation());
				node.setSource(old.getSource());
				node.setValue(old.getValue());
				node.setVdmId(vdmId);
				node.setOwner(vdmId);
				node.setOrderNo(old.getOrderNo());
				node.setValueOwner(old.getValueOwner());
				node.setValueDataType(old.getValueDataType());
				node.setValueDataFormat(old.getValueDataFormat());
				node.setIsAssociate(old.getIsAssociate());
				newNode.add(node);
			}
		}
	}
}
