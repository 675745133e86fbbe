// Replaces a missing in-house framework class: attachments whose bytes are kept through the LOB service (bean attachmentService).
package framework.basic.service.impl;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import framework.basic.dao.IAttachmentDAO;
import framework.basic.domain.Attachment;
import framework.basic.service.IAttachmentService;
import framework.basic.service.ILOBService;

@Service("attachmentService")
public class AttachmentService implements IAttachmentService {

	@Resource
	private IAttachmentDAO attachmentDAO;

	@Resource
	private ILOBService lobService;

	@Override
	@Transactional
	public Attachment addAttachment(byte[] content, String entityName, String entityId, String fileName) {
		Attachment attachment = new Attachment();
		attachment.setEntityName(entityName);
		attachment.setEntityId(entityId);
		attachment.setFileName(fileName);
		attachment.setFileId(lobService.saveLOBFile(content));
		return attachmentDAO.save(attachment);
	}

	@Override
	@Transactional
	public void deleteAttachmentsByEntity(String entityName, String entityId) {
		for (Attachment attachment : attachmentDAO.getAttachmentListByEntity(entityName, entityId)) {
			lobService.removeLOBFile(attachment.getFileId());
			attachmentDAO.remove(attachment);
		}
	}
}
