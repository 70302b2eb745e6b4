package t3.utils.sqlexport.naming;

import java.util.concurrent.atomic.AtomicReference;

import convert.veltavio.SqlFormat;

/**
 * The naming settings of the SQL schema that a mapping writes: the SQL format whose type profile
 * and identifiers the script uses, and the prefix of the schema's names.
 */
public class SchemaNaming {

	private final AtomicReference<SqlFormat> sqlFormat;
	private String prefix = "";

	public SchemaNaming(SqlFormat sqlFormat) {
		this.sqlFormat = new AtomicReference<>(sqlFormat);
	}

	public SchemaNaming withPrefix(String prefix) {
		this.prefix = prefix;
		return this;
	}

	public String getPrefix() {
		return prefix;
	}

	public SqlFormat getSqlFormat() {
		return sqlFormat.get();
	}

	/**
	 * The SQL format as a setting that can be changed; the mapping picks up a new value when it is
	 * refreshed.
	 */
	public AtomicReference<SqlFormat> getSqlFormatOption() {
		return sqlFormat;
	}
}
