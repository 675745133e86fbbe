-- Area design.audit / framework.base: objects and column types that Hibernate's schema update does not make.
-- PUB_DIAGRAM.diagram holds whole model diagrams (Diagram.diagram is @Lob). A table made before that mapping has
-- it as tinyblob (255 bytes), and schema update never widens a column. Idempotent.
alter table PUB_DIAGRAM modify diagram longblob;
