-- Area design.metadata (physical models): dm_pdm_constr_index_pro is the join table of both PdmConstraint.primaryProperties
-- (rows with PDM_CONSTRAINT_ID) and PdmIndex.properties (rows with PDM_INDEX_ID). The schema update makes it as two
-- one-to-many tables in one: both owner columns NOT NULL and the column unique, so no row could be written. Here a row
-- carries one of the two owners, and a column may stand in a constraint, an index, or both (a plain index keeps the
-- column's foreign key). Runs after the schema update.
alter table dm_pdm_constr_index_pro modify PDM_CONSTRAINT_ID varchar(255) null, modify PDM_INDEX_ID varchar(255) null,
	add index if not exists PDM_PROPERTY_ID (PDM_PROPERTY_ID), drop index if exists UK_b6gpl8huae8d25cnbv7qwm2sj
/
