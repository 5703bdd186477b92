package IxnoRen;

import java.util.ArrayList;
import java.util.List;

/**
 * Comparisons joined by AND that one request can take.
 */
public class FilterRange {
	private List<Comparison> comparisons;
	private QuerySource source;
	
	public FilterRange(Comparison comparison, QuerySource source) {
		this.comparisons = new ArrayList<Comparison>();
		this.comparisons.add(comparison);
		this.source = source;
	}
	
	private FilterRange(List<Comparison> comparisons, QuerySource source) {
		this.comparisons = comparisons;
		this.source = source;
	}
	
	public List<Comparison> getComparisons() {
		return comparisons;
	}
	
	public FilterRange combine(FilterRange other, QuerySource source) {
		List<Comparison> l = new ArrayList<Comparison>(comparisons);
		l.addAll(other.comparisons);
		return new FilterRange(l, source);
	}
	
	/**
	 * The WHERE text, with each value put in the source's parameter table.
	 */
	public String toSql() {
		StringBuilder sb = new StringBuilder();
		for(Comparison c : comparisons) {
			if(sb.length() > 0)
				sb.append(" AND ");
			sb.append(source.getDialect().formatComparison(c, source));
		}
		return sb.toString();
	}
}
