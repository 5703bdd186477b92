/*
 * Join kinds: INNER and LEFT, the values a JoinClause carries as its type.
 */
package IxnoRen;

public enum JoinType {
	INNER, LEFT
}
