// Replaces a missing in-house framework class: binary large objects kept in PUB_LOBFILE (bean lobService).
package framework.basic.service.impl;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import framework.basic.domain.LOBFile;
import framework.basic.service.ILOBService;
import framework.common.exception.FrameworkException;

@Service("lobService")
public class LOBService implements ILOBService {

	@PersistenceContext(unitName = "default")
	private EntityManager entityManager;

	@Override
	@Transactional
	public Long saveLOBFile(byte[] content) {
		LOBFile file = new LOBFile();
		file.setLob(content);
		entityManager.persist(file);
		return file.getId();
	}

	@Override
	public byte[] getByteByLOBFileId(Long fileId) throws FrameworkException {
		LOBFile file = fileId == null ? null : entityManager.find(LOBFile.class, fileId);
		if (file == null || file.getLob() == null) {
			throw new FrameworkException("No content stored for LOB file " + fileId);
		}
		return file.getLob();
	}

	@Override
	@Transactional
	public void removeLOBFile(Long fileId) {
		LOBFile file = fileId == null ? null : entityManager.find(LOBFile.class, fileId);
		if (file != null) {
			entityManager.remove(file);
		}
	}
}
