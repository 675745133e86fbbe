/*
 * Thin Spring service that hands each call to the injected CodeDrive DAO. The three write methods
 * are marked @Transactional; the two reads declare no transaction here.
 */
package design.driver.code.service.impl;

import design.driver.code.dao.ICodeDriveDAO;
import design.driver.code.domain.CodeDrive;
import design.driver.code.service.ICodeDriveService;

import java.util.List;

import javax.annotation.Resource;
import org.springframework.transaction.annotation.Transactional;

import org.springframework.stereotype.Service;

/**
 * 业务元数据代码类功能接口实现类
 */
@Service
public class CodeDriveService implements ICodeDriveService{

	@Resource
	private ICodeDriveDAO codeDriveDAO;
	
	@Override
	public CodeDrive getCodeDrive(String id) {
		return codeDriveDAO.get(id);
	}

	@Override
	public List<CodeDrive> getListByMetadataProId(String metadataPropertyId) {
		return codeDriveDAO.getListByMetadataProId(metadataPropertyId);
	}

	@Transactional
	@Override
	public CodeDrive save(CodeDrive entity) {
		return codeDriveDAO.save(entity);
	}

	@Transactional
	@Override
	public CodeDrive update(CodeDrive entity) {
		return codeDriveDAO.update(entity);
	}

	@Transactional
	@Override
	public List<CodeDrive> delete(String ... ids) {
		// Passes the ids straight to the base DAO's removeById and returns whatever list that call
		// gives back.
		return codeDriveDAO.removeById(ids);
	}


}
