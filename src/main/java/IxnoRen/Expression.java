package IxnoRen;

import java.util.List;

/**
 * A node of a parsed statement. A leaf answers null from getChildren.
 */
public abstract class Expression {
	
	public List<Operand> getChildren() {
		return null;
	}
	
	public boolean isLiteral() {
		return false;
	}
	
	public boolean isAggregate() {
		return false;
	}
	
	/**
	 * The parser reads no GROUP BY, HAVING or subquery, so no node is one.
	 */
	public boolean isGrouping() {
		return false;
	}
	
	public boolean isHaving() {
		return false;
	}
	
	public boolean isSubquery() {
		return false;
	}
	
	public boolean isOrderBy() {
		return false;
	}
	
	public boolean isFilter() {
		return false;
	}
	
	/**
	 * True when a source whose clauses of this kind are the given ones cannot take this node.
	 */
	public boolean isExcludedBy(List<Object> clauses) {
		return false;
	}
}
