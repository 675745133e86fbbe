-- The metamodel rows that give the metadata tables their layout: the columns of dm_metadata (layer 1001) and of
-- dm_metadata_pro (layer 10020), which the metadata engine reads and writes through them. Added where missing.
-- Statements end with a line holding only '/'.
insert into DM_METAMODEL (id, name, cnName, CATALOG_LAYER, `usage`, datatype, orderNo)
select concat(v.layer, '_', v.name), v.name, v.name, v.layer, 'MASTER', v.datatype, v.orderNo from (
	select '1001' layer, 'id' name, 0 datatype, 1 orderNo from dual
	union all select '1001', 'name', 0, 2 from dual
	union all select '1001', 'code', 0, 3 from dual
	union all select '1001', 'enDisplayName', 0, 4 from dual
	union all select '1001', 'packageName', 0, 5 from dual
	union all select '1001', 'version', 0, 6 from dual
	union all select '1001', 'projectId', 0, 7 from dual
	union all select '1001', 'description', 0, 8 from dual
	union all select '1001', 'enabled', 10, 9 from dual
	union all select '1001', 'isMasterData', 10, 10 from dual
	union all select '1001', 'isCdc', 10, 11 from dual
	union all select '10020', 'id', 0, 1 from dual
	union all select '10020', 'owner', 0, 2 from dual
	union all select '10020', 'name', 0, 3 from dual
	union all select '10020', 'code', 0, 4 from dual
	union all select '10020', 'enDisplayName', 0, 5 from dual
	union all select '10020', 'packageName', 0, 6 from dual
	union all select '10020', 'version', 0, 7 from dual
	union all select '10020', 'projectId', 0, 8 from dual
	union all select '10020', 'description', 0, 9 from dual
	union all select '10020', 'dataType', 0, 10 from dual
	union all select '10020', 'length', 1, 11 from dual
	union all select '10020', 'isPrimaryKey', 10, 12 from dual
	union all select '10020', 'isNotNull', 10, 13 from dual
	union all select '10020', 'isUnique', 10, 14 from dual
	union all select '10020', 'foreignPropId', 0, 15 from dual
	union all select '10020', 'defaultValue', 0, 16 from dual
	union all select '10020', 'isParentProperty', 10, 17 from dual
	union all select '10020', 'encodingType', 0, 18 from dual
	union all select '10020', 'encoding', 0, 19 from dual
	union all select '10020', 'foreignProp', 0, 20 from dual
	union all select '10020', 'precision', 1, 21 from dual
) v where not exists (select 1 from DM_METAMODEL m where m.CATALOG_LAYER = v.layer and m.name = v.name)
/
