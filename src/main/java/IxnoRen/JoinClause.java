package IxnoRen;

/**
 * How a table is joined to the tables before it: the join type and the ON condition.
 */
public class JoinClause {
	private JoinType type;
	private TableReference table;
	private Operand condition;
	
	public JoinClause(JoinType type, TableReference table) {
		this.type = type;
		this.table = table;
	}
	
	public JoinType getType() {
		return type;
	}
	
	public TableReference getTable() {
		return table;
	}
	
	public Operand getCondition() {
		return condition;
	}
	
	public void setCondition(Operand condition) {
		this.condition = condition;
	}
}
