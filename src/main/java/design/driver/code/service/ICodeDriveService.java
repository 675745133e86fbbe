/*
 * Service contract for reading, saving, updating and deleting CodeDrive entries, and for listing
 * them by their metadata property.
 */
package design.driver.code.service;

import design.driver.code.domain.CodeDrive;

import java.util.List;

/**
 * 业务元数据代码类功能接口
 */
public interface ICodeDriveService {
	CodeDrive getCodeDrive(String id); // 通过主键获取代码数据
	
	CodeDrive save(CodeDrive entity); // 保存代码数据
	
	CodeDrive update(CodeDrive entity); // 更新代码数据
	
	List<CodeDrive> delete(String ... ids); // 删除代码数据
	
	List<CodeDrive> getListByMetadataProId(String metadataPropertyId); // 通过业务元数据id获取代码数据集合
}
