package design.metadata.service;

import design.audit.domain.Audit;
import design.category.domain.Subject;

import java.util.List;
import java.util.Map;

import mda.metadata.entites.Metadata;

/**
 * 
 * 存储模型（逻辑模型）管理
 * 
 * */
public interface IStoringModelService {
	/**
	 * 根据元数据及其外键关系自动创建存储模型、存储模型图及外键约束名
	 * 
	 * @param metadatas 已保存的元数据
	 * @param relations 外键关系（TABLE_NAME、COLUMN_NAME引用R_TABLE_NAME、R_COLUMN_NAME，CONSTRAINT_NAME）
	 * @param subject 数据模型主题，存储模型所在的包
	 * @param audit 数据模型版本
	 * @return models：已保存的存储模型；diagram：存储模型图（未保存）；mapFkConstraint：外键约束名，键为"表@@字段"
	 */
	Map<String, Object> autoCreateStoringModelsByMetadata(List<Metadata> metadatas, List<Map<String, Object>> relations,
			Subject subject, Audit audit);
}
