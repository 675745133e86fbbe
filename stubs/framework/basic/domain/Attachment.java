// Replaces a missing in-house framework class: a file attached to an entity, its bytes kept in PUB_LOBFILE.
package framework.basic.domain;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "PUB_ATTACHMENT")
@NamedQueries({
	@NamedQuery(name = "attachmentDAO.getAttachmentListByEntity", query = "from Attachment t where t.entityName = :entityName and t.entityId = :entityId")
})
public class Attachment implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GenericGenerator(name = "system-uuid", strategy = "framework.basic.generators.UUIDGenerator")
	@GeneratedValue(generator = "system-uuid")
	private String id;

	private String entityName;

	private String entityId;

	private String fileName;

	// id of the LOBFile row holding the content
	private Long fileId;

	public String getId() {
		return id;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Long getFileId() {
		return fileId;
	}

	public void setFileId(Long fileId) {
		this.fileId = fileId;
	}
}
