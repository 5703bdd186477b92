/*
 * Joins two operands with AND or OR into one filter node. CoreConnection walks the And nodes
 * through getLeft and getRight to count and prune conditions.
 */
package IxnoRen;

import java.util.Arrays;
import java.util.List;

/**
 * Two conditions joined by AND or OR.
 */
public class BinaryExpression extends Operand {
	private Operand left;
	private LogicalOperator operator;
	private Operand right;
	
	public BinaryExpression(Operand left, LogicalOperator operator, Operand right) {
		this.left = left;
		this.operator = operator;
		this.right = right;
	}
	
	public Operand getLeft() {
		return left;
	}
	
	public Operand getRight() {
		return right;
	}
	
	public LogicalOperator getOperator() {
		return operator;
	}
	
	@Override
	public List<Operand> getChildren() {
		// Arrays.asList gives a fixed-size view, so callers cannot add or remove children.
		return Arrays.asList(left, right);
	}
	
	@Override
	public boolean isFilter() {
		return true;
	}
}
