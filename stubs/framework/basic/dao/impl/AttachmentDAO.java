// Replaces a missing in-house framework class: JPA data access for attachments (bean attachmentDAO).
package framework.basic.dao.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

import framework.basic.dao.IAttachmentDAO;
import framework.basic.domain.Attachment;
import framework.common.dao.impl.AbstractBaseDAO;

@Repository("attachmentDAO")
public class AttachmentDAO extends AbstractBaseDAO<Attachment, String> implements IAttachmentDAO {

	@Override
	public List<Attachment> getAttachmentListByEntity(String entityName, String entityId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("entityName", entityName);
		params.put("entityId", entityId);
		return findByNamedQuery("attachmentDAO.getAttachmentListByEntity", params);
	}
}
