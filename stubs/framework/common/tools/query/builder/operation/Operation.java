// Replaces a missing in-house framework class: a condition node that renders itself as an SQL where condition.
package framework.common.tools.query.builder.operation;

public interface Operation {

	/**
	 * Returns this condition as SQL text for a where clause; context may be null.
	 */
	String interpret(Object context);
}
