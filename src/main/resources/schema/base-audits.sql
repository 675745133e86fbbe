-- Area design.audit: the published base version of every model layer, which the program expects to find at first start.
-- The temporary audits of ConstantsIdse (TMP_METADATA_AUDIT, TMP_PDM_AUDIT) work on version 00001 and a new draft takes
-- the version after the newest audit's; publishing (AuditMetadataService.getLastAuditCustomVersion, through
-- getLatestPassedCostomVersionAuditByType) counts on from the custom version of the latest passed audit of its type,
-- "1.0" at first (createVersion), and createAllDraft starts from the latest passed data view and the audits it refers to.
-- Here: passed audits of metadata (3), data model (4), physical model (6) and data view (7) in version 00001 of
-- project 1 (framework.properties), custom version 1.0, each referring to the one of the layer before it and owning its
-- categories (the physical model those of its data model, as createDraft does). A type gets one only while it has no
-- passed audit with a custom version. Ids come from the audits' sequence.
insert into dm_ver_audit (id, type, status, projectId, metadataVersion, customVersion, version, createTime, remark)
select nextval(SEQ_IDSE_AUDIT), '3', '2', '1', '00001', '1.0', '1.0', now(), '初始版本' from dual
where not exists (select 1 from dm_ver_audit t where t.type = '3' and t.status = '2' and t.customVersion is not null and t.projectId = '1')
/
insert into dm_ver_audit (id, type, status, projectId, metadataVersion, customVersion, version, referenceAuditId,
	referenceCustomVersion, referenceMetadataVersion, createTime, remark)
select nextval(SEQ_IDSE_AUDIT), '4', '2', '1', '00001', '1.0', '1.0', r.id, r.customVersion, r.metadataVersion, now(), '初始版本'
from dm_ver_audit r
where r.id = (select max(a.id) from dm_ver_audit a where a.type = '3' and a.status = '2' and a.customVersion is not null and a.projectId = '1')
and not exists (select 1 from dm_ver_audit t where t.type = '4' and t.status = '2' and t.customVersion is not null and t.projectId = '1')
/
insert into dm_ver_audit (id, type, status, projectId, metadataVersion, customVersion, version, referenceAuditId,
	referenceCustomVersion, referenceMetadataVersion, createTime, remark)
select nextval(SEQ_IDSE_AUDIT), '6', '2', '1', '00001', '1.0', '1.0', r.id, r.customVersion, r.metadataVersion, now(), '初始版本'
from dm_ver_audit r
where r.id = (select max(a.id) from dm_ver_audit a where a.type = '4' and a.status = '2' and a.customVersion is not null and a.projectId = '1')
and not exists (select 1 from dm_ver_audit t where t.type = '6' and t.status = '2' and t.customVersion is not null and t.projectId = '1')
/
insert into dm_ver_audit (id, type, status, projectId, metadataVersion, customVersion, version, referenceAuditId,
	referenceCustomVersion, referenceMetadataVersion, createTime, remark)
select nextval(SEQ_IDSE_AUDIT), '7', '2', '1', '00001', '1.0', '1.0', r.id, r.customVersion, r.metadataVersion, now(), '初始版本'
from dm_ver_audit r
where r.id = (select max(a.id) from dm_ver_audit a where a.type = '6' and a.status = '2' and a.customVersion is not null and a.projectId = '1')
and not exists (select 1 from dm_ver_audit t where t.type = '7' and t.status = '2' and t.customVersion is not null and t.projectId = '1')
/
update dm_ver_audit set categoryAuditId = case type when '6' then referenceAuditId else id end
where categoryAuditId is null and remark = '初始版本' and status = '2' and metadataVersion = '00001' and projectId = '1'
/
