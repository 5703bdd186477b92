/*
 * The two connectives, And and Or, that join conditions.
 */
package IxnoRen;

public enum LogicalOperator {
	And, Or
}
