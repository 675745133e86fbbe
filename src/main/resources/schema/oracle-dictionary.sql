-- Area mda.mdaClient (and the other Oracle reflection SQL): the Oracle dictionary views that the code's given SQL reads
-- (CreateDefaultTable.reflectMetadata, OracleDdlGenerator.reflectDbTableAndView, ReflectUtils, MetadataService, PdmService),
-- over information_schema. As in Oracle, the schema of the connected user: the tables and views of the connection's
-- database, owned by the connected user, names in upper case. Idempotent.
-- Not here: all_tab_cols/all_col_comments. The column queries read them through to_char(<number>), which MariaDB 10.11
-- does not have (its to_char takes dates and strings only).
-- Statements end with a line holding only '/', as every script of this folder.
create or replace view all_tables as
	select upper(substring_index(user(), '@', 1)) as owner, upper(table_name) as table_name
	from information_schema.tables where table_schema = database() and table_type = 'BASE TABLE'
/
create or replace view all_views as
	select upper(substring_index(user(), '@', 1)) as owner, upper(table_name) as view_name
	from information_schema.views where table_schema = database()
/
create or replace view all_tab_comments as
	select upper(substring_index(user(), '@', 1)) as owner, upper(table_name) as table_name,
		case table_type when 'VIEW' then 'VIEW' else 'TABLE' end as table_type,
		case table_type when 'VIEW' then null else nullif(table_comment, '') end as comments
	from information_schema.tables where table_schema = database()
/
