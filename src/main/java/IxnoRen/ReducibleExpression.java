package IxnoRen;

/**
 * A node that a source which cannot take it whole may still take in a reduced form (an IN list
 * as one equality per value).
 */
public interface ReducibleExpression {
}
