// Replaces a missing in-house framework class: a stored binary large object (table PUB_LOBFILE).
package framework.basic.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

@Entity
@Table(name = "PUB_LOBFILE")
public class LOBFile implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "ID")
	private Long id;

	@Lob
	@Column(name = "LOB")
	private byte[] lob;

	public Long getId() {
		return id;
	}

	public byte[] getLob() {
		return lob;
	}

	public void setLob(byte[] lob) {
		this.lob = lob;
	}
}
