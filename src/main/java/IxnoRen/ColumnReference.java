/*
 * Anything that reports the table it belongs to, such as ColumnExpression.
 */
package IxnoRen;

public interface ColumnReference {
	TableReference getTable();
}
