-- Area design.audit, version compare: the database objects that the given SQL calls. The sequence SEQ_IDSE_METADIFF
-- (ids of dm_ver_metadiff rows, also drawn by Hibernate through Audit$IdGenerator), the aggregate wm_concat
-- (MetaDiffService.getMetadataAffectAnalyseList) and the package pkg_version_compare (MetaDiffService,
-- AuditMetadataService, MetadataService, PdmService and VdmService.createMetadataDiff).
-- Needs sql_mode=ORACLE (packages, Oracle-style routines); idempotent. Statements end with a line holding only a slash,
-- as every script of this folder, which appears nowhere else in the script.
--
-- Versions are the 5-digit metadataVersion of an audit. Objects of a model version carry that version as the last
-- five characters of their ID, so the same object in two versions has the same ID without its last five characters.
-- A compare writes dm_ver_metadiff rows tagged with the calling user (userId): operation C for an object of the new
-- version that the old one lacks, D for one of the old version that the new one lacks, U for every field whose value
-- differs between the two versions (fieldName, fieldcname, oldValue, newValue). A metadata deleted in a version (ENABLED
-- 0, as the delete leaves it) counts as absent there; a property precision left empty counts as 0, as the entity reads
-- it. tablecName and tableeName name the table (metadata, physical model, view), colcName and coleName the column,
-- entityOwnerId the owner of a column.
create sequence if not exists SEQ_IDSE_METADIFF start with 1 increment by 1
/
-- Oracle wm_concat: the non-null values of a group joined by commas (a CLOB, read as a string).
create or replace aggregate function wm_concat(p_value VARCHAR2) return CLOB as
	v_result CLOB;
begin
	loop
		fetch group next row;
		if p_value is not null then
			if v_result is null then
				v_result := p_value;
			else
				v_result := v_result || ',' || p_value;
			end if;
		end if;
	end loop;
exception
	when no_data_found then
		return v_result;
end;
/
-- CompareDiff(entity, condition, newVersion, oldVersion, userId): compares one model type between two versions and
-- replaces the user rows of its kinds. Entities: Metadata (with MetadataProperty), Pdm (with PdmProperty and
-- PdmConstraint), Vdm (with VdmProperty), and each of MetadataProperty, MetadataRelationship, MetadataProRelate,
-- PdmProperty, PdmConstraint, VdmProperty alone. The condition holds the project of the new version, then that of the
-- old one (the same when absent), separated by commas.
-- Compare_Metadata, Compare_Pdm, Compare_Vdm(condition, newVersion, oldVersion, userId): drop all rows of the user,
-- then compare metadata (with their relationships), physical models or data views.
-- Compare_newSubject(projectId, curAuditId, targetAuditId, dataTypes, userId): a C row for every subject of the
-- current category audit (of one of the comma-separated data types) that the target one has no subject of that name for.
-- Delete_EqualRelationship, Delete_EqualRelationship_join, Delete_Equaship_extends(userId): drop the pairs of D and C
-- rows of the user that are the same relationship made anew (same source, target and kind): metadata relationships,
-- property joins (MetadataProRelate), and inheritances (metadata relationships of kind 0).
-- Updata_PdmByLdm(projectId, pdmVersion, ldmVersion): the physical models of a draft follow the logical layer of
-- ldmVersion: a model, column or association linked to a metadata or metadata property is linked to the object of
-- the same ID in ldmVersion, and takes over the values that changed between the two (name, code, description, and
-- for columns length, precision, keys, not null, default).
-- Updata_VdmByPdm(projectId, vdmVersion, pdmVersion): the data views of a draft follow the physical models of
-- pdmVersion: column aliases are linked to the column of the same ID there, and a view whose metadata that version
-- links to another metadata of the same ID takes over its changed names (display name, name, alias, code) and is
-- linked to it; a view made for that metadata in the draft before (by mappingToDataView) gives way to it.
create or replace package pkg_version_compare as
	procedure CompareDiff(p_entity VARCHAR2, p_condition VARCHAR2, p_new_version VARCHAR2, p_old_version VARCHAR2, p_user VARCHAR2);
	procedure Compare_Metadata(p_condition VARCHAR2, p_new_version VARCHAR2, p_old_version VARCHAR2, p_user VARCHAR2);
	procedure Compare_Pdm(p_condition VARCHAR2, p_new_version VARCHAR2, p_old_version VARCHAR2, p_user VARCHAR2);
	procedure Compare_Vdm(p_condition VARCHAR2, p_new_version VARCHAR2, p_old_version VARCHAR2, p_user VARCHAR2);
	procedure Compare_newSubject(p_project VARCHAR2, p_cur_audit VARCHAR2, p_target_audit VARCHAR2, p_data_types VARCHAR2, p_user VARCHAR2);
	procedure Delete_EqualRelationship(p_user VARCHAR2);
	procedure Delete_EqualRelationship_join(p_user VARCHAR2);
	procedure Delete_Equaship_extends(p_user VARCHAR2);
	procedure Updata_PdmByLdm(p_project VARCHAR2, p_version VARCHAR2, p_ldm_version VARCHAR2);
	procedure Updata_VdmByPdm(p_project VARCHAR2, p_version VARCHAR2, p_pdm_version VARCHAR2);
end;
/
-- In the compare templates a hash stands for the table alias (n new, o old, x probe); hash-w, hash-s and hash-t name
-- the joined owner, source and target rows. A field list holds fieldName:expression:label entries separated by
-- semicolons.
create or replace package body pkg_version_compare as

	function version5(p_version VARCHAR2) return VARCHAR2 as
	begin
		if p_version is null or length(p_version) >= 5 then
			return p_version;
		end if;
		return lpad(p_version, 5, '0');
	end;

	procedure run_diff(p_entity VARCHAR2, p_table VARCHAR2, p_join VARCHAR2, p_owner VARCHAR2, p_owner_entity VARCHAR2,
			p_cname VARCHAR2, p_tablec VARCHAR2, p_tablee VARCHAR2, p_colc VARCHAR2, p_cole VARCHAR2, p_fields VARCHAR2,
			p_new_project VARCHAR2, p_new_version VARCHAR2, p_old_project VARCHAR2, p_old_version VARCHAR2,
			p_user VARCHAR2, p_audit BIGINT) as
		v_head VARCHAR2(1000) := 'insert into dm_ver_metadiff (id, entityId, entityName, entityOwnerId, entityOwnerName, '
			|| 'entityPackageName, projectId, auditId, userId, entityCName, tablecName, tableeName, colcName, coleName, '
			|| 'operation, fieldName, fieldcname, oldValue, newValue, formatOldValue, formatNewValue) '
			|| 'select nextval(SEQ_IDSE_METADIFF), ';
		v_base VARCHAR2(100) := 'substr(#.ID, 1, length(#.ID) - 5)';
		v_desc VARCHAR2(2000);
		v_sql VARCHAR2(8000);
		v_fields VARCHAR2(4000) := p_fields;
		v_field VARCHAR2(1000);
		v_expr VARCHAR2(1000);
	begin
		v_desc := '#.ID, ''' || p_entity || ''', ' || p_owner || ', ''' || p_owner_entity || ''', #.PACKAGENAME, #.PROJECTID, ?, ?, '
			|| p_cname || ', ' || p_tablec || ', ' || p_tablee || ', ' || p_colc || ', ' || p_cole || ', ';
		v_sql := v_head || replace(v_desc, '#', 'n') || '''C'', null, null, null, ' || replace(p_cname, '#', 'n') || ', null, '
			|| replace(p_cname, '#', 'n') || ' from ' || p_table || ' n ' || replace(p_join, '#', 'n')
			|| ' where n.PROJECTID = ? and n.VERSION = ? and not exists (select 1 from ' || p_table || ' x where x.PROJECTID = ?'
			|| ' and x.VERSION = ? and ' || replace(v_base, '#', 'x') || ' = ' || replace(v_base, '#', 'n') || ')';
		execute immediate v_sql using p_audit, p_user, p_new_project, p_new_version, p_old_project, p_old_version;
		v_sql := v_head || replace(v_desc, '#', 'o') || '''D'', null, null, ' || replace(p_cname, '#', 'o') || ', null, '
			|| replace(p_cname, '#', 'o') || ', null from ' || p_table || ' o ' || replace(p_join, '#', 'o')
			|| ' where o.PROJECTID = ? and o.VERSION = ? and not exists (select 1 from ' || p_table || ' x where x.PROJECTID = ?'
			|| ' and x.VERSION = ? and ' || replace(v_base, '#', 'x') || ' = ' || replace(v_base, '#', 'o') || ')';
		execute immediate v_sql using p_audit, p_user, p_old_project, p_old_version, p_new_project, p_new_version;
		while v_fields is not null loop
			v_field := substring_index(v_fields, ';', 1);
			if instr(v_fields, ';') > 0 then
				v_fields := substr(v_fields, instr(v_fields, ';') + 1);
			else
				v_fields := null;
			end if;
			v_expr := substring_index(substring_index(v_field, ':', 2), ':', -1);
			v_sql := v_head || replace(v_desc, '#', 'n') || '''U'', ''' || substring_index(v_field, ':', 1) || ''', '''
				|| substring_index(v_field, ':', -1) || ''', ' || replace(v_expr, '#', 'o') || ', ' || replace(v_expr, '#', 'n') || ', '
				|| replace(v_expr, '#', 'o') || ', ' || replace(v_expr, '#', 'n') || ' from ' || p_table || ' n '
				|| replace(p_join, '#', 'n') || ' join ' || p_table || ' o on ' || replace(v_base, '#', 'o') || ' = '
				|| replace(v_base, '#', 'n') || ' and o.PROJECTID = ? and o.VERSION = ? where n.PROJECTID = ? and n.VERSION = ?'
				|| ' and not (' || replace(v_expr, '#', 'o') || ' <=> ' || replace(v_expr, '#', 'n') || ')';
			execute immediate v_sql using p_audit, p_user, p_old_project, p_old_version, p_new_project, p_new_version;
		end loop;
	end;

	procedure diff_kind(p_kind VARCHAR2, p_new_project VARCHAR2, p_new_version VARCHAR2, p_old_project VARCHAR2,
			p_old_version VARCHAR2, p_user VARCHAR2, p_audit BIGINT) as
	begin
		if p_kind = 'Metadata' then
			run_diff(p_kind, '(select * from dm_metadata where nvl(ENABLED, 1) <> 0)', ' ', '#.PACKAGENAME', 'BusinessDomain', '#.NAME', '#.NAME', '#.ENDISPLAYNAME', 'null', 'null',
				'name:#.NAME:名称;code:#.CODE:编码;enDisplayName:#.ENDISPLAYNAME:英文名称;description:#.DESCRIPTION:描述;'
				|| 'isMasterData:#.ISMASTERDATA:主数据',
				p_new_project, p_new_version, p_old_project, p_old_version, p_user, p_audit);
		elsif p_kind = 'MetadataProperty' then
			run_diff(p_kind, 'dm_metadata_pro', 'left join dm_metadata #w on #w.ID = #.OWNER', '#.OWNER', 'Metadata', '#.NAME',
				'#w.NAME', '#w.ENDISPLAYNAME', '#.NAME', '#.ENDISPLAYNAME',
				'name:#.NAME:名称;code:#.CODE:编码;enDisplayName:#.ENDISPLAYNAME:英文名称;description:#.DESCRIPTION:描述;'
				|| 'dataType:#.DATATYPE:数据类型;length:#.LENGTH:长度;precision:nvl(#.`PRECISION`, 0):精度;isPrimaryKey:#.ISPRIMARYKEY:主键;'
				|| 'isNotNull:#.ISNOTNULL:非空;isUnique:#.ISUNIQUE:唯一;defaultValue:#.DEFAULTVALUE:默认值',
				p_new_project, p_new_version, p_old_project, p_old_version, p_user, p_audit);
		elsif p_kind = 'MetadataRelationship' then
			run_diff(p_kind, 'dm_metadata_rela', 'left join dm_metadata #w on #w.ID = #.F_SOURCE left join dm_metadata #t on #t.ID = #.F_TARGET',
				'#.F_STORING_MODEL', 'StoringModel', '#w.NAME || ''-'' || #t.NAME', '#w.NAME', '#w.ENDISPLAYNAME', 'null', 'null',
				'relationship:#.F_RELATIONSHIP:关系;source:substr(#.F_SOURCE, 1, length(#.F_SOURCE) - 5):源;'
				|| 'target:substr(#.F_TARGET, 1, length(#.F_TARGET) - 5):目标',
				p_new_project, p_new_version, p_old_project, p_old_version, p_user, p_audit);
		elsif p_kind = 'MetadataProRelate' then
			run_diff(p_kind, 'dm_metadata_pro_rela', 'left join dm_metadata_pro #s on #s.ID = #.SOURCE left join dm_metadata #w on #w.ID = #s.OWNER '
				|| 'left join dm_metadata_pro #t on #t.ID = #.TARGET', '#.owner', 'StoringModel', '#s.NAME || ''-'' || #t.NAME',
				'#w.NAME', '#w.ENDISPLAYNAME', '#s.NAME', '#s.ENDISPLAYNAME',
				'relationship:#.RELATIONSHIP:关系;source:substr(#.SOURCE, 1, length(#.SOURCE) - 5):源;'
				|| 'target:substr(#.TARGET, 1, length(#.TARGET) - 5):目标',
				p_new_project, p_new_version, p_old_project, p_old_version, p_user, p_audit);
		elsif p_kind = 'Pdm' then
			run_diff(p_kind, 'dm_pdm', ' ', '#.PACKAGENAME', 'Subject', '#.NAME', '#.NAME', '#.TABLENAME', 'null', 'null',
				'name:#.NAME:名称;code:#.CODE:编码;tableName:#.TABLENAME:表名;description:#.DESCRIPTION:描述',
				p_new_project, p_new_version, p_old_project, p_old_version, p_user, p_audit);
		elsif p_kind = 'PdmProperty' then
			run_diff(p_kind, 'dm_pdm_property', 'left join dm_pdm #w on #w.ID = #.OWNER', '#.OWNER', 'Pdm', '#.NAME',
				'#w.NAME', '#w.TABLENAME', '#.NAME', '#.FIELDNAME',
				'name:#.NAME:名称;code:#.CODE:编码;fieldName:#.FIELDNAME:字段名;description:#.DESCRIPTION:描述;'
				|| 'propertyDataType:#.DATATYPE:数据类型;size:#.LENGTH:长度;precision:#.`PRECISION`:精度;isPrimaryKey:#.ISPRIMARYKEY:主键;'
				|| 'isNotNull:#.ISNOTNULL:非空;isUnique:#.ISUNIQUE:唯一;defaultValue:#.DEFAULTVALUE:默认值',
				p_new_project, p_new_version, p_old_project, p_old_version, p_user, p_audit);
		elsif p_kind = 'PdmConstraint' then
			run_diff(p_kind, 'dm_pdm_constraint', 'left join dm_pdm #w on #w.ID = #.OWNER', '#.OWNER', 'Pdm', '#.NAME',
				'#w.NAME', '#w.TABLENAME', 'null', 'null',
				'name:#.NAME:名称;constraintType:#.CONSTRAINT_TYPE:约束类型;'
				|| 'foreignProperty:substr(#.FOREIGN_PROPERTY, 1, length(#.FOREIGN_PROPERTY) - 5):外键',
				p_new_project, p_new_version, p_old_project, p_old_version, p_user, p_audit);
		elsif p_kind = 'Vdm' then
			run_diff(p_kind, 'dm_vdm', ' ', '#.PACKAGENAME', 'Subject', '#.DISPLAYNAME', '#.DISPLAYNAME', '#.NAME', 'null', 'null',
				'name:#.NAME:名称;displayName:#.DISPLAYNAME:显示名称;code:#.CODE:编码;description:#.DESCRIPTION:描述;type:#.TYPE:类型',
				p_new_project, p_new_version, p_old_project, p_old_version, p_user, p_audit);
		elsif p_kind = 'VdmProperty' then
			run_diff(p_kind, 'dm_vdm_property', 'left join dm_vdm #w on #w.ID = #.OWNER', '#.OWNER', 'Vdm', '#.displayName',
				'#w.DISPLAYNAME', '#w.NAME', '#.displayName', '#.NAME',
				'name:#.NAME:名称;displayName:#.displayName:显示名称;alias:#.ALIAS:别名;code:#.CODE:编码;description:#.DESCRIPTION:描述;'
				|| 'type:#.type:类型',
				p_new_project, p_new_version, p_old_project, p_old_version, p_user, p_audit);
		end if;
	end;

	procedure CompareDiff(p_entity VARCHAR2, p_condition VARCHAR2, p_new_version VARCHAR2, p_old_version VARCHAR2, p_user VARCHAR2) as
		v_kinds VARCHAR2(200);
		v_type VARCHAR2(1);
		v_new_project VARCHAR2(255);
		v_old_project VARCHAR2(255);
		v_new_version VARCHAR2(255) := version5(p_new_version);
		v_old_version VARCHAR2(255) := version5(p_old_version);
		v_audit BIGINT;
		v_kind VARCHAR2(100);
		v_message VARCHAR2(300);
	begin
		if p_entity = 'Metadata' then
			v_kinds := 'Metadata,MetadataProperty';
			v_type := '3';
		elsif p_entity = 'Pdm' then
			v_kinds := 'Pdm,PdmProperty,PdmConstraint';
			v_type := '6';
		elsif p_entity = 'Vdm' then
			v_kinds := 'Vdm,VdmProperty';
			v_type := '7';
		elsif p_entity in ('MetadataProperty', 'MetadataRelationship', 'MetadataProRelate') then
			v_kinds := p_entity;
			v_type := '3';
		elsif p_entity in ('PdmProperty', 'PdmConstraint') then
			v_kinds := p_entity;
			v_type := '6';
		elsif p_entity = 'VdmProperty' then
			v_kinds := p_entity;
			v_type := '7';
		else
			v_message := 'pkg_version_compare.CompareDiff: unknown entity ' || p_entity;
			signal sqlstate '45000' set message_text = v_message;
		end if;
		v_new_project := trim(substring_index(p_condition, ',', 1));
		if instr(p_condition, ',') > 0 then
			v_old_project := trim(substring_index(substring_index(p_condition, ',', 2), ',', -1));
		else
			v_old_project := v_new_project;
		end if;
		select max(id) into v_audit from dm_ver_audit
			where projectId = v_new_project and metadataVersion = v_new_version and type = v_type;
		delete from dm_ver_metadiff where userId = p_user and instr(',' || v_kinds || ',', ',' || entityName || ',') > 0;
		while v_kinds is not null loop
			v_kind := substring_index(v_kinds, ',', 1);
			if instr(v_kinds, ',') > 0 then
				v_kinds := substr(v_kinds, instr(v_kinds, ',') + 1);
			else
				v_kinds := null;
			end if;
			diff_kind(v_kind, v_new_project, v_new_version, v_old_project, v_old_version, p_user, v_audit);
		end loop;
	end;

	procedure Compare_Metadata(p_condition VARCHAR2, p_new_version VARCHAR2, p_old_version VARCHAR2, p_user VARCHAR2) as
	begin
		delete from dm_ver_metadiff where userId = p_user;
		CompareDiff('Metadata', p_condition, p_new_version, p_old_version, p_user);
		CompareDiff('MetadataRelationship', p_condition, p_new_version, p_old_version, p_user);
		CompareDiff('MetadataProRelate', p_condition, p_new_version, p_old_version, p_user);
	end;

	procedure Compare_Pdm(p_condition VARCHAR2, p_new_version VARCHAR2, p_old_version VARCHAR2, p_user VARCHAR2) as
	begin
		delete from dm_ver_metadiff where userId = p_user;
		CompareDiff('Pdm', p_condition, p_new_version, p_old_version, p_user);
	end;

	procedure Compare_Vdm(p_condition VARCHAR2, p_new_version VARCHAR2, p_old_version VARCHAR2, p_user VARCHAR2) as
	begin
		delete from dm_ver_metadiff where userId = p_user;
		CompareDiff('Vdm', p_condition, p_new_version, p_old_version, p_user);
	end;

	procedure Compare_newSubject(p_project VARCHAR2, p_cur_audit VARCHAR2, p_target_audit VARCHAR2, p_data_types VARCHAR2, p_user VARCHAR2) as
		v_audit BIGINT;
	begin
		if p_cur_audit regexp '^[0-9]+$' then
			v_audit := cast(p_cur_audit as signed);
		end if;
		delete from dm_ver_metadiff where userId = p_user and entityName = 'Subject';
		insert into dm_ver_metadiff (id, entityId, entityName, entityOwnerId, entityOwnerName, entityPackageName, projectId,
				auditId, userId, entityCName, tablecName, tableeName, operation, newValue, formatNewValue)
			select nextval(SEQ_IDSE_METADIFF), s.id, 'Subject', s.pid, 'Subject', s.domainId, s.projectId,
				v_audit, p_user, s.name, s.name, s.englishName, 'C', s.name, s.name
			from dm_subject s
			where s.projectId = p_project and s.auditId = p_cur_audit
				and instr(',' || replace(p_data_types, ' ', '') || ',', ',' || s.dataType || ',') > 0
				and not exists (select 1 from dm_subject t where t.projectId = p_project and t.auditId = p_target_audit
					and t.dataType = s.dataType and t.name = s.name);
	end;

	procedure delete_equal_rela(p_user VARCHAR2, p_extends INT) as
	begin
		delete from dm_ver_metadiff where id in (
			select d.id from dm_ver_metadiff d
				join dm_metadata_rela r on r.ID = d.entityId
				join dm_metadata_rela r2 on r2.ID <> r.ID and r2.F_RELATIONSHIP <=> r.F_RELATIONSHIP
					and substr(r2.F_SOURCE, 1, length(r2.F_SOURCE) - 5) = substr(r.F_SOURCE, 1, length(r.F_SOURCE) - 5)
					and substr(r2.F_TARGET, 1, length(r2.F_TARGET) - 5) = substr(r.F_TARGET, 1, length(r.F_TARGET) - 5)
				join dm_ver_metadiff d2 on d2.entityId = r2.ID and d2.userId = d.userId and d2.entityName = d.entityName
					and d2.operation in ('C', 'D') and d2.operation <> d.operation
			where d.userId = p_user and d.entityName = 'MetadataRelationship' and d.operation in ('C', 'D')
				and (case when r.F_RELATIONSHIP = 0 then 1 else 0 end) = p_extends);
	end;

	procedure Delete_EqualRelationship(p_user VARCHAR2) as
	begin
		delete_equal_rela(p_user, 0);
	end;

	procedure Delete_Equaship_extends(p_user VARCHAR2) as
	begin
		delete_equal_rela(p_user, 1);
	end;

	procedure Delete_EqualRelationship_join(p_user VARCHAR2) as
	begin
		delete from dm_ver_metadiff where id in (
			select d.id from dm_ver_metadiff d
				join dm_metadata_pro_rela r on r.ID = d.entityId
				join dm_metadata_pro_rela r2 on r2.ID <> r.ID and r2.RELATIONSHIP <=> r.RELATIONSHIP
					and substr(r2.SOURCE, 1, length(r2.SOURCE) - 5) = substr(r.SOURCE, 1, length(r.SOURCE) - 5)
					and substr(r2.TARGET, 1, length(r2.TARGET) - 5) = substr(r.TARGET, 1, length(r.TARGET) - 5)
				join dm_ver_metadiff d2 on d2.entityId = r2.ID and d2.userId = d.userId and d2.entityName = d.entityName
					and d2.operation in ('C', 'D') and d2.operation <> d.operation
			where d.userId = p_user and d.entityName = 'MetadataProRelate' and d.operation in ('C', 'D'));
	end;

	procedure Updata_PdmByLdm(p_project VARCHAR2, p_version VARCHAR2, p_ldm_version VARCHAR2) as
		v_version VARCHAR2(255) := version5(p_version);
		v_ldm VARCHAR2(255) := version5(p_ldm_version);
	begin
		-- The logical model's entities are the rows of the metadata version that it refers to.
		select coalesce(max(referenceMetadataVersion), v_ldm) into v_ldm from dm_ver_audit
			where projectId = p_project and metadataVersion = v_ldm and type = '4';
		v_ldm := version5(v_ldm);
		update dm_pdm p
			join dm_metadata mo on mo.ID = p.METADATA
			join dm_metadata mn on mn.ID = substr(mo.ID, 1, length(mo.ID) - 5) || v_ldm and mn.PROJECTID = p.PROJECTID
		set p.NAME = case when mo.NAME <=> mn.NAME then p.NAME else mn.NAME end,
			p.CODE = case when mo.CODE <=> mn.CODE then p.CODE else mn.CODE end,
			p.DESCRIPTION = case when mo.DESCRIPTION <=> mn.DESCRIPTION then p.DESCRIPTION else mn.DESCRIPTION end,
			p.METADATA = mn.ID
		where p.PROJECTID = p_project and p.VERSION = v_version and mn.ID <> mo.ID;
		update dm_pdm_property p
			join dm_metadata_pro mo on mo.ID = p.METADATA_PRO
			join dm_metadata_pro mn on mn.ID = substr(mo.ID, 1, length(mo.ID) - 5) || v_ldm and mn.PROJECTID = p.PROJECTID
		set p.NAME = case when mo.NAME <=> mn.NAME then p.NAME else mn.NAME end,
			p.CODE = case when mo.CODE <=> mn.CODE then p.CODE else mn.CODE end,
			p.DESCRIPTION = case when mo.DESCRIPTION <=> mn.DESCRIPTION then p.DESCRIPTION else mn.DESCRIPTION end,
			p.LENGTH = case when mo.LENGTH <=> mn.LENGTH then p.LENGTH else mn.LENGTH end,
			p.`PRECISION` = case when mo.`PRECISION` <=> mn.`PRECISION` then p.`PRECISION` else mn.`PRECISION` end,
			p.ISPRIMARYKEY = case when mo.ISPRIMARYKEY <=> mn.ISPRIMARYKEY then p.ISPRIMARYKEY else mn.ISPRIMARYKEY end,
			p.ISUNIQUE = case when mo.ISUNIQUE <=> mn.ISUNIQUE then p.ISUNIQUE else mn.ISUNIQUE end,
			p.ISNOTNULL = case when mo.ISNOTNULL <=> mn.ISNOTNULL then p.ISNOTNULL else mn.ISNOTNULL end,
			p.DEFAULTVALUE = case when mo.DEFAULTVALUE <=> mn.DEFAULTVALUE then p.DEFAULTVALUE else mn.DEFAULTVALUE end,
			p.METADATA_PRO = mn.ID
		where p.PROJECTID = p_project and p.VERSION = v_version and mn.ID <> mo.ID;
		update dm_ldm_pdm_association a
			join dm_metadata mn on mn.ID = substr(a.F_LDM, 1, length(a.F_LDM) - 5) || v_ldm and mn.PROJECTID = a.PROJECTID
		set a.F_LDM = mn.ID
		where a.PROJECTID = p_project and a.VERSION = v_version and mn.ID <> a.F_LDM;
		update dm_ldm_pdm_prop_association a
			join dm_metadata_pro mn on mn.ID = substr(a.F_LDM_PROPERTY, 1, length(a.F_LDM_PROPERTY) - 5) || v_ldm
				and mn.PROJECTID = a.PROJECTID
		set a.F_LDM_PROPERTY = mn.ID
		where a.PROJECTID = p_project and a.VERSION = v_version and mn.ID <> a.F_LDM_PROPERTY;
	end;

	procedure Updata_VdmByPdm(p_project VARCHAR2, p_version VARCHAR2, p_pdm_version VARCHAR2) as
		v_version VARCHAR2(255) := version5(p_version);
		v_pdm VARCHAR2(255) := version5(p_pdm_version);
	begin
		update dm_pdm_property_alias a
			join dm_pdm_property pn on pn.ID = substr(a.F_PDM_PROPERTY, 1, length(a.F_PDM_PROPERTY) - 5) || v_pdm
				and pn.PROJECTID = a.PROJECTID
		set a.F_PDM_PROPERTY = pn.ID
		where a.PROJECTID = p_project and a.VERSION = v_version and pn.ID <> a.F_PDM_PROPERTY;
		create or replace temporary table tmp_vdm_gone (id VARCHAR(255));
		insert into tmp_vdm_gone (id)
			select x.ID from dm_vdm x
				join dm_pdm pn on pn.PROJECTID = x.PROJECTID and pn.VERSION = v_pdm and pn.METADATA = x.MASTER_METADATA
			where x.PROJECTID = p_project and x.VERSION = v_version
				and exists (select 1 from dm_vdm v where v.PROJECTID = p_project and v.VERSION = v_version
					and v.MASTER_METADATA <> x.MASTER_METADATA
					and substr(v.MASTER_METADATA, 1, length(v.MASTER_METADATA) - 5) = substr(x.MASTER_METADATA, 1, length(x.MASTER_METADATA) - 5));
		delete from dm_pdm_property_alias where F_VDM_PROPERTY in
			(select p.ID from dm_vdm_property p join tmp_vdm_gone g on g.id = p.OWNER);
		delete from dm_vdm_property where OWNER in (select id from tmp_vdm_gone);
		delete from dm_metadata_vdm where VDM_ID in (select id from tmp_vdm_gone);
		delete from DM_CATALOG_BUSINESS where BUSINESS_ID in (select id from tmp_vdm_gone);
		delete from dm_vdm where ID in (select id from tmp_vdm_gone);
		drop temporary table tmp_vdm_gone;
		update dm_vdm v
			join dm_pdm pn on pn.PROJECTID = v.PROJECTID and pn.VERSION = v_pdm and pn.METADATA <> v.MASTER_METADATA
				and substr(pn.METADATA, 1, length(pn.METADATA) - 5) = substr(v.MASTER_METADATA, 1, length(v.MASTER_METADATA) - 5)
			join dm_metadata mn on mn.ID = pn.METADATA
			left join dm_metadata mo on mo.ID = v.MASTER_METADATA
		set v.DISPLAYNAME = case when mo.ID is null or mo.NAME <=> mn.NAME then v.DISPLAYNAME else mn.NAME end,
			v.NAME = case when mo.ID is null or mo.ENDISPLAYNAME <=> mn.ENDISPLAYNAME then v.NAME else mn.ENDISPLAYNAME end,
			v.CODE = case when mo.ID is null or mo.CODE <=> mn.CODE then v.CODE else mn.CODE end,
			v.MASTER_METADATA = mn.ID
		where v.PROJECTID = p_project and v.VERSION = v_version;
		update dm_metadata_vdm s
			join dm_vdm v on v.ID = s.VDM_ID
			join dm_pdm pn on pn.PROJECTID = v.PROJECTID and pn.VERSION = v_pdm and pn.METADATA <> s.METADATA_ID
				and substr(pn.METADATA, 1, length(pn.METADATA) - 5) = substr(s.METADATA_ID, 1, length(s.METADATA_ID) - 5)
		set s.METADATA_ID = pn.METADATA
		where v.PROJECTID = p_project and v.VERSION = v_version;
		update dm_vdm_property p
			join dm_pdm_property pn on pn.PROJECTID = p.PROJECTID and pn.VERSION = v_pdm and pn.METADATA_PRO <> p.METADATA_PROPERTY
				and substr(pn.METADATA_PRO, 1, length(pn.METADATA_PRO) - 5) = substr(p.METADATA_PROPERTY, 1, length(p.METADATA_PROPERTY) - 5)
			join dm_metadata_pro mn on mn.ID = pn.METADATA_PRO
			left join dm_metadata_pro mo on mo.ID = p.METADATA_PROPERTY
		set p.displayName = case when mo.ID is null or mo.NAME <=> mn.NAME then p.displayName else mn.NAME end,
			p.NAME = case when mo.ID is null or mo.ENDISPLAYNAME <=> mn.ENDISPLAYNAME then p.NAME else mn.ENDISPLAYNAME end,
			p.ALIAS = case when mo.ID is null or mo.ENDISPLAYNAME <=> mn.ENDISPLAYNAME then p.ALIAS else mn.ENDISPLAYNAME end,
			p.CODE = case when mo.ID is null or mo.CODE <=> mn.CODE then p.CODE else mn.CODE end,
			p.METADATA_PROPERTY = mn.ID
		where p.PROJECTID = p_project and p.VERSION = v_version;
	end;
end;
/
