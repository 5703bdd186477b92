package IxnoRen;

import java.util.List;

/**
 * A comparison of a join's ON condition.
 */
public class JoinCondition extends Comparison {
	private JoinClause join;
	
	public JoinCondition(JoinClause join, Operand left, Operator operator, List<Operand> right) {
		super(left, operator, right);
		this.join = join;
	}
	
	public JoinClause getJoin() {
		return join;
	}
}
