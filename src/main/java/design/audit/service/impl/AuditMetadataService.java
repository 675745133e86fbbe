/*
 * Manages the audit records that hold each draft, submitted or published version of a project's
 * metadata, data model, physical model and data view, told apart by the type codes "3", "4", "6"
 * and "7". Plain reads and writes go straight to the audit DAO, mostly through a search map of
 * status, type and project. createDraft saves a new audit and gives it version numbers. It copies
 * the business domains and subjects of a source version under new ids, and for types 3, 6 and 7
 * has the matching service copy the content; old-to-new id maps then rewrite packageName columns.
 * createAllDraft and finishAllAudit run this for all four types in dependency order. finishAudit
 * records the reviewer and then publishes or rejects through the type's service, depending on the
 * status.
 */
package design.audit.service.impl;

import design.audit.dao.IAuditMetadataDAO;
import design.audit.domain.Audit;
import design.audit.service.IAuditMetadataService;
import design.audit.utils.MetadataVersionUtils;
import design.category.domain.BusinessDomain;
import design.category.domain.Subject;
import design.category.service.IBusinessDomainService;
import design.category.service.ISubjectService;
import design.metadata.service.IMetadataService;
import design.metadata.service.IPdmService;
import design.metadata.service.IVdmService;
import design.metadata.service.impl.PdmService;
import design.project.service.IProjectInfoService;

import framework.common.exception.FrameworkException;
import framework.right.utils.AccountHelper;
import framework.right.utils.UserView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.persistence.Query;

import mda.metadata.Constants;
import mda.metadata.MdaException;
import mda.metadata.entites.Pdm;
import mda.metadata.entites.PdmProperty;
import mda.metadata.enums.MetadataType;
import mda.metadata.managers.PdmManager;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class AuditMetadataService implements IAuditMetadataService {
	/**
	 * With required = false the context starts even when no such bean exists, and the field is
	 * then left null; the same holds for every injected field below.
	 */
	@Autowired(required = false)
	@Qualifier("auditMetadataDAO")
	private IAuditMetadataDAO auditMetadataDAO;

	@Autowired(required = false)
	@Qualifier("businessDomainService")
	private IBusinessDomainService businessDomainService;

	@Autowired(required = false)
	@Qualifier("metadataService")
	private IMetadataService metadataService;

	@Autowired(required = false)
	@Qualifier("subjectService")
	private ISubjectService subjectService;

	@Autowired(required = false)
	@Qualifier("pdmService")
	private IPdmService pdmService;

	@Autowired(required = false)
	@Qualifier("vdmService")
	private IVdmService vdmService;

	@Autowired(required = false)
	@Qualifier("projectInfoService")
	private IProjectInfoService projectInfoService;

	/**
	 * Any failure from the DAO, including a failed cast to Audit, is printed and turned into null,
	 * so callers must test the result for null rather than catch.
	 */
	@Override
	public Audit getAuditById(String auditId) {
		try {
			return (Audit) auditMetadataDAO.get(auditId);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Lists only audits created by the signed-in user, whose id comes from AccountHelper's current
	 * UserView; finishAllAudit and getLatestPassedAuditByType inherit that restriction because
	 * they call this overload.
	 */
	@Override
	public List<Audit> getAuditList(String type, List<String> status, String projectId) {
		UserView userView = AccountHelper.getUserView();
		String creatorId = String.valueOf(userView.getUser().getId());
		Map<String, Object> searchObj = new HashMap<String, Object>();
		searchObj.put("status", status);
		searchObj.put("type", type);
		searchObj.put("projectId", projectId);
		searchObj.put("creatorId", creatorId);
		List<Audit> list = auditMetadataDAO.getAuditList(searchObj);
		return list;
	}

	/**
	 * Passes the caller's map unchanged, so no creator filter is added here.
	 */
	@Override
	public List<Audit> getAuditList(Map<String, Object> searchObj) {
		return auditMetadataDAO.getAuditList(searchObj);
	}

	@Override
	public List<Audit> getLastContomVersionAuditList(Map<String, Object> searchObj) {
		return auditMetadataDAO.getLastCustomVersionAuditList(searchObj);
	}

	/**
	 * Finds every audit whose referenceAuditId is the given id, with no status, type or creator
	 * filter.
	 */
	@Override
	public List<Audit> getAuditListByReferenceId(String referenceAuditId) {
		Map<String, Object> searchObject = new HashMap<String, Object>();
		searchObject.put("referenceAuditId", referenceAuditId);
		return auditMetadataDAO.getAuditList(searchObject);
	}

	/**
	 * Chooses the subject data types a version of the given audit type draws on, the same rule
	 * createDraft applies inline; type "3" takes "1" and "2", every other type takes "3" to "7".
	 */
	public static List<String> getDataTypes(Audit audit, Audit appAudit) {
		List<String> dataTypes = new ArrayList<String>();
		if ("3".equals(audit.getType())) {
			dataTypes.add("1");
			dataTypes.add("2");
		} else {
			dataTypes.add("3");
			dataTypes.add("4");
			dataTypes.add("5");
			dataTypes.add("6");
			dataTypes.add("7");
			// A type "4" audit that is based on an earlier audit or is copied from appAudit also
			// takes the "4d", "5d" and "6d" subjects; a first data-model draft does not.
			if ("4".equals(audit.getType())) {
				if ((audit.getBaseFromAuditId() != null && StringUtils.isNotBlank(audit.getBaseFromAuditId()))
						|| appAudit != null) {
					dataTypes.add("4d");
					dataTypes.add("5d");
					dataTypes.add("6d");
				}
			}
		}
		return dataTypes;
	}

	/**
	 * 获取待办的列表
	 */
	@Override
	public List<Audit> getAuditListTodo(Map<String, Object> map) {
		return auditMetadataDAO.getAuditListTodo(map);
	}

	/**
	 * 获取已办的列表
	 */
	@Override
	public List<Audit> getAuditListHaveDone(Map<String, Object> map) {
		return auditMetadataDAO.getAuditListHaveDone(map);
	}

	/**
	 * Clearing the id makes the DAO store a new row, even when the audit was loaded from an
	 * existing one; on failure the error is printed and null is returned.
	 */
	@Override
	public Audit saveAudit(Audit auditTemp) {
		try {
			auditTemp.setId(null);
			return auditMetadataDAO.saveAudit(auditTemp);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns null instead of throwing when the update fails; finishAudit relies on that null to
	 * stop.
	 */
	@Override
	public Audit updateAudit(Audit auditTemp) {
		try {
			return auditMetadataDAO.updateAudit(auditTemp);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reports "success" unconditionally; any exception from removeById reaches the caller.
	 */
	@Override
	public String deleteAuditById(String auditId) {
		auditMetadataDAO.removeById(auditId);
		return "success";
	}

	/**
	 * Returns null when the DAO throws, "success" otherwise.
	 */
	@Override
	public String deleteAuditByIds(List<String> auditIds) {
		try {
			auditMetadataDAO.deleteAuditByIds(auditIds);
			return "success";
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Sets the display version from the custom version of a chosen audit plus ".1", or "1.0" when
	 * there is none; a base audit is tried before latestPubAudit only when no appAudit is given,
	 * and a base id that resolves to nothing falls back to latestPubAudit.
	 */
	public void createVersion(Audit audit, Audit appAudit, Audit latestPubAudit) {
		if (appAudit != null) {
			if (latestPubAudit != null) {
				// For example, a latest published custom version of "2.3" gives "2.3.1".
				audit.setVersion(latestPubAudit.getCustomVersion() + ".1");
			} else {
				audit.setVersion("1.0");
			}
		} else {
			if (audit.getBaseFromAuditId() != null && StringUtils.isNotBlank(audit.getBaseFromAuditId())) {
				Audit baseAudit = getAuditById(audit.getBaseFromAuditId());
				if (baseAudit != null) {
					audit.setVersion(baseAudit.getCustomVersion() + ".1");
				} else {
					if (latestPubAudit != null) {
						audit.setVersion(latestPubAudit.getCustomVersion() + ".1");
					} else {
						audit.setVersion("1.0");
					}
				}
			} else {
				if (latestPubAudit != null) {
					audit.setVersion(latestPubAudit.getCustomVersion() + ".1");
				} else {
					audit.setVersion("1.0");
				}
			}
		}
	}

	/**
	 * Builds an unsaved draft (status "0") for the signed-in user; nothing is persisted here.
	 */
	@Override
	public Audit createDraftAudit(Audit baseAudit, Audit referenceAudit) {
		Audit newAudit = new Audit();
		newAudit.setStatus("0");
		newAudit.setType(baseAudit.getType());

		newAudit.setProjectId(baseAudit.getProjectId());
		UserView uv = AccountHelper.getUserView();
		newAudit.setCreatorId(uv.getUser().getId().toString());
		newAudit.setCreatorName(uv.getUser().getName());
		newAudit.setCreateTime(new Date());
		// With a reference audit the draft points at it directly; without one it inherits the base
		// audit's reference and records the base audit and its metadata version as where it was
		// derived from.
		if (referenceAudit != null) {
			newAudit.setReferenceAudit(referenceAudit);
			newAudit.setReferenceAuditId(referenceAudit.getId());
			newAudit.setReferenceCustomVersion(referenceAudit.getCustomVersion());
			newAudit.setReferenceMetadataVersion(referenceAudit.getMetadataVersion());
		} else {
			newAudit.setReferenceAuditId(baseAudit.getReferenceAuditId());
			newAudit.setReferenceCustomVersion(baseAudit.getReferenceCustomVersion());
			newAudit.setReferenceMetadataVersion(baseAudit.getReferenceMetadataVersion());
			newAudit.setBaseFromAuditId(baseAudit.getId());
			newAudit.setBaseFromMetadataVersion(baseAudit.getMetadataVersion());
		}
		return newAudit;
	}

	/**
	 * Publishes the current development draft of all four types in one transaction; a
	 * FrameworkException from any step rolls back the types already finished.
	 */
	@Transactional(rollbackFor = Exception.class)
	@Override
	public String finishAllAudit(Audit audit) throws FrameworkException, IOException, MdaException {
		List<String> status = new ArrayList<String>();
		status.add("0");
		// 元数据
		// 获取数据
		List<Audit> metaAuditList = getAuditList("3", status, audit.getProjectId());
		Audit metaAudit = getLastAuditVerion(metaAuditList, "3", audit);
		finishAudit(metaAudit, false);
		// 数据模型
		List<Audit> ldmAuditList = getAuditList("4", status, audit.getProjectId());
		Audit ldmAudit = getLastAuditVerion(ldmAuditList, "4", audit);
		// Each type records the custom version just given to the type it depends on, so the four
		// calls must run in this order.
		ldmAudit.setReferenceCustomVersion(metaAudit.getCustomVersion());
		// finishAudit has no publish branch for type "4", so for the data model only the audit
		// record itself is updated.
		finishAudit(ldmAudit, false);
		// 物理模型
		List<Audit> pdmAuditList = getAuditList("6", status, audit.getProjectId());
		Audit pdmAudit = getLastAuditVerion(pdmAuditList, "6", audit);
		pdmAudit.setReferenceCustomVersion(ldmAudit.getCustomVersion());
		finishAudit(pdmAudit, true);// 这里刷新一下，写入物理环境
		// 数据视图
		List<Audit> dvAuditList = getAuditList("7", status, audit.getProjectId());
		Audit dvAudit = getLastAuditVerion(dvAuditList, "7", audit);
		dvAudit.setReferenceCustomVersion(pdmAudit.getCustomVersion());
		finishAudit(dvAudit, false);
		return "success";
	}

	/**
	 * Picks a draft from the list and copies the review outcome of the passed audit onto it:
	 * status, auditor, submitter name and audit date; the remark is fixed.
	 */
	public Audit getLastAuditVerion(List<Audit> metaAuditList, String type, Audit audit) throws FrameworkException {
		Audit temAudit = null;
		// The first draft in DAO order whose isDevelop flag is true is used; a null flag counts as
		// false.
		for (Audit temp : metaAuditList) { // 获取开发中的元数据
			if (temp.getIsDevelop() != null && temp.getIsDevelop()) {
				temAudit = temp;
				break;
			}
		}
		// Type-specific messages are thrown for types "3", "4", "6" and "7".
		if (temAudit == null) {
			if ("3".equals(type)) {
				throw new FrameworkException("", "没有开发状态的元数据草稿版本");
			} else if ("4".equals(type)) {
				throw new FrameworkException("", "没有开发状态的数据模型草稿版本");
			} else if ("6".equals(type)) {
				throw new FrameworkException("", "没有开发状态的物理模型草稿版本");
			} else if ("7".equals(type)) {
				throw new FrameworkException("", "没有开发状态的数据视图草稿版本");
			}
		}
		temAudit.setStatus(audit.getStatus());
		Audit lastAudit = getLatestPassedCostomVersionAuditByType(type, audit.getProjectId());
		// lastAudit is null when no passed audit of this type has a customVersion; the first
		// publish of a type then gets "1.0".
		temAudit.setCustomVersion(getLastAuditCustomVersion(type, lastAudit));
		temAudit.setAuditor(audit.getAuditor());
		temAudit.setSubmiterName(audit.getSubmiterName());
		temAudit.setAuditDate(audit.getAuditDate());
		temAudit.setRemark("通过产品发布");
		return temAudit;
	}

	/**
	 * Derives the next custom version from a passed audit's custom version by raising its last
	 * dot-separated part.
	 */
	@Override
	public String getLastAuditCustomVersion(String type, Audit audit) {
		// With no passed audit before it, the first custom version is "1.0", as createVersion's.
		if (audit == null) {
			return "1.0";
		}
		// The pattern only matches strings of exactly two characters that start with a digit, e.g.
		// "12": lastIndexOf returns -1, so the prefix is empty and the result is "13".
		boolean result = Pattern.matches("[0-9].", audit.getCustomVersion());
		String lastVersion = audit.getCustomVersion().toString();
		String newVersion1 = null;
		String newVersion2 = null;
		String lastContomVersion = null;
		if (result) {
			newVersion1 = lastVersion.substring(0, lastVersion.lastIndexOf(".") + 1);
			newVersion2 = lastVersion.substring(lastVersion.lastIndexOf(".") + 1, lastVersion.length());
			lastContomVersion = newVersion1 + (Integer.valueOf(newVersion2) + 1);
		} else {
			// 存在.
			if (lastVersion.lastIndexOf(".") > 0) {
				// For "1.0" the prefix is "1." and the last part "0" becomes "1", giving "1.1".
				newVersion1 = lastVersion.substring(0, lastVersion.lastIndexOf(".") + 1);
				newVersion2 = lastVersion.substring(lastVersion.lastIndexOf(".") + 1, lastVersion.length());
				// A last part of "9" is not raised but extended, so "1.9" becomes "1.9.1" instead
				// of "1.10".
				if (newVersion2.equals("9")) {
					newVersion2 = newVersion2 + ".1";
				} else {
					newVersion2 = String.valueOf(Integer.valueOf(newVersion2) + 1);
				}
				lastContomVersion = newVersion1 + newVersion2;
			} else {
				// A version with no dot after its first character, such as "2", gets ".1"
				// appended: "2.1".
				lastContomVersion = lastVersion + ".1";
			}
		}
		return lastContomVersion;
	}

	/**
	 * Creates one new development draft for each of the four types, starting from the chain that
	 * the latest passed data view references. The four given audits are filled in and saved in
	 * turn.
	 */
	@Transactional(rollbackFor = Exception.class)
	@Override
	public String createAllDraft(Audit audit, Audit ldmAudit, Audit pdmAudit, Audit dvAudit)
			throws FrameworkException, IOException, MdaException {
		List<String> status = new ArrayList<String>();
		status.add("2");
		// getAuditList limits this to passed data views created by the signed-in user; the first
		// one in DAO order is taken as the base.
		List<Audit> dvLdmList = getAuditList(dvAudit.getType(), status, dvAudit.getProjectId());
		if (dvLdmList.size() == 0) {
			return "没有发布的数据视图!";
		}
		// The chain is walked from view to physical model to data model to metadata through
		// referenceAuditId. A missing link ends the method with a message before any draft is
		// written.
		Audit basedvAudit = dvLdmList.get(0);
		Audit refPdmAudit = getAuditById(basedvAudit.getReferenceAuditId());
		if (refPdmAudit == null) {
			return "没有引用的物理模型!";
		}
		Audit refLdmAudit = getAuditById(refPdmAudit.getReferenceAuditId());
		if (refLdmAudit == null) {
			return "没有引用的逻缉模型!";
		}
		Audit refAudit = getAuditById(refLdmAudit.getReferenceAuditId());
		if (refAudit == null) {
			return "没有引用的元数据!";
		}
		// The metadata draft keeps the reference fields of the metadata audit at the end of the
		// chain and records that audit as its base, so createDraft copies its content.
		audit.setReferenceAuditId(refAudit.getReferenceAuditId());
		audit.setReferenceCustomVersion(refAudit.getReferenceCustomVersion());
		audit.setReferenceMetadataVersion(refAudit.getReferenceMetadataVersion());
		audit.setBaseFromAuditId(refAudit.getId());
		audit.setBaseFromMetadataVersion(refAudit.getMetadataVersion());
		audit.setIsDevelop(true);
		// Each later draft needs the id, metadata version and custom version of the draft saved
		// just before it, so the four createDraft calls must stay in this order.
		audit = createDraft(audit, null);
		ldmAudit.setReferenceAuditId(audit.getId());
		ldmAudit.setReferenceMetadataVersion(audit.getMetadataVersion());
		ldmAudit.setReferenceCustomVersion(audit.getCustomVersion());
		ldmAudit.setIsDevelop(true);
		ldmAudit = createDraft(ldmAudit, refLdmAudit);
		// 物理扶型
		pdmAudit.setReferenceAuditId(ldmAudit.getId());
		pdmAudit.setReferenceMetadataVersion(ldmAudit.getMetadataVersion());
		pdmAudit.setReferenceCustomVersion(ldmAudit.getCustomVersion());
		// The physical model and the view take the category audit of the draft they reference,
		// which createDraft gives to type "6" audits anyway.
		pdmAudit.setCategoryAuditId(ldmAudit.getCategoryAuditId());
		pdmAudit.setIsDevelop(true);
		pdmAudit = createDraft(pdmAudit, refPdmAudit);
		dvAudit.setReferenceAuditId(pdmAudit.getId());
		dvAudit.setReferenceMetadataVersion(pdmAudit.getMetadataVersion());
		dvAudit.setReferenceCustomVersion(pdmAudit.getCustomVersion());
		dvAudit.setCategoryAuditId(pdmAudit.getCategoryAuditId());
		dvAudit.setIsDevelop(true);
		dvAudit = createDraft(dvAudit, basedvAudit);
		return "success";
	}

	/**
	 * Saves the audit as a new record, numbers it, copies the categories and content of a source
	 * version into it, and returns the saved audit. The source is appAudit when given, otherwise
	 * the audit named by baseFromAuditId, otherwise a default chosen by type.
	 */
	@Transactional(rollbackFor = Exception.class)
	@Override
	public Audit createDraft(Audit audit, Audit appAudit) throws FrameworkException, IOException, MdaException { // type=3
																												// typeValue=元数据；type=4typeValue=数据建模；type=7
																												// typeValue=数据视图

		UserView userView = AccountHelper.getUserView();
		// Relies on saveAudit returning the stored copy with its new id, which the copied domains
		// and subjects are attached to.
		audit = saveAudit(audit);
		// 元数据版本生成
		Audit latestPubAudit = getLatestPassedAuditByType(audit.getType(), audit.getProjectId());
		// The display version is the latest passed custom version of this type plus ".1", or
		// "1.0.1" for the first one.
		if (latestPubAudit != null) {
			audit.setVersion(latestPubAudit.getCustomVersion() + ".1");
		} else {
			audit.setVersion("1.0.1");
		}
		// The metadata version is one more than that of the audit getLastAuditByAudit returns,
		// formatted by MetadataVersionUtils; with no such audit it starts from "1".
		Audit latestAudit = getLastAuditByAudit(audit);
		if (latestAudit == null) {
			audit.setMetadataVersion(MetadataVersionUtils.formatVersion("1"));
		} else {
			// An empty metadata version counts as "0", so the new draft gets 1; a previous "5"
			// gives 6.
			if (StringUtils.isEmpty(latestAudit.getMetadataVersion())) {
				latestAudit.setMetadataVersion("0");
			}
			audit.setMetadataVersion(
					MetadataVersionUtils.formatVersion(String.valueOf(Long.parseLong(latestAudit.getMetadataVersion()) + 1)));
		}
		Map<String, String> domainMap = new HashMap<String, String>();
		Map<String, String> subjectMap = new HashMap<String, String>();
		Map<String, String> sourceSubjectMap = new HashMap<String, String>();
		// Only these three types own their categories: the audit becomes its own category audit,
		// and domains and subjects are copied under it.
		if ("3".equals(audit.getType())
				|| "4".equals(audit.getType())
				|| "7".equals(audit.getType())) {// 元数据版本|数据模型版本|数据视图
			audit.setCategoryAuditId(audit.getId());

			// 当类型为3、4、7时，复制业务域数据
			Map<String, Object> parameters = new HashMap<String, Object>();
			if ("3".equals(audit.getType())
					|| "4".equals(audit.getType())
					|| "7".equals(audit.getType())) {
				parameters.put("project", audit.getProjectId());
				// The domains to copy are those of the source version: appAudit's metadata
				// version, else the base audit's, else for type "4" the referenced metadata
				// version and for type "7" the version referenced by the physical model it points
				// at. Type "3" with no source passes an empty version.
				if (appAudit != null) {
					parameters.put("version", appAudit.getMetadataVersion());
				} else {
					if (audit.getBaseFromAuditId() != null && StringUtils.isNotBlank(audit.getBaseFromAuditId())) {
						Audit baseFromAudit = getAuditById(audit.getBaseFromAuditId());
						parameters.put("version", baseFromAudit.getMetadataVersion());
					} else {
						if ("4".equals(audit.getType())) {
							parameters.put("version", audit.getReferenceMetadataVersion());
						} else if ("7".equals(audit.getType())) {
							Audit pdmAudit = getAuditById(audit.getReferenceAuditId());
							parameters.put("version", pdmAudit.getReferenceMetadataVersion());
						} else {
							parameters.put("version", "");
						}
					}
				}
				// domainMap collects old domain id to new domain id, which the subject copies and
				// the packageName updates below use.
				List<BusinessDomain> domains = businessDomainService.getBusinessDomainList(parameters);
				if (domains != null && domains.size() > 0) {
					for (BusinessDomain domain : domains) {
						BusinessDomain newDomain = new BusinessDomain();
						BeanUtils.copyProperties(domain, newDomain);
						newDomain.setId(null);
						// Parents come first (by layerOrder): a copy goes under the copy of its parent.
						newDomain.setPid(domainMap.get(domain.getPid()));
						newDomain.setVersion(audit.getMetadataVersion());
						newDomain.setRecorder(userView.getUser().getId());
						newDomain.setRecordDate(new Date());
						newDomain = businessDomainService.saveBusinessDomain(newDomain);
						domainMap.put(String.valueOf(domain.getId()), String.valueOf(newDomain.getId()));// 新旧业务域的映射
					}
				}
			}

			// Subjects are found by category audit rather than by version: appAudit's or the base
			// audit's category, else the referenced physical model's for a view, else this audit's
			// own new id for a data model.
			parameters = new HashMap<String, Object>();
			parameters.put("project", audit.getProjectId());
			if (appAudit != null) {
				parameters.put("auditId", appAudit.getCategoryAuditId());
			} else {
				if (audit.getBaseFromAuditId() != null && StringUtils.isNotBlank(audit.getBaseFromAuditId())) {
					Audit baseFromAudit = getAuditById(audit.getBaseFromAuditId());
					parameters.put("auditId", baseFromAudit.getCategoryAuditId());
				} else {
					// A new metadata version with no source sets no auditId, so the subject search
					// is limited only by project and data types.
					if ("3".equals(audit.getType())) {// 元数据

					} else if ("7".equals(audit.getType())) {// 数据视图
						Audit pdmAudit = getAuditById(audit.getReferenceAuditId());
						parameters.put("auditId", pdmAudit.getCategoryAuditId());
					} else if ("4".equals(audit.getType())) {
						parameters.put("auditId", audit.getId());
					}
				}
			}

			// Same data-type rule as getDataTypes.
			if ("3".equals(audit.getType())) {// 元数据
				List<String> dataTypes = new ArrayList<String>();
				dataTypes.add("1");
				dataTypes.add("2");
				parameters.put("dataTypes", dataTypes);
			} else {
				List<String> dataTypes = new ArrayList<String>();
				dataTypes.add("3");
				dataTypes.add("4");
				dataTypes.add("5");
				dataTypes.add("6");
				dataTypes.add("7");
				if ("4".equals(audit.getType())) {// 数据模型add
																															// 后期版本时用
					if ((audit.getBaseFromAuditId() != null && StringUtils.isNotBlank(audit.getBaseFromAuditId()))
							|| appAudit != null) {
						dataTypes.add("4d");
						dataTypes.add("5d");
						dataTypes.add("6d");
					}
				}
				parameters.put("dataTypes", dataTypes);
			}
			List<Subject> subjects = subjectService.getSubjectList(parameters);
			// 通过物理环境发布的数据视图合并新的自主分析主题
			if (appAudit != null && appAudit.getType().equals("7")) {
				// When copying from a data view, subjects from the referenced physical model's
				// category are merged in. Subjects already in the list keep their place but take
				// the physical model's name, and the rest are appended.
				Audit pdmAudit = getAuditById(audit.getReferenceAuditId());
				parameters.put("auditId", pdmAudit.getCategoryAuditId());
				List<Subject> phySubjects = subjectService.getSubjectList(parameters);
				for (Subject sub : phySubjects) {
					Subject subb = findSubjectBySourceId(subjects, sub);
					if (subb == null) {
						subjects.add(sub);
					}
				}
			}

			List<Subject> newSubjects = new ArrayList<Subject>();
			// Each subject is saved as a copy under the new audit, and its old id is mapped to the
			// new one in both subjectMap and sourceSubjectMap, which are filled identically here.
			if (subjects != null && subjects.size() > 0) {
				for (Subject subject : subjects) {
					Subject newSubject = new Subject();

					newSubject = subject.copy();
					newSubject.setId(null);
					newSubject.setAuditId(audit.getId());
					newSubject.setRecorder(userView.getUser().getId());
					newSubject.setRecordDate(new Date());
					// The domain id is moved to the copied domain. When the old domain was not
					// copied, "0" is used.
					if (subject.getDomainId() != null && StringUtils.isNotBlank(subject.getDomainId())) {
						String doMainId = domainMap.get(String.valueOf(subject.getDomainId()));
						if (doMainId == null) {
							doMainId = "0";
						}
						if (!CollectionUtils.isEmpty(domainMap) && "0".equals(doMainId)) {
							if (appAudit != null && appAudit.getType().equals("7")
									&& !subject.getDataType().equals("7")) {
								// When copying from a data view, a subject whose data type is not
								// "7" and whose domain was not copied falls back to one copied
								// domain: the first value in HashMap iteration order, which
								// HashMap does not fix.
								doMainId = domainMap.values().toArray()[0].toString();
							}
						}
						newSubject.setDomainId(doMainId);
					}
					newSubject = subjectService.saveSubject(newSubject);
					subjectMap.put(String.valueOf(subject.getId()), String.valueOf(newSubject.getId()));
					sourceSubjectMap.put(String.valueOf(subject.getId()), String.valueOf(newSubject.getId()));
					newSubjects.add(newSubject);
				}
			}

			// Copies are saved before their parents' new ids are all known, so parent ids are
			// rewritten in a second pass and saved again only when changed.
			if (!CollectionUtils.isEmpty(newSubjects)) {
				for (Subject newSubject : newSubjects) {
					boolean flag = false;
					if (newSubject.getPid() != null && (StringUtils.isNotBlank(newSubject.getPid()))) {
						newSubject.setPid(subjectMap.get(String.valueOf(newSubject.getPid())));
						flag = true;
					}
					// The already rewritten pid is looked up once more and replaced only if it is
					// itself a key of subjectMap.
					if (newSubject.getPid() != null && (StringUtils.isNotBlank(newSubject.getPid()))) {
						if (subjectMap.get(String.valueOf(newSubject.getPid())) != null) {
							newSubject.setPid(subjectMap.get(String.valueOf(newSubject.getPid())));
							flag = true;
						}
					}
					if (flag) {
						subjectService.updateSubject(newSubject);
					}
				}
			}
		} else if ("6".equals(audit.getType())) {// 物理模型沿用所引用版本的分类
			// A physical model shares the categories of the data-model version it references
			// instead of copying them.
			audit.setCategoryAuditId(audit.getReferenceAuditId());
		}
		// Stores the version numbers and category audit set above before the content services run.
		auditMetadataDAO.update(audit);
		if ((audit.getBaseFromAuditId() != null && StringUtils.isNotBlank(audit.getBaseFromAuditId()))
				|| appAudit != null || "7".equals(audit.getType())) {
			Audit baseFromAudit = null;
			if (audit.getBaseFromAuditId() != null) {
				baseFromAudit = getAuditById(audit.getBaseFromAuditId());
			}
			// Content is copied only when there is a source: an appAudit, a base audit that still
			// exists, or any data view, which without a source is first filled from its subjects
			// instead.
			if (baseFromAudit != null || appAudit != null || "7".equals(audit.getType())) {
				if ("3".equals(audit.getType())) {
					if (audit.getBaseFromAuditId() != null && StringUtils.isNotBlank(audit.getBaseFromAuditId())) {
						// Metadata rows are copied from the base audit, and their packageName is
						// then moved from each old domain id to its copy.
						metadataService.copyVersion(baseFromAudit, audit);
						if (!CollectionUtils.isEmpty(domainMap)) {
							for (String subId : domainMap.keySet()) {
								updatePackageName(new String[] { "dm_metadata", "dm_metadata_pro" },
										domainMap.get(subId), subId,
										MetadataVersionUtils.formatVersion(audit.getMetadataVersion()),
										audit.getProjectId().toString());
							}
						}
					}
				} else if ("6".equals(audit.getType())) {// 物理模型
					Audit sourceAudit = null;
					Audit targetAudit = audit;
					if (appAudit != null) {
						sourceAudit = appAudit;

						// 如果发布物理模型版本的历史版本和要发布的版本有关联的逻辑模型与当前物理环境有关联的逻辑模型不是是同一个，需要改变原有逻辑模型值
						if (!sourceAudit.getReferenceAuditId().equals(targetAudit.getReferenceAuditId())) {
							// When the source physical model references another data model than
							// the target, subjects of data types "3" and "6" are paired by name
							// and data type. Content is then copied through that map and brought
							// up to date by the stored procedure.
							Map<String, String> pdmSubjectMap = new HashMap<String, String>();
							List<String> dataTypes = new ArrayList<String>();
							dataTypes.add("3");// 3	数据规划
							dataTypes.add("6");// 6	物理模型
							Map<String, Object> searchObj = new HashMap<String, Object>();
							searchObj.put("project", sourceAudit.getProjectId());
							searchObj.put("dataTypes", dataTypes);
							searchObj.put("auditId", sourceAudit.getCategoryAuditId());
							List<Subject> sourceSubjects = subjectService.getSubjectList(searchObj);
							searchObj = new HashMap<String, Object>();
							searchObj.put("project", targetAudit.getProjectId());
							searchObj.put("dataTypes", dataTypes);
							searchObj.put("auditId", targetAudit.getCategoryAuditId());
							List<Subject> targetSubjects = subjectService.getSubjectList(searchObj);
							if (!CollectionUtils.isEmpty(sourceSubjects) && !CollectionUtils.isEmpty(targetSubjects))
								for (Subject sourceSubject : sourceSubjects)
									for (Subject targetSubject : targetSubjects) {
										// A copied subject has an id of its own: it is paired by its
										// name and data type, as pkg_version_compare compares subjects.
										if (sourceSubject.getName().equals(targetSubject.getName())
												&& sourceSubject.getDataType().equals(targetSubject.getDataType())) {
											pdmSubjectMap.put(sourceSubject.getId().toString(),
													targetSubject.getId().toString());
											continue;
										}
									}
							// pdmSubjectMap maps source subject ids to target subject ids; when
							// several target subjects share a name and data type, the last one
							// iterated wins.
							pdmService.copyVersion(appAudit, audit, pdmSubjectMap);

							Audit sourceldmAudit = getAuditById(sourceAudit.getReferenceAuditId());
							Audit targetldmAudit = getAuditById(targetAudit.getReferenceAuditId());

							// packageName in the copied physical-model tables is moved from source
							// subject ids to the paired target ids.
							if (!CollectionUtils.isEmpty(pdmSubjectMap)) {
								for (String subId : pdmSubjectMap.keySet())
									updatePackageName(
											new String[] { "dm_ldm_pdm_association", "dm_ldm_pdm_prop_association",
													"dm_pdm", "dm_pdm_property", "dm_pdm_constraint" },
											pdmSubjectMap.get(subId), subId,
											MetadataVersionUtils.formatVersion(audit.getMetadataVersion()),
											audit.getProjectId().toString());
							}
							// 调用存储过程
							Query query = auditMetadataDAO.getDaoEntityManager()
									.createNativeQuery("{call pkg_version_compare.Updata_PdmByLdm(?,?,?)}", Audit.class);
							// The procedure gets the project, the new metadata version and the
							// referenced data model's metadata version.
							query.setParameter(1, audit.getProjectId().toString());
							query.setParameter(2, audit.getMetadataVersion());
							query.setParameter(3, audit.getReferenceMetadataVersion());
							query.executeUpdate();
						} else {
							// Source and target reference the same data model, so the subjects
							// need no pairing.
							pdmService.copyVersion(appAudit, audit, null);
						}
					} else {
						// Without appAudit the physical model copies from the base audit, which
						// the enclosing test ensures exists here.
						pdmService.copyVersion(baseFromAudit, audit, null);
						sourceAudit = baseFromAudit;
					}
				} else if ("7".equals(audit.getType())) {// 数据视图
					Audit sourceAudit = null;
					Audit targetAudit = audit;
					// 初始化数据视图
					if (appAudit == null && (audit.getBaseFromAuditId() == null
							|| !StringUtils.isNotBlank(audit.getBaseFromAuditId()))) {
						// A first view with no source is built from the copied subjects instead of
						// copied from an earlier view.
						vdmService.mappingToDataView(targetAudit, sourceSubjectMap);
					} else {
						// appAudit takes precedence over the base audit as the view's source.
						if (appAudit != null) {
							sourceAudit = appAudit;
						} else {
							sourceAudit = baseFromAudit;
						}
						vdmService.copyVersion(sourceAudit, targetAudit, subjectMap);
						// When the source view references another physical model than the target,
						// the views are adjusted to the differences between the two physical
						// models, mapped again, written out and then updated by the procedure.
						if (!sourceAudit.getReferenceAuditId().equals(targetAudit.getReferenceAuditId())) {
							Audit sourcePdmAudit = getAuditById(sourceAudit.getReferenceAuditId());
							Audit targetPdmAudit = getAuditById(targetAudit.getReferenceAuditId());
							vdmService.modifyVdmCascadeByMetaDiff(targetAudit.getProjectId().toString(), sourcePdmAudit,
									targetPdmAudit, targetAudit, subjectMap);
							vdmService.mappingToDataView(targetAudit, sourceSubjectMap);
							// The procedure works on the tables: the views mapped above are written out first.
							auditMetadataDAO.getDaoEntityManager().flush();
							// 调用存储过程
							Query query = auditMetadataDAO.getDaoEntityManager().createNativeQuery(
									"{call pkg_version_compare.Updata_VdmByPdm(?,?,?)}", Audit.class);
							// The procedure gets the project, the new metadata version and the
							// referenced physical model's metadata version.
							query.setParameter(1, audit.getProjectId().toString());
							query.setParameter(2, audit.getMetadataVersion());
							query.setParameter(3, audit.getReferenceMetadataVersion());
							query.executeUpdate();
						}
					}

					// packageName in the copied view tables is moved from each old subject id to
					// its copy.
					if (!CollectionUtils.isEmpty(subjectMap)) {
						for (String subId : subjectMap.keySet())
							updatePackageName(
									new String[] { "dm_vdm", "dm_vdm_property", "dm_pdm_property_alias" },
									subjectMap.get(subId), subId,
									MetadataVersionUtils.formatVersion(audit.getMetadataVersion()),
									audit.getProjectId().toString());
					}

				}
			}
		}

		if ("6".equals(audit.getType())) {
			Map<String, Pdm> oldPdmMap = new HashMap<String, Pdm>();
			Map<String, PdmProperty> oldPdmPropertyMap = new HashMap<String, PdmProperty>();
			if (appAudit != null) {
				PdmManager pdmManager = PdmService.getPdmManager(appAudit.getMetadataVersion());
				List<Pdm> pdms = pdmManager.findByProjectIdAndVersion(audit.getProjectId().toString(),
						appAudit.getMetadataVersion());
				for (Pdm p : pdms) {
					if (MetadataType.FROM_ANALYZE.equals(p.getMetadataType())) {
						oldPdmMap.put(p.getName(), p);
						for (PdmProperty pp : p.getProperties()) {
							oldPdmPropertyMap.put(p.getTableName() + "@@" + pp.getFieldName(), pp);
						}
					}

				}
				return audit;
			}
		}
		return audit;
	}

	/**
	 * Dispatches on the type of the first audit only, so all audits in the list are expected to
	 * share it; an empty list or types "4" and others give "fail".
	 */
	@Override
	public String deleteVersionByAudits(List<Audit> audits) throws FrameworkException {
		if (CollectionUtils.isEmpty(audits)) {
			return "fail";
		}
		if ("3".equals(audits.get(0).getType())) {
			return metadataService.deleteByAudits(audits);
		}
		if ("6".equals(audits.get(0).getType())) {
			return pdmService.deleteByAudits(audits);
		}
		if ("7".equals(audits.get(0).getType())) {
			return vdmService.deleteByAudits(audits);
		}
		return "fail";
	}

	/**
	 * 修改mta数据中的packageName
	 * 
	 * @param tables
	 * @param newPackageName
	 * @param oldPackageName
	 * @param version
	 * @param projectId
	 */
	@Transactional(rollbackFor = Exception.class)
	private void updatePackageName(String[] tables, String newPackageName, String oldPackageName, String version,
			String projectId) {
		// Runs one native UPDATE per table, moving the rows of the given version and project from
		// the old packageName to the new one. The table name is joined into the SQL text, and the
		// callers in this class pass fixed names.
		if (tables != null && tables.length > 0) {
			for (String table : tables) {
				Query query = auditMetadataDAO.getDaoEntityManager()
						.createNativeQuery("update " + table
								+ " t set t.packageName = ? where t.packageName = ? and t.version = ? and t.projectId = ?",
								Audit.class);
				query.setParameter(1, newPackageName);
				query.setParameter(2, oldPackageName);
				query.setParameter(3, version);
				query.setParameter(4, projectId);
				query.executeUpdate();
			}
		}
	}

	/**
	 * 在列表中查找与mSub同id的主题，名称不同时同步名称
	 * 
	 * @param subList
	 * @param mSub
	 * @return
	 */
	public Subject findSubjectBySourceId(List<Subject> subList, Subject mSub) {
		// Returns the last matching subject in the list, or null when no id matches; a match is
		// renamed in place, and its English name is copied too.
		Subject subject = null;
		for (Subject sub : subList) {
			if (sub.getId().equals(mSub.getId())) {
				if (!sub.getName().equals(mSub.getName())) {
					sub.setName(mSub.getName());
					sub.setEnglishName(mSub.getEnglishName());
				}
				subject = sub;
			}
		}
		return subject;
	}

	/**
	 * Marks the audit as submitted (status "1") by the signed-in user; returns null when the
	 * update fails.
	 */
	@Override
	public Audit submitAudit(Audit audit) {
		UserView userView = AccountHelper.getUserView();
		audit.setStatus("1");
		audit.setSubmiter(userView.getUser().getId());
		audit.setSubmiterName(userView.getUser().getName());
		audit.setSubmitDate(new Date());
		return updateAudit(audit);
	}

	/**
	 * Returns the first passed audit of the same type and project that the DAO yields with the
	 * audit's id as "idlt", or null.
	 */
	@Override
	public Audit getLastPassedAuditByAudit(Audit audit) {
		if (audit == null) {
			return null;
		}
		Map<String, Object> searchObj = new HashMap<String, Object>();
		List<String> status = new ArrayList<String>();
		status.add("2");
		searchObj.put("status", status);
		searchObj.put("type", audit.getType());
		searchObj.put("projectId", audit.getProjectId());
		searchObj.put("idlt", audit.getId());
		List<Audit> audits = auditMetadataDAO.getAuditList(searchObj);
		if (audits != null && audits.size() > 0) {
			return audits.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Returns the first draft (status "0") of the same type and project in DAO order, or null;
	 * unlike getAuditList, no creator filter is applied.
	 */
	@Override
	public Audit getLastDraftAuditByAudit(Audit audit) {
		if (audit == null) {
			return null;
		}
		Map<String, Object> searchObj = new HashMap<String, Object>();
		List<String> status = new ArrayList<String>();
		status.add("0");
		searchObj.put("status", status);
		searchObj.put("type", audit.getType());
		searchObj.put("projectId", audit.getProjectId());
		List<Audit> audits = auditMetadataDAO.getAuditList(searchObj);
		if (audits != null && audits.size() > 0) {
			return audits.get(0);
		} else {
			return null;
		}
	}

	@Override
	public Audit getLastAuditByAudit(Audit audit) {
		if (audit == null) {
			return null;
		}
		Map<String, Object> searchObj = new HashMap<String, Object>();

		// The newest audit of the project, whatever its type: the versions of all types share the business domains
		// (and the metadata tables), which are kept by version number alone, so a new draft takes a number no other
		// draft of the project holds.
		searchObj.put("projectId", audit.getProjectId());
		searchObj.put("id", audit.getId());
		List<Audit> audits = auditMetadataDAO.getAuditList(searchObj);
		if (audits != null && audits.size() > 0) {
			return audits.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Returns the first passed audit of the type in DAO order among those the signed-in user
	 * created, or null.
	 */
	@Override
	public Audit getLatestPassedAuditByType(String type, String projectId) {
		List<String> status = new ArrayList<String>();
		status.add("2");
		List<Audit> audits = getAuditList(type, status, projectId);
		if (audits != null && audits.size() > 0) {
			return audits.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Skips passed audits without a custom version and returns the first one that has one, or
	 * null.
	 */
	@Override
	public Audit getLatestPassedCostomVersionAuditByType(String type, String projectId) {
		List<String> status = new ArrayList<String>();
		status.add("2");
		Map<String, Object> search = new HashMap<String, Object>();
		search.put("status", status);
		search.put("type", type);
		search.put("projectId", projectId);
		List<Audit> audits = getLastContomVersionAuditList(search);
		for (Audit audit : audits) {
			if (audit.getCustomVersion() != null) {
				return audit;
			}

		}

		return null;

	}

	@Override
	public List<Audit> getLastAuditsByAudit(Audit audit) {
		return auditMetadataDAO.getLastAuditsByAudit(audit);
	}

	/**
	 * Records the signed-in user as auditor and sole reviewer, saves the audit, and then acts on
	 * its status: "2" publishes and "3" rejects through the service for types "3", "6" and "7".
	 * Other statuses and type "4" only save the record.
	 */
	@Transactional(rollbackFor = Exception.class)
	@Override
	public String finishAudit(Audit audit, Boolean usePhysice) throws FrameworkException {
		if (audit.getType().equals("3")) {
			// The DAO is reached through the Spring context bean named "auditMetadataService"
			// rather than through the injected field.
			IAuditMetadataService auditService = (IAuditMetadataService) Constants.context
					.getBean("auditMetadataService");
			Query query = auditService.getAuditDAO().getDaoEntityManager()
					.createNativeQuery(
							"select 1 from dual where exists (select 1 from dm_metadata t where t.projectid = ? and t.version = ?)");
			query.setParameter(1, audit.getProjectId());
			query.setParameter(2, audit.getMetadataVersion());
			@SuppressWarnings("unchecked")
			List<Object[]> list = query.getResultList();
			// An empty result means no metadata rows exist for this project and version; the
			// method then returns the message without saving anything.
			if (CollectionUtils.isEmpty(list)) {
				return "元数据版本为空版本，不能提交";
			}
		}
		UserView uv = AccountHelper.getUserView();
		audit.setAuditor(uv.getUser().getId());
		audit.setAuditorName(uv.getUser().getName());
		audit.setAuditDate(new Date());
		audit.setAllAuditorsId(uv.getUser().getId());
		audit.setAllAuditorsName(uv.getUser().getName());
		// updateAudit swallows failures and returns null, so a failed save stops publishing here.
		if (updateAudit(audit) == null) {
			throw new FrameworkException("", "审核信息保存失败");
		}
		if ("2".equals(audit.getStatus())) {// 审核通过
			if ("3".equals(audit.getType())) {// 元数据
				// 发布新版本
				metadataService.publishNewVersion(audit, null);
			} else if ("6".equals(audit.getType())) {// 物理模型
				// usePhysice is passed on only for the physical model; finishAllAudit passes true
				// there and false elsewhere.
				pdmService.publishNewVersion(audit, null, usePhysice);
			} else if ("7".equals(audit.getType())) {// 数据视图
				vdmService.publishNewVersion(audit, null);
			}
		} else if ("3".equals(audit.getStatus())) {// 审核不通过
			if ("3".equals(audit.getType())) {// 元数据
				metadataService.auditNotPass(audit);
			} else if ("6".equals(audit.getType())) {// 物理模型
				pdmService.auditNotPass(audit);
			} else if ("7".equals(audit.getType())) {// 数据视图
				vdmService.auditNotPass(audit);
			}
		}

		return "success";
	}

	/**
	 * No status filter is applied: audits of the type and custom version are returned whatever
	 * their state.
	 */
	@Override
	public List<Audit> getAuditsListByTypeAndCustomVersion(String projectId, String type, String version) {
		Map<String, Object> searchObj = new HashMap<String, Object>();
		List<String> status = new ArrayList<String>();
		searchObj.put("type", type);
		searchObj.put("projectId", projectId);
		searchObj.put("customVersion", version);
		return auditMetadataDAO.getAuditList(searchObj);
	}

	/**
	 * finishAudit reads the DAO through this getter on the bean taken from the Spring context.
	 */
	@Override
	public IAuditMetadataDAO getAuditDAO() {
		return auditMetadataDAO;
	}

	public void setAuditDAO(IAuditMetadataDAO auditDAO) {
		this.auditMetadataDAO = auditDAO;
	}

	public ISubjectService getSubjectService() {
		return subjectService;
	}

	public void setSubjectService(ISubjectService subjectService) {
		this.subjectService = subjectService;
	}

}
