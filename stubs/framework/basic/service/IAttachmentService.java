// Replaces a missing in-house framework class: stores and removes the files attached to an entity.
package framework.basic.service;

import framework.basic.domain.Attachment;

public interface IAttachmentService {

	Attachment addAttachment(byte[] content, String entityName, String entityId, String fileName);

	void deleteAttachmentsByEntity(String entityName, String entityId);
}
