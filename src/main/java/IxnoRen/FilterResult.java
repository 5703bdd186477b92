package IxnoRen;

import java.util.ArrayList;
import java.util.List;

/**
 * What a source takes of a condition: ranges joined by OR, each one request. Pushing is sound
 * because the rows of the ranges hold every row the condition can keep; the residual flag says
 * the ranges may hold more (the condition is then applied to the rows anyway).
 */
public class FilterResult {
	private List<FilterRange> ranges;
	private boolean filtered;
	private boolean residual;
	private boolean conditional;
	private boolean bulk;
	
	/**
	 * Filtered ranges; conditional when they came through columns of another table, bulk when an
	 * IN became one range per value.
	 */
	public FilterResult(List<FilterRange> ranges, boolean conditional, boolean bulk) {
		this.ranges = ranges;
		this.filtered = true;
		this.conditional = conditional;
		this.bulk = bulk;
	}
	
	/**
	 * A condition the source cannot take: it filters nothing.
	 */
	public static FilterResult unsupported() {
		FilterResult r = new FilterResult(new ArrayList<FilterRange>(), false, false);
		r.filtered = false;
		r.residual = true;
		return r;
	}
	
	private FilterResult withResidual() {
		FilterResult r = new FilterResult(ranges, conditional, bulk);
		r.filtered = filtered;
		r.residual = true;
		return r;
	}
	
	/**
	 * Every range of one side with every range of the other; a side that filters nothing is left
	 * out (and leaves a residual).
	 */
	public FilterResult and(FilterResult other, QuerySource source) {
		if(!filtered)
			return other.withResidual();
		if(!other.filtered)
			return withResidual();
		
		List<FilterRange> l = new ArrayList<FilterRange>();
		for(FilterRange a : ranges) {
			for(FilterRange b : other.ranges)
				l.add(a.combine(b, source));
		}
		FilterResult r = new FilterResult(l, conditional || other.conditional, bulk || other.bulk);
		r.residual = residual || other.residual;
		return r;
	}
	
	/**
	 * The ranges of both sides; when one side filters nothing, nothing is filtered.
	 */
	public FilterResult or(FilterResult other) {
		if(!filtered || !other.filtered)
			return unsupported();
		
		List<FilterRange> l = new ArrayList<FilterRange>(ranges);
		l.addAll(other.ranges);
		FilterResult r = new FilterResult(l, conditional || other.conditional, bulk || other.bulk);
		r.residual = residual || other.residual;
		return r;
	}
	
	/**
	 * NOT (r1 OR r2) is NOT r1 AND NOT r2, and NOT (c1 AND c2) is NOT c1 OR NOT c2, each negated
	 * comparison taken only when the source takes it. With a residual the ranges are not the whole
	 * condition, so their negation would drop rows: nothing is filtered.
	 */
	public FilterResult not(QuerySource source) {
		if(!filtered || residual || ranges.isEmpty())
			return unsupported();
		
		FilterResult result = null;
		for(FilterRange range : ranges) {
			FilterResult any = null;
			for(Comparison c : range.getComparisons()) {
				Comparison n = c.negate();
				FilterResult r = n == null ? unsupported() : n.toFilter(source.getCapabilities(), true, c.getColumn().getTable(), null, null, source);
				any = any == null ? r : any.or(r);
			}
			result = result == null ? any : result.and(any, source);
		}
		result.conditional |= conditional;
		return result;
	}
	
	/**
	 * The API keeps one filter per column (two bounds for a price), so a range with a second
	 * comparison on a column is not taken whole.
	 */
	public void resolve() {
		for(FilterRange range : ranges) {
			List<Comparison> l = range.getComparisons();
			for(int i = 0; i < l.size(); i++) {
				for(int j = i + 1; j < l.size(); j++) {
					if(NameUtil.sameName(l.get(i).getColumn().getName(), l.get(j).getColumn().getName()) && bound(l.get(i)) * bound(l.get(j)) >= 0)
						residual = true;
				}
			}
		}
	}
	
	/**
	 * -1 for an upper bound, 1 for a lower one, 0 otherwise.
	 */
	private static int bound(Comparison c) {
		switch(c.getOperator()) {
		case SMALLER: case SMALLER_EQUAL: return -1;
		case BIGGER: case BIGGER_EQUAL: return 1;
		default: return 0;
		}
	}
	
	public boolean hasResidual() {
		return residual;
	}
	
	public boolean isConditional() {
		return conditional;
	}
	
	public boolean isFiltered() {
		return filtered;
	}
	
	public boolean isBulk() {
		return bulk;
	}
	
	public List<FilterRange> getRanges() {
		return ranges;
	}
}
