// Replaces a missing in-house framework class: data access for attachments.
package framework.basic.dao;

import java.util.List;

import framework.basic.domain.Attachment;
import framework.common.dao.IBaseDAO;

public interface IAttachmentDAO extends IBaseDAO<Attachment, String> {

	List<Attachment> getAttachmentListByEntity(String entityName, String entityId);
}
