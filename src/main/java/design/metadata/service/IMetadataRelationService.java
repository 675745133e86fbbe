package design.metadata.service;

import framework.base.domain.Diagram;

import org.dom4j.DocumentException;

/**
 * 
 * 元数据关系信息配置维护
 * 
 * */
public interface IMetadataRelationService {
	// 生成爆炸图
	Diagram getOrCreateMetadataRelattion(String parentPakageId, String rootElementId) throws DocumentException;
	

}
