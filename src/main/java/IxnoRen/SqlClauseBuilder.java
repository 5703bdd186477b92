/*
 * Decides which parts of a query's predicates can be pushed down to a source, based on its
 * declared capabilities, and builds the WHERE, ORDER BY, LIMIT and OFFSET text for it. planJoins
 * runs once and registers a join plan for each table from its join conditions. It also creates a
 * JoinSorter, whose column resolver lets filters on inner-joined tables be rewritten onto other
 * tables. extraClauses, or buildWhere, which calls it, then computes per-table filter results and
 * clears limit and offset to -1 when anything is left for the engine to evaluate. buildWhere
 * expands the filter ranges into one or more WHERE statements.
 */
package IxnoRen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SqlClauseBuilder {
	
	private PlanRegistry planner = new PlanRegistry();
	/**
	 * Makes planJoins a one-time operation, so later calls return without registering plans again.
	 */
	private boolean done = false;
	
	/**
	 * Refilled on each extraClauses call, and read afterwards by buildWhere and isFiltered.
	 */
	private HashMap<TableReference, FilterResult> resultsByTable = new HashMap<TableReference, FilterResult>();
	/**
	 * A value of -1 means the clause is not pushed down. collectFilters sets both to -1 when the
	 * source cannot apply every predicate itself.
	 */
	private int limit, offset;
	
	private QueryCapabilities context;
	private QuerySource source;
		
	private JoinSorter sorter;
		
	public SqlClauseBuilder(int limit, int offset, QuerySource source) throws Exception {
		this.limit = limit;
		this.offset = offset;
		this.source = source;
		this.context = source.getCapabilities();
	}
	
	/**
	 * Returns null when the source has no ORDER BY support or when any ordered column is outside
	 * what the source accepts for this table. The caller treats null as meaning the order cannot
	 * be pushed down.
	 */
	private String buildOrderBy(Expression p, TableReference table, SqlFormatter formatter) throws Exception {
		if(!context.supportsOrderBy())
			return null;
		
		if(p instanceof OrderByExpression && matchesFilter(p, table, getClauses(ClauseType.OrderBy), null, null, null)) {
			OrderByList orderByClause = ((OrderByExpression)p).getOrderBy();
			if(orderByClause == null || orderByClause.size() == 0)
				return null;
			
			StringBuilder sb = new StringBuilder();			
			sb.append(" ORDER BY ");
			
			sb.append(formatter.formatOrderBy(orderByClause));
			return sb.toString();
		}
		return null;
	}
	
	/**
	 * Recursively converts AND, OR and NOT trees of comparisons into a FilterResult for one table.
	 * A null from any branch, including from unsupported expression types, makes the whole result
	 * null, so a predicate is either converted completely or not at all.
	 */
	private FilterResult buildFilter(Expression p, TableReference table, ColumnResolver resolver, ReducedExpressions reduced) throws Exception {
		if(p instanceof Comparison) {
			// Replacements are tracked only when a resolver exists to supply substitute columns.
			ColumnReplacements replacements = resolver == null? null : new ColumnReplacements();
			boolean satisfied = matchesFilter(p, table, getClauses(ClauseType.Where), resolver, replacements, reduced);
			return ((Comparison)p).toFilter(context, satisfied, table, replacements, reduced, source);
		} else if(p instanceof BinaryExpression) {
			BinaryExpression binary = (BinaryExpression)p;
			FilterResult left = buildFilter(binary.getLeft(), table, resolver, reduced);
			if(left == null)
				return null;
			
			FilterResult right = buildFilter(binary.getRight(), table, resolver, reduced);
			if(right == null)
				return null;
			
			return binary.getOperator() == LogicalOperator.And ? left.and(right, source) : left.or(right);				
		} else if(p instanceof NotExpression) {
			NotExpression not = (NotExpression)p;
			List<Operand> l = not.getChildren();
			
			// NOT is assumed to wrap a single operand, and only its first child is converted.
			FilterResult inner = buildFilter(l.get(0), table, resolver, reduced);
			if(inner == null)
				return null;
			
			return inner.not(source);
		}
		
		return null;
	}
	
	private boolean isEqualOp(Operator op) {
		return op.equals(Operator.EQUAL);
	}
	
	private boolean isAndOp(LogicalOperator op) {
		return op.equals(LogicalOperator.And);
	}
	
	private boolean allInnerJoins(List<TableReference> tables) {
		// A single table, or none, counts as all-inner. Tables that are not joined are ignored
		// when checking the others.
		if(tables.size() <= 1)
			return true;
		
		for(TableReference table : tables) {
			if(table.isJoined()) {
				if(table.getJoin().getType() != JoinType.INNER)
					return false;
			}
		}
		return true;
	}
	
	/**
	 * Fills results with the filter for each table and extraClauses with any ORDER BY text that
	 * was pushed down. It also decides whether LIMIT and OFFSET can be pushed down: that is
	 * allowed only for a single table on a partial-support source where every predicate is handled
	 * by the source.
	 */
	private void collectFilters(List<Expression> preds, List<TableReference> tables, HashMap<TableReference, FilterResult> results, 
			HashMap<TableReference, String> extraClauses) throws Exception {
		SqlFormatter formatter = SqlFormatter.getInstance();
		
		boolean partial = context != null && context.getSupportLevel() == SupportLevel.Partial;
		boolean singlePlan = tables.size() == 1;
		boolean pushLimit = partial && singlePlan;
				
		for(int i = 0; i < preds.size(); i++) {
			Expression pred = preds.get(i);
			
			// Aggregation, grouping, HAVING and subqueries are evaluated after the source returns
			// rows, so a LIMIT applied at the source would cut off input they need.
			if(pred.isAggregate() || pred.isGrouping() || pred.isHaving() || pred.isSubquery()) 
			{
				pushLimit = false;
				continue;
			}
			
			if(singlePlan && partial && pred.isOrderBy()) {
				Iterator<TableReference> it = tables.iterator();
				if(it.hasNext()) {
					TableReference table = it.next();
					String orderBy = buildOrderBy(pred, table, formatter);
					if(orderBy != null) {
						//register and remove.
						extraClauses.put(table, orderBy);
						
						// The pushed ORDER BY is taken out of the caller's list, and i is stepped
						// back so the element that shifts into this slot is not skipped.
						preds.remove(i);
						i--;
					}
					else
						pushLimit = false;
				}
				continue;
			}
			
			if(!pred.isFilter())
				continue;
			
			// When the source does not support filters, LIMIT cannot be pushed down, but
			// conditional results are also not stored for the table.
			boolean filtered = context.supportsFilters();
			if(!filtered)
				pushLimit = false;
			FilterResult r;
			boolean allInner = allInnerJoins(tables);
			for(TableReference table : tables) {
				// The resolver is passed only after planJoins has created the sorter, and only
				// when every join is inner, because rewriting columns across an outer join could
				// change which rows match.
				r = buildFilter(pred, table, sorter != null && allInner ? sorter.getResolver() : null, new ReducedExpressions());
				if(r == null)
					continue;
				
				r.resolve();
				// A residual is a part of the filter the source cannot evaluate, so the engine
				// filters rows afterwards and a pushed LIMIT would return too few.
				if(r.hasResidual())
					pushLimit = false;
				
				if(r.isConditional()) {
					if(filtered) {
						results.put(table, r);
					}
				}
				else {
					if(r.isFiltered())
						results.put(table, r);
					else
						pushLimit = false;
				}
			}
		}
		
		if(!pushLimit) {
			limit = offset = -1;
		}
	}
	
	/**
	 * Builds a join plan from an AND/OR tree of comparisons. Under OR the propagation level is
	 * capped at ValuePropagation, the lower of the two by compareTo, and both branches are built
	 * at that level before PlanRegistry combines them.
	 */
	private JoinPlan buildPlan(Expression p, TableReference table, List<TableReference> prev, boolean innerJoin, boolean allInner, PropagationLevel targetLevel, JdbcContext jdbcContext) throws Exception {		
		if(p instanceof Comparison) 
			return buildLeafPlan((Comparison)p, table, prev, innerJoin, allInner, targetLevel);
		else if(p instanceof BinaryExpression) {
			BinaryExpression binp = ((BinaryExpression)p);
			
			PropagationLevel actualLevel = targetLevel;
			if(!isAndOp(binp.getOperator())) {
				actualLevel = PropagationLevel.ValuePropagation;
				if(actualLevel.compareTo(targetLevel) > 0)
					actualLevel = targetLevel;
				
			}
			JoinPlan left = buildPlan(binp.getLeft(), table, prev, innerJoin, allInner, actualLevel, jdbcContext);
			JoinPlan right = buildPlan(binp.getRight(), table, prev, innerJoin, allInner, actualLevel, jdbcContext);
			
			return binp.getOperator() == LogicalOperator.And ? PlanRegistry.and(left, right, actualLevel, jdbcContext) : PlanRegistry.or(left, right, actualLevel, jdbcContext);
		}
		return null;
	}
	
	/**
	 * Turns one comparison into a plan that binds a column of the current table to columns of
	 * earlier tables. It returns null if any operand is not a plain column, if a column belongs to
	 * a table not yet registered, or if the comparison lacks either a current-table column or at
	 * least one earlier-table column.
	 */
	private JoinPlan buildLeafPlan(Comparison leaf, TableReference currTable, List<TableReference> prevTables, boolean isJoin, boolean isInnerJoin, PropagationLevel targetLevel) {
		//simple comparison being analyzed now
		PropagationLevel actualLevel = null;
		ColumnExpression actualColumn = null;
		
		ComparisonList tailComparisons = null;
		
		if(leaf.isNegated()) {
			// A negated comparison never propagates values. Only equality keeps the requested
			// level; every other operator is capped at ValuePropagation.
			actualLevel = PropagationLevel.Inactive;
		}
		else {
			if(isEqualOp(leaf.getOperator()))
				actualLevel = targetLevel;
			else {
				actualLevel = PropagationLevel.ValuePropagation;
				if(actualLevel.compareTo(targetLevel) > 0)
					actualLevel = targetLevel;
			}
		}
		
		for(Operand comp : leaf.getChildren()) {
			if(!(comp instanceof ColumnExpression)) {
				//cant handle, operand is not a column
				return null;
			}
			
			if(comp.hasFunction()) {
				//cant handle, operand uses a function
				return null;
			}
			
			ColumnReference column = (ColumnReference)comp;			
			if(NameUtil.sameName(column.getTable().getName(), currTable.getName())) {
				actualColumn = (ColumnExpression) comp;
			}
			else {
				//this column doesnt belong to current table, it must belong to a previous table
				if(!usesColumns(comp, prevTables)) {
					//cant handle, column doesnt belong to the join affected tables
					return null;
				}
				
				// On an outer join, an earlier table's column may be missing, so value propagation
				// is kept only when the operand is literal and the comparison allows optional
				// values.
				if(actualLevel == PropagationLevel.ValuePropagation && isJoin && !isInnerJoin) {
					//outer join: downgrade to inactive unless both flags allow propagation
					if(!comp.isLiteral() || !leaf.allowsOptional()) {
						actualLevel = PropagationLevel.Inactive;
					}
				}
				
				if(tailComparisons == null)
					tailComparisons = new ComparisonList();
				
				tailComparisons.add(new ColumnComparison(new BoundColumn((ColumnExpression) comp, source.getDialect()), leaf.getOperator(), actualLevel));
			}
		}
		
		if(actualColumn != null && tailComparisons != null) {
			BoundColumn left = new BoundColumn(actualColumn, source.getDialect());
			ComparisonChain right = new ComparisonChain(left, tailComparisons);			
			return new JoinPlan(left, right, source);
		}
		
		return null;
	}
	
	/**
	 * True when every leaf of the expression is a literal or a column of one of the listed tables.
	 * An empty table list therefore accepts only literals.
	 */
	private boolean usesColumns(Expression p, List<TableReference> tables) {
		List<Operand> l = p.getChildren();
		if(l == null || l.size() == 0) {
			if(p.isLiteral())
				return true;
			
			if(p instanceof ColumnReference) {
				ColumnReference column = (ColumnReference)p;				
				
				TableReference table = column.getTable();
				
				for(TableReference listed : tables) {
					if(NameUtil.sameName(table.getName(), listed.getName())) {
						return true;
					}
				}
			}
			return false;
		}
		else {
			//check each part
			for(Expression part : p.getChildren()) {
				if(!usesColumns(part, tables))
					return false;
			}
			return true;
		}
	}
	
	/**
	 * For a nested table, the outer table is registered first, then the table its join points to.
	 * Each registered table joins prev, so only tables earlier in the list can be referenced.
	 */
	private void addJoinPlan(JoinCondition on, TableReference table, List<TableReference> prev, boolean isJoin, boolean isInnerJoin, JdbcContext jdbcContext) throws Exception {
		if(table.isNested()) {
			TableReference top = table.getOuter();
			addJoinPlan(on, top, prev, isJoin, isInnerJoin, jdbcContext);
			table = top.getJoin().getTable();
		}
		
		JoinPlan tablePlan = buildPlan(on, table, prev, isJoin, isInnerJoin, PropagationLevel.Optimized, jdbcContext);
		planner.register(table, tablePlan, jdbcContext);
		prev.add(table);
	}
	
	/**
	 * Registers plans only for predicates that are join conditions. Each condition starts with an
	 * empty prev list, so a table's plan can refer only to tables that come before it in the list.
	 */
	public void planJoins(List<Expression> preds, List<TableReference> tables, JdbcContext jdbcContext) throws Exception {
		if(done)
			return;
		
		for(Expression pred: preds) {
			if(pred.isGrouping() || pred.isOrderBy() || !pred.isFilter() || pred.isSubquery())
				continue;
			
			if(!(pred instanceof JoinCondition))
				continue;
			
			JoinCondition join = (JoinCondition)pred;
			JoinClause clause = join.getJoin();
			boolean isJoin = clause != null;
			boolean isInnerJoin = false;
			if(isJoin) {
				isInnerJoin = clause.getType().equals(JoinType.INNER);
			}
			
			List<TableReference> prev = new ArrayList<TableReference>();
			
			for(TableReference table : tables) {
				addJoinPlan(join, table, prev, isJoin, isInnerJoin, jdbcContext);						
			}
		}
		// The sorter is created after every plan has been registered because it reads them from
		// the planner.
		initSorter(tables, jdbcContext);
		done = true;
	}
	
	private void initSorter(List<TableReference> tables, JdbcContext jdbcContext)
	throws Exception {
		if(sorter == null) {
			sorter = new JoinSorter(tables, planner, jdbcContext);
		}
	}
	
	/**
	 * Returns the plan that was registered for this table and slice index at the Optimized level.
	 */
	public JoinPlan planFor(TableReference table, int sliceIndex, JdbcContext jdbcContext) throws Exception {
		return planner.getPlan(table, sliceIndex, PropagationLevel.Optimized, jdbcContext);
	}
	
	/**
	 * Pairs every range from the left list with every range from the right list, so 2 ranges times
	 * 3 ranges gives 6 combined ranges.
	 */
	private List<FilterRange> crossProduct(List<FilterRange> currRanges, List<FilterRange> colRanges) throws Exception {
		List<FilterRange> l = new ArrayList<FilterRange>();
		for(FilterRange currRange: currRanges) {
			for(FilterRange colRange: colRanges) {
				l.add(currRange.combine(colRange, source));
			}
		}
		
		return l;
	}
	
	/**
	 * Clears the previous per-table results before collecting new ones, and may remove pushed
	 * ORDER BY predicates from preds.
	 */
	public HashMap<TableReference, String> extraClauses(List<Expression> preds, List<TableReference> tables) throws Exception {
		resultsByTable.clear();
		HashMap<TableReference, String> extraClauses = new HashMap<TableReference, String>();
		
		collectFilters(preds, tables, resultsByTable, extraClauses);
				
		return extraClauses;
	}
	
	private List<Object> getClauses(ClauseType type) {
		return context.getSupportedClauses(type);
	}
	
	/**
	 * Checks whether every leaf of p is usable for the table under the given clause support. When
	 * replacements or reduced are supplied, the check continues past the first mismatch so that
	 * every replaceable column and reducible part is recorded. Without them it stops at the first
	 * mismatch.
	 */
	private boolean matchesFilter(Expression p, TableReference table, List<Object> clauses, ColumnResolver resolver, ColumnReplacements replacements, ReducedExpressions reduced) {
		if(p.isExcludedBy(clauses)) {
			if(p instanceof ReducibleExpression && reduced != null)
				reduced.add(p);
			else if(replacements != null) {
				replacements.clear();
			}
			
			return false;
		}
		
		List<Operand> l = p.getChildren();
		if(l != null) {
			boolean matched = true;
			//check each part
			for(Operand part : l) {
				if(!matchesFilter(part, table, clauses, resolver, replacements, reduced)) {
					if(replacements == null && reduced == null)
						return false;
					
					matched = false;
				}
			}
			return matched;
		}
		else {
			if(p.isLiteral())
				return true;
			
			if(!(p instanceof ColumnExpression)) {
				if(replacements != null) {
					replacements.clear();
				}
				
				return false;
			}
			
			ColumnExpression column = (ColumnExpression)p;
			//if column belongs to table, its fine
			if(NameUtil.sameName(column.getTable().getName(), table.getName()))
				return true;
			
			//no replacement without a resolver
			if(resolver == null)
				return false;
			
			// A column from another table is recorded along with its equivalent on this table, but
			// the method still reports no match, so the caller decides whether to apply the
			// replacement.
			ColumnExpression c = resolver.resolve(column, table);
			if(c != null) {
				replacements.put(column, c);
			}
			
			return false;
		}
	}
	
	/**
	 * Returns one WHERE statement per combination of table ranges, each combined with connWhere
	 * using AND. For example, table A with ranges a1 and a2 and table B with range b1 yields
	 * "WHERE a1·b1" and "WHERE a2·b1". Only a single statement gets ORDER BY, LIMIT and OFFSET
	 * appended.
	 */
	public ClauseResult buildWhere(List<Expression> preds, List<TableReference> tables, String connWhere) throws Exception {		
		HashMap<TableReference, String> extraClauses = extraClauses(preds, tables);
		
		boolean bulk = false;
		//calculate permutations
		List<FilterRange> all = new ArrayList<FilterRange>();
		for(TableReference table : tables) {
			FilterResult result;
			if(!resultsByTable.containsKey(table))
				result = null;
			else
				result = resultsByTable.get(table);
			
			if(result == null)
				continue;
			
			if(result.isBulk())
				bulk = true;
			
			List<FilterRange> p = result.getRanges();
			all = all.size() > 0 ? crossProduct(all, p) : p;
		}
		
		String[] ret = new String[all.size() > 0 ? all.size() : 1];
		// Used as is when no table produced ranges. Otherwise the loop overwrites it, including
		// when there is exactly one range.
		ret[0] = (connWhere != null ? "WHERE " + connWhere : "");
		
		for(int i = 0; i < all.size(); i++) {
			ret[i] = "WHERE " + all.get(i).toSql();
			if(connWhere != null) {
				ret[i] = ret[i] + " AND " + connWhere;
			}
		}
		
		if(ret.length > 1)
			return new ClauseResult(ret, bulk);
		
		StringBuilder b = new StringBuilder(ret[0]);

		// Requires tables to be non-empty; ORDER BY is taken only from the first table.
		TableReference table = tables.get(0);
		String orderBy = extraClauses.containsKey(table)?extraClauses.get(table) : "";
		if(orderBy.length() > 0)
			b.append(orderBy);
		
		boolean limitSupported = context.supportsLimit(offset);
		boolean offsetSupported = context.supportsOffset();
		if(limit >= 0 && limitSupported) {
			int rows = limit;
			// When the source cannot skip rows, the limit is increased by the offset so that
			// enough rows are fetched: limit 10 with offset 20 becomes LIMIT 30.
			if(offset >= 0  && !offsetSupported)
				rows += offset;
			b.append(" LIMIT ").append(rows);
		}
		
		// An offset of 0 is never written because it would have no effect.
		if(offset > 0 && offsetSupported) {
			b.append(" OFFSET ").append(offset);
		}		
		
		ret[0] = b.toString();
		return new ClauseResult(ret, bulk);
	}
	
	/**
	 * Reflects the results of the most recent extraClauses or buildWhere call.
	 */
	public boolean isFiltered(TableReference table) {
		FilterResult result = resultsByTable.containsKey(table)?resultsByTable.get(table) : null;
		return result != null && result.isFiltered();
	}

    /**
     * Holds the WHERE statements produced by buildWhere and whether any table's filter was bulk.
     */
    public class ClauseResult {
        private String[] statements;
        private boolean bulk;

        public ClauseResult(String[] statements, boolean bulk) {
            this.statements = statements;
            this.bulk = bulk;
        }

        public String[] getStatements() {
            return statements;
        }

        public boolean isBulk() {
            return bulk;
        }
    }
}
