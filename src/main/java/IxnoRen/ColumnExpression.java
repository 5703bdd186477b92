package IxnoRen;

/**
 * A column as written ([qualifier.]name, with its select-list alias), bound by the engine to its
 * table and schema column. COUNT(*) is the column "*" under the function COUNT.
 */
public class ColumnExpression extends Operand implements ColumnReference {
	private String qualifier;
	private String name;
	private String function;
	private String alias;
	private TableReference table;
	private ColumnInfo info;
	
	public ColumnExpression(String qualifier, String name, String function) {
		this.qualifier = qualifier;
		this.name = name;
		this.function = function;
	}
	
	public TableReference getTable() {
		return table;
	}
	
	public ColumnInfo getInfo() {
		return info;
	}
	
	public void bind(TableReference table, ColumnInfo info) {
		this.table = table;
		this.info = info;
	}
	
	public String getQualifier() {
		return qualifier;
	}
	
	/**
	 * The schema's name once bound, else the name as written.
	 */
	public String getName() {
		return info != null ? info.getName() : name;
	}
	
	public String getAlias() {
		return alias;
	}
	
	public void setAlias(String alias) {
		this.alias = alias;
	}
	
	public String getLabel() {
		if(alias != null)
			return alias;
		return function != null ? function + "(" + name + ")" : getName();
	}
	
	public boolean isStar() {
		return function == null && name.equals("*");
	}
	
	@Override
	public boolean hasFunction() {
		return function != null;
	}
	
	@Override
	public boolean isAggregate() {
		return "COUNT".equalsIgnoreCase(function);
	}
}
