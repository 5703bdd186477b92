package IxnoRen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A comparison: its first operand is compared with the others (none for IS [NOT] NULL, the list
 * for IN).
 */
public class Comparison extends Operand implements ReducibleExpression {
	private Operator operator;
	private List<Operand> operands = new ArrayList<Operand>();
	
	public Comparison(Operand left, Operator operator, List<Operand> right) {
		this.operator = operator;
		operands.add(left);
		operands.addAll(right);
	}
	
	public Operator getOperator() {
		return operator;
	}
	
	@Override
	public List<Operand> getChildren() {
		return operands;
	}
	
	@Override
	public boolean isFilter() {
		return true;
	}
	
	public boolean isNegated() {
		return operator == Operator.NOT_EQUAL || operator == Operator.IS_NOT_NULL;
	}
	
	/**
	 * Whether an outer join may carry a value into this comparison; it may not.
	 */
	public boolean allowsOptional() {
		return false;
	}
	
	/**
	 * Excluded when the source takes this operator on none of its columns; IN is not while it takes
	 * "=" (one request per value), so its column may still be replaced through a join's equality.
	 */
	@Override
	public boolean isExcludedBy(List<Object> clauses) {
		return !clauses.contains(operator) && !(operator == Operator.IN && clauses.contains(Operator.EQUAL));
	}
	
	/**
	 * The column of a comparison of one plain column with values, else null.
	 */
	public ColumnExpression getColumn() {
		if(!(operands.get(0) instanceof ColumnExpression) || operands.get(0).hasFunction())
			return null;
		for(Operand value : operands.subList(1, operands.size())) {
			if(!value.isLiteral())
				return null;
		}
		return (ColumnExpression)operands.get(0);
	}
	
	/**
	 * The values compared with, for a comparison whose getColumn is not null.
	 */
	public List<Object> getValues() {
		List<Object> l = new ArrayList<Object>();
		for(Operand value : operands.subList(1, operands.size()))
			l.add(((LiteralExpression)value).getValue());
		return l;
	}
	
	/**
	 * What of this comparison the source of the table takes. satisfied means every column is the
	 * table's and the operator is one the source takes somewhere; otherwise columns of other tables
	 * are swapped for their replacements, or an IN that the source reduced is taken as one equality
	 * per value (bulk). What the source cannot take gives a result that filters nothing.
	 */
	public FilterResult toFilter(QueryCapabilities context, boolean satisfied, TableReference table, ColumnReplacements replacements, ReducedExpressions reduced, QuerySource source) {
		Comparison c = this;
		boolean conditional = false;
		if(!satisfied) {
			if(replacements != null && !replacements.isEmpty()) {
				c = replace(replacements);
				conditional = true;
			}
			else if(reduced == null || !reduced.contains(this))
				return FilterResult.unsupported();
		}
		
		ColumnExpression column = c.getColumn();
		if(column == null || column.getTable() == null || !NameUtil.sameName(column.getTable().getName(), table.getName()) || c.getValues().contains(null))
			return FilterResult.unsupported();
		
		List<FilterRange> ranges = new ArrayList<FilterRange>();
		if(c.operator == Operator.IN && !context.supports(column, Operator.IN)) {
			if(!context.supports(column, Operator.EQUAL))
				return FilterResult.unsupported();
			for(Operand value : c.operands.subList(1, c.operands.size()))
				ranges.add(new FilterRange(new Comparison(column, Operator.EQUAL, Collections.singletonList(value)), source));
			return new FilterResult(ranges, conditional, true);
		}
		if(!context.supports(column, c.operator))
			return FilterResult.unsupported();
		
		ranges.add(new FilterRange(c, source));
		return new FilterResult(ranges, conditional, false);
	}
	
	private Comparison replace(ColumnReplacements replacements) {
		List<Operand> l = new ArrayList<Operand>();
		for(Operand operand : operands)
			l.add(replacements.containsKey(operand) ? replacements.get(operand) : operand);
		return new Comparison(l.get(0), operator, l.subList(1, l.size()));
	}
	
	/**
	 * The comparison true of a non-null value exactly when this one is false, or null when there
	 * is none.
	 */
	public Comparison negate() {
		Operator op = operator.negate();
		return op == null ? null : new Comparison(operands.get(0), op, operands.subList(1, operands.size()));
	}
}
