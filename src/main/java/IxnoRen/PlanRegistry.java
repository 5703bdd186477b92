package IxnoRen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The join plans of each table, in the order they were registered.
 */
public class PlanRegistry {
	private HashMap<TableReference, List<JoinPlan>> plans = new HashMap<TableReference, List<JoinPlan>>();
	
	public void register(TableReference table, JoinPlan plan, JdbcContext jdbcContext) {
		if(plan == null)
			return;
		if(!plans.containsKey(table))
			plans.put(table, new ArrayList<JoinPlan>());
		plans.get(table).add(plan);
	}
	
	public static JoinPlan and(JoinPlan left, JoinPlan right, PropagationLevel level, JdbcContext jdbcContext) {
		if(left == null)
			return right;
		return right == null ? left : left.and(right);
	}
	
	/**
	 * Values carried through an OR do not narrow the table to the rows of one side, so no plan.
	 */
	public static JoinPlan or(JoinPlan left, JoinPlan right, PropagationLevel level, JdbcContext jdbcContext) {
		return null;
	}
	
	/**
	 * The sliceIndex-th plan of the table whose level is at least level, or null.
	 */
	public JoinPlan getPlan(TableReference table, int sliceIndex, PropagationLevel level, JdbcContext jdbcContext) {
		List<JoinPlan> l = plans.get(table);
		if(l == null)
			return null;
		for(JoinPlan plan : l) {
			if(plan.getLevel().compareTo(level) >= 0 && sliceIndex-- == 0)
				return plan;
		}
		return null;
	}
}
