/*
 * Maps a lock on a modelling entity to table dm_ver_lock and declares the JPQL lookups and native
 * deletes that a lock DAO runs by name. Each lock ties an entity, given by entityId plus
 * entityName, inside a project to a numeric lock level, the locking user and time, an optional
 * data value and an optional audit id.
 */
package design.audit.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedNativeQueries;
import javax.persistence.NamedNativeQuery;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "dm_ver_lock")
@NamedQueries({
        // A flag of "1" skips its condition and any other value applies it, but the flag and its
        // value must both be bound. getLocksList can drop entityId, entityName, lockLevel and data
        // but never projectId. getLockByEntityAndLevel can drop only auditId.
        @NamedQuery(name = "lockDAO.getLocksList",
                query = " from Lock t "
                        + "where (:entityIdOn = '1' or t.entityId = :entityId) and "
                        + "(:entityNameOn = '1' or t.entityName = :entityName)   and "
                        + "(:lockLevelOn = '1' or t.lockLevel = :lockLevel) and "
                        + "(:dataOn = '1' or t.data = :data) and t.projectId = :projectId"),
        @NamedQuery(name = "lockDAO.getLockByEntity",
                query = " from Lock t where t.entityId = :entityId and t.entityName = :entityName and t.projectId = :projectId"),
        @NamedQuery(name = "lockDAO.getLockByEntityAndLevel",
                query = " from Lock t where t.entityId = :entityId and t.entityName = :entityName and t.lockLevel = :lockLevel and t.projectId = :projectId   and (:auditIdOn = '1' or t.auditId = :auditId)"),
        @NamedQuery(name = "lockDAO.getLockListByEntityNameAndLevel",
                query = " from Lock t where t.entityName = :entityName and t.lockLevel = :lockLevel and t.projectId = :projectId"),
        @NamedQuery(name = "lockDAO.decodeModleIsLock",
                query = " from Lock t where t.entityName = :entityName and t.data = :data and t.lockLevel = :lockLevel and t.projectId = :projectId") })
@NamedNativeQueries({
        // These bulk deletes run straight against the table, so Lock objects already loaded in the
        // persistence context keep their state. deleteLockByEntity removes every lock of one
        // entity in a project regardless of level.
        @NamedNativeQuery(
                name = "lockDAO.deleteLockByIds",
                query = "delete from dm_ver_lock where id in (:bdlist)",
                resultClass = Lock.class),
        @NamedNativeQuery(
                name = "lockDAO.deleteLockByEntity",
                query = "delete from dm_ver_lock where entityId = :entityId and entityName = :entityName and projectId = :projectId",
                resultClass = Lock.class),
        @NamedNativeQuery(
                name = "lockDAO.deleteLockByEntityName",
                query = "delete from dm_ver_lock where entityName in (:entityNames) and projectId = :projectId",
                resultClass = Lock.class) })
public class Lock {

    // Levels are matched exactly, so getLockListByEntityNameAndLevel with LOCK_LEVEL_AUDIT finds
    // rows holding 200 but not 210.
    public static final Long LOCK_LEVEL_EDIT = 100L;

    public static final Long LOCK_LEVEL_AUDIT = 200L;
    
    public static final Long LOCK_LEVEL_AUDIT_ALL = 210L;
    
    public static final Long LOCK_LEVEL_MODULE = 300L;
    // String key filled by the named generator class; deleteLockByIds matches its bdlist against
    // this column.
    @Id
    @GenericGenerator(name = "system-uuid", strategy = "framework.basic.generators.UUIDGenerator")
    @GeneratedValue(generator = "system-uuid", strategy = GenerationType.IDENTITY)
    private String id;
    private String entityId;
    private String entityName;
    private String description;
    private Long lockLevel;
    private String lockUserId;
    private String lockUserName;
    private Date lockTime;
    // Compared exactly by getLocksList when dataOn is not "1", and by decodeModleIsLock together
    // with entityName, lockLevel and projectId.
    private String data;
    // Every JPQL query here and both entity-based deletes filter on it; only deleteLockByIds
    // ignores it.
    private String projectId;
    // A String here while MetaDiff keeps auditId as a Long, so values bound to
    // getLockByEntityAndLevel's auditId should be Strings.
    private String auditId;

    public String getAuditId() {
        return auditId;
    }

    public void setAuditId(String auditId) {
        this.auditId = auditId;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public Long getLockLevel() {
        return lockLevel;
    }

    public void setLockLevel(Long lockLevel) {
        this.lockLevel = lockLevel;
    }

    public String getLockUserId() {
        return lockUserId;
    }

    public void setLockUserId(String lockUserId) {
        this.lockUserId = lockUserId;
    }

    public String getLockUserName() {
        return lockUserName;
    }

    public void setLockUserName(String lockUserName) {
        this.lockUserName = lockUserName;
    }

    public Date getLockTime() {
        return lockTime;
    }

    public void setLockTime(Date lockTime) {
        this.lockTime = lockTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
