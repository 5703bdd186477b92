package IxnoRen;

/**
 * A column of an earlier table that a join compares a column of the planned table with.
 */
public class ColumnComparison {
	private BoundColumn column;
	private Operator operator;
	private PropagationLevel level;
	
	public ColumnComparison(BoundColumn column, Operator operator, PropagationLevel level) {
		this.column = column;
		this.operator = operator;
		this.level = level;
	}
	
	public BoundColumn getColumn() {
		return column;
	}
	
	public Operator getOperator() {
		return operator;
	}
	
	public PropagationLevel getLevel() {
		return level;
	}
}
