package mda.metadata.configuration;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.hibernate.cfg.EJB3NamingStrategy;
import org.hibernate.dialect.MySQL5InnoDBDialect;

/**
 * Hibernate dialect of the repository database, MariaDB: MySQL's, plus the sequences that MariaDB has (the entities'
 * SequenceGenerators and the code's SQL use them).
 */
public class MariaDBDialect extends MySQL5InnoDBDialect {

	@Override
	public boolean supportsSequences() {
		return true;
	}

	@Override
	public String getSequenceNextValString(String sequenceName) {
		// Hibernate runs this as a statement of its own. For sequence s it reads select
		// nextval(s).
		return "select nextval(" + sequenceName + ")";
	}

	@Override
	public String getSelectSequenceNextValString(String sequenceName) {
		// This form is embedded in an insert or select, so it has no select keyword.
		return "nextval(" + sequenceName + ")";
	}

	@Override
	protected String getCreateSequenceString(String sequenceName) {
		return "create sequence " + sequenceName;
	}

	@Override
	public boolean supportsPooledSequences() {
		return true;
	}

	@Override
	protected String getCreateSequenceString(String sequenceName, int initialValue, int incrementSize) {
		// For s, 1, 50 this gives create sequence s start with 1 increment by 50.
		return getCreateSequenceString(sequenceName) + " start with " + initialValue + " increment by " + incrementSize;
	}

	@Override
	public String getDropSequenceString(String sequenceName) {
		return "drop sequence " + sequenceName;
	}

	@Override
	public String getQuerySequencesString() {
		// Lists only sequences of the current schema, which MariaDB shows as tables of type
		// SEQUENCE.
		return "select table_name from information_schema.tables where table_schema = database() and table_type = 'SEQUENCE'";
	}

	/** Quotes the column names that are reserved words in MariaDB (the entities have columns usage and precision). */
	public static class NamingStrategy extends EJB3NamingStrategy {
		private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList("usage", "precision"));

		@Override
		public String columnName(String columnName) {
			return quote(super.columnName(columnName));
		}

		@Override
		public String propertyToColumnName(String propertyName) {
			return quote(super.propertyToColumnName(propertyName));
		}

		private static String quote(String name) {
			// Matching ignores case, so a column named Usage becomes `Usage`, with its case kept.
			return RESERVED.contains(name.toLowerCase()) ? "`" + name + "`" : name;
		}
	}
}
