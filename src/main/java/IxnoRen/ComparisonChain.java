package IxnoRen;

/**
 * A column of the planned table and the columns of earlier tables it is compared with.
 */
public class ComparisonChain {
	private BoundColumn column;
	private ComparisonList comparisons;
	
	public ComparisonChain(BoundColumn column, ComparisonList comparisons) {
		this.column = column;
		this.comparisons = comparisons;
	}
	
	public BoundColumn getColumn() {
		return column;
	}
	
	public ComparisonList getComparisons() {
		return comparisons;
	}
}
