/*
 * Persists one audit of a model version per row in dm_ver_audit, with named queries that list a
 * project's audits by filters, its latest versions by status, and submitted versus finished audits
 * for review. Each list filter pairs a parameter with an "xOn" flag, so a single query serves any
 * mix of filters. Ids come from a sequence through the nested generator, which draws the number as
 * a Long and returns it as a String. The referenced and base audits are stored only as ids and
 * version strings; the matching Audit object fields are not mapped.
 */
package design.audit.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.Properties;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.id.enhanced.SequenceStyleGenerator;
import org.hibernate.type.LongType;
import org.hibernate.type.Type;

/**
 * Version audit of one model type (type "3" metadata, "4" logical model, "6" physical model, "7"
 * data view) in a project. Status "0" draft, "1" submitted, "2" passed, "3" rejected.
 */
@Entity
@Table(name = "dm_ver_audit")
@NamedQueries({
        // Each filter is skipped when its "xOn" flag is "1". With statusOn2 = '0' (own metadata
        // drafts), the rows of the given statuses are limited to the creator, and every row of
        // status2 is added. Newest version first.
        @NamedQuery(name = "auditDAO.getAuditList",
                query = " from Audit t where (:typeOn = '1' or t.type = :type)"
                        + " and (:projectIdOn = '1' or t.projectId = :projectId)"
                        + " and (:customVersionOn = '1' or t.customVersion = :customVersion)"
                        + " and (:metadataVersionOn = '1' or t.metadataVersion = :metadataVersion)"
                        + " and (:idOn = '1' or t.id = :id)"
                        + " and (:referenceAuditIdOn = '1' or t.referenceAuditId = :referenceAuditId)"
                        + " and (((:statusOn = '1' or t.status in (:status)) and (:creatorIdOn = '1' or t.creatorId = :creatorId))"
                        + " or (:statusOn2 = '0' and t.status = :status2))"
                        + " order by t.metadataVersion desc, t.id desc"),
        @NamedQuery(name = "auditDAO.getLastVersionAuditList",
                query = " from Audit t where t.status in (:status) and t.type = :type and t.projectId = :projectId"
                        + " order by t.metadataVersion desc, t.id desc"),
        // To do: submitted audits. The dates are whole days, the end day included.
        @NamedQuery(name = "auditDAO.getAuditListTodo",
                query = " from Audit t where t.status = '1'"
                        + " and (:projectNameOn = '1' or t.projectId in (select p.id from ProjectInfo p where p.name like concat('%', :projectName, '%')))"
                        + " and (:submiternameOn = '1' or t.submiterName like concat('%', :submitername, '%'))"
                        + " and (:beginCreateTimeOn = '1' or t.createTime >= cast(:beginCreateTime as timestamp))"
                        + " and (:endCreateTimeOn = '1' or date(t.createTime) <= cast(:endCreateTime as timestamp))"
                        + " order by t.createTime desc, t.id desc"),
        // Done: passed, draft and rejected audits.
        @NamedQuery(name = "auditDAO.getAuditListHaveDone",
                query = " from Audit t where t.status in ('0', '2', '3')"
                        + " and (:projectNameOn = '1' or t.projectId in (select p.id from ProjectInfo p where p.name like concat('%', :projectName, '%')))"
                        + " and (:submiternameOn = '1' or t.submiterName like concat('%', :submitername, '%'))"
                        + " and (:beginCreateTimeOn = '1' or t.createTime >= cast(:beginCreateTime as timestamp))"
                        + " and (:endCreateTimeOn = '1' or date(t.createTime) <= cast(:endCreateTime as timestamp))"
                        + " order by t.createTime desc, t.id desc") })
public class Audit implements Serializable {

    private static final long serialVersionUID = 1L;

    // Numeric ids from the sequence SEQ_IDSE_AUDIT, held as String: the SQL takes max(t.id) as
    // the latest audit and MetaDiff keeps audit ids as Long.
    @Id
    @GenericGenerator(name = "SEQ_IDSE_AUDIT", strategy = "design.audit.domain.Audit$IdGenerator",
            parameters = @Parameter(name = SequenceStyleGenerator.SEQUENCE_PARAM, value = "SEQ_IDSE_AUDIT"))
    @GeneratedValue(generator = "SEQ_IDSE_AUDIT")
    @Column(columnDefinition = "bigint")
    private String id;
    // Model type code; getAuditList and getLastVersionAuditList both filter on it, the latter
    // always.
    private String type;
    // The to-do query selects only '1' and the done query only '0', '2' and '3', so a status code
    // outside these four appears in neither review list.
    private String status;
    // Id of a ProjectInfo row; the review queries match it against the ids of projects whose name
    // contains the search text.
    private String projectId;
    // Version string this audit stands for; StoringModelService opens its model manager on it and
    // appends it to each new storing model's source id. The list queries sort on it, newest first.
    private String metadataVersion;
    // Filtered by getAuditList when customVersionOn is not '1'.
    private String customVersion;
    private String version;
    // Id of the audit this one refers to, with its two versions stored beside it; getAuditList can
    // filter on it, and the three-argument constructor sets it.
    private String referenceAuditId;
    private String referenceCustomVersion;
    private String referenceMetadataVersion;
    // Not mapped, so it is null on every entity loaded from the table until code sets it; only
    // referenceAuditId and the version columns are stored.
    @Transient
    private Audit referenceAudit;
    // Id and metadata version of the audit this one was based on, stored as plain columns.
    private String baseFromAuditId;
    private String baseFromMetadataVersion;
    // Not mapped, like referenceAudit; only baseFromAuditId and baseFromMetadataVersion reach the
    // table.
    @Transient
    private Audit baseFromAudit;
    private String categoryAuditId;
    // A wrapper type, so the value may be null and must not be unboxed without a check.
    private Boolean isDevelop;
    // In getAuditList this limits only the status-list branch; the status2 branch ignores it, so
    // rows of status2 from every creator are returned too.
    private String creatorId;
    private String creatorName;
    // Both review queries filter on it and order by it, newest first, with the id breaking ties.
    private Date createTime;
    private String submiter;
    // The name the review queries search with a contains match; submiter beside it holds the
    // submitter's id.
    private String submiterName;
    private Date submitDate;
    private String auditor;
    private String auditorName;
    private Date auditDate;
    private String allAuditorsId;
    private String allAuditorsName;
    private String remark;
    private String auditOpinion;

    // JPA builds loaded entities through this no-argument constructor.
    public Audit() {
    }

    // Fills only id and metadata version; every other field, status included, is null.
    public Audit(String id, String metadataVersion) {
        this.id = id;
        this.metadataVersion = metadataVersion;
    }

    // Same as the two-argument form plus the reference audit id.
    public Audit(String id, String referenceAuditId, String metadataVersion) {
        this.id = id;
        this.referenceAuditId = referenceAuditId;
        this.metadataVersion = metadataVersion;
    }

    /**
     * Draws the next value of the sequence (or of its table where the dialect has no sequences)
     * and hands it over as a String id.
     */
    public static class IdGenerator extends SequenceStyleGenerator {

        @Override
        public void configure(Type type, Properties params, Dialect dialect) {
            // The type handed to the parent is always Long, whatever the mapped property type, so
            // the sequence value is built as a number.
            super.configure(LongType.INSTANCE, params, dialect);
        }

        @Override
        public Serializable generate(SessionImplementor session, Object object) {
            // Turns the generated Long into its decimal text, e.g. 1024 becomes "1024", to fit the
            // String id field.
            return super.generate(session, object).toString();
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getMetadataVersion() {
        return metadataVersion;
    }

    public void setMetadataVersion(String metadataVersion) {
        this.metadataVersion = metadataVersion;
    }

    public String getCustomVersion() {
        return customVersion;
    }

    public void setCustomVersion(String customVersion) {
        this.customVersion = customVersion;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getReferenceAuditId() {
        return referenceAuditId;
    }

    public void setReferenceAuditId(String referenceAuditId) {
        this.referenceAuditId = referenceAuditId;
    }

    public String getReferenceCustomVersion() {
        return referenceCustomVersion;
    }

    public void setReferenceCustomVersion(String referenceCustomVersion) {
        this.referenceCustomVersion = referenceCustomVersion;
    }

    public String getReferenceMetadataVersion() {
        return referenceMetadataVersion;
    }

    public void setReferenceMetadataVersion(String referenceMetadataVersion) {
        this.referenceMetadataVersion = referenceMetadataVersion;
    }

    public Audit getReferenceAudit() {
        return referenceAudit;
    }

    public void setReferenceAudit(Audit referenceAudit) {
        this.referenceAudit = referenceAudit;
    }

    public String getBaseFromAuditId() {
        return baseFromAuditId;
    }

    public void setBaseFromAuditId(String baseFromAuditId) {
        this.baseFromAuditId = baseFromAuditId;
    }

    public String getBaseFromMetadataVersion() {
        return baseFromMetadataVersion;
    }

    public void setBaseFromMetadataVersion(String baseFromMetadataVersion) {
        this.baseFromMetadataVersion = baseFromMetadataVersion;
    }

    public Audit getBaseFromAudit() {
        return baseFromAudit;
    }

    public void setBaseFromAudit(Audit baseFromAudit) {
        this.baseFromAudit = baseFromAudit;
    }

    public String getCategoryAuditId() {
        return categoryAuditId;
    }

    public void setCategoryAuditId(String categoryAuditId) {
        this.categoryAuditId = categoryAuditId;
    }

    public Boolean getIsDevelop() {
        return isDevelop;
    }

    public void setIsDevelop(Boolean isDevelop) {
        this.isDevelop = isDevelop;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getSubmiter() {
        return submiter;
    }

    public void setSubmiter(String submiter) {
        this.submiter = submiter;
    }

    public String getSubmiterName() {
        return submiterName;
    }

    public void setSubmiterName(String submiterName) {
        this.submiterName = submiterName;
    }

    public Date getSubmitDate() {
        return submitDate;
    }

    public void setSubmitDate(Date submitDate) {
        this.submitDate = submitDate;
    }

    public String getAuditor() {
        return auditor;
    }

    public void setAuditor(String auditor) {
        this.auditor = auditor;
    }

    public String getAuditorName() {
        return auditorName;
    }

    public void setAuditorName(String auditorName) {
        this.auditorName = auditorName;
    }

    public Date getAuditDate() {
        return auditDate;
    }

    public void setAuditDate(Date auditDate) {
        this.auditDate = auditDate;
    }

    public String getAllAuditorsId() {
        return allAuditorsId;
    }

    public void setAllAuditorsId(String allAuditorsId) {
        this.allAuditorsId = allAuditorsId;
    }

    public String getAllAuditorsName() {
        return allAuditorsName;
    }

    public void setAllAuditorsName(String allAuditorsName) {
        this.allAuditorsName = allAuditorsName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAuditOpinion() {
        return auditOpinion;
    }

    public void setAuditOpinion(String auditOpinion) {
        this.auditOpinion = auditOpinion;
    }
}
