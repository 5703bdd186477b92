/*
 * Names the clause kinds of a statement: WHERE and ORDER BY.
 */
package IxnoRen;

public enum ClauseType {
	Where, OrderBy
}
