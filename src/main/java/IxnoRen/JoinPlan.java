package IxnoRen;

import java.util.ArrayList;
import java.util.List;

/**
 * How a table of a join is read: by its columns compared with columns of earlier tables, whose
 * values the outer rows carry into the table's criteria.
 */
public class JoinPlan {
	private List<ComparisonChain> chains = new ArrayList<ComparisonChain>();
	private boolean supported = true;
	
	/**
	 * left is the planned table's column, the first of right; the plan is supported when the
	 * source takes left = value.
	 */
	public JoinPlan(BoundColumn left, ComparisonChain right, QuerySource source) {
		chains.add(right);
		supported = source.getCapabilities().supports(left.getColumn(), Operator.EQUAL);
	}
	
	private JoinPlan() {
	}
	
	public JoinPlan and(JoinPlan other) {
		JoinPlan plan = new JoinPlan();
		plan.chains.addAll(chains);
		plan.chains.addAll(other.chains);
		plan.supported = supported && other.supported;
		return plan;
	}
	
	public List<ComparisonChain> getChains() {
		return chains;
	}
	
	public boolean isSupported() {
		return supported;
	}
	
	/**
	 * The lowest level of its comparisons.
	 */
	public PropagationLevel getLevel() {
		PropagationLevel level = PropagationLevel.Optimized;
		for(ComparisonChain chain : chains) {
			for(ColumnComparison c : chain.getComparisons()) {
				if(c.getLevel().compareTo(level) < 0)
					level = c.getLevel();
			}
		}
		return level;
	}
}
