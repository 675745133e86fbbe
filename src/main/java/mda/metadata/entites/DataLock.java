/*
 * JPA entity for dm_data_lock; each row records which recorder locked one record, named by table
 * and record id, and when it did so. The unique constraint on TABLENAME and RECORDID makes the
 * database refuse a second lock on the same record. One named query reads the lock of a record,
 * and the other deletes it only when the given recorder holds it.
 */
package mda.metadata.entites;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.UniqueConstraint;

/**
 * A lock on one record of a table, held by a recorder until it is removed. One lock per record.
 */
@Entity
@Table(name = "dm_data_lock", uniqueConstraints = @UniqueConstraint(columnNames = { "TABLENAME", "RECORDID" }))
@NamedQueries({
		// Both queries bind tableName and recordId. unLock also binds recorder, so a delete by
		// anyone other than the holder matches no row and removes nothing.
		@NamedQuery(name = "dataLockDAO.findLock", query = "FROM DataLock t where t.tableName = :tableName and t.recordId = :recordId"),
		@NamedQuery(name = "dataLockDAO.unLock", query = "delete DataLock t where t.tableName = :tableName and t.recordId = :recordId and t.recorder = :recorder") })
public class DataLock {

	// Numeric key from the provider's default generation strategy; the record itself is identified
	// by tableName and recordId, not by this key.
	@Id
	@GeneratedValue
	@Column(name = "ID")
	private Long id;

	@Column(name = "TABLENAME")
	private String tableName;

	@Column(name = "RECORDID")
	private String recordId;

	@Column(name = "RECORDER")
	private String recorder;

	// The lock time is stored with both date and time.
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "RECORDDATE")
	private Date recordDate;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public String getRecorder() {
		return recorder;
	}

	public void setRecorder(String recorder) {
		this.recorder = recorder;
	}

	public Date getRecordDate() {
		return recordDate;
	}

	public void setRecordDate(Date recordDate) {
		this.recordDate = recordDate;
	}
}
