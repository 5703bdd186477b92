package IxnoRen;

/**
 * A table of the FROM clause: its name as written, its alias, its join and, once bound, its schema
 * and position.
 */
public class TableReference {
	private String table;
	private String alias;
	private JoinClause join;
	private TableInfo info;
	private int index;
	
	public TableReference(String table, String alias) {
		this.table = table;
		this.alias = alias;
	}
	
	/**
	 * The name the statement's columns use for it: the alias, else the table name.
	 */
	public String getName() {
		return alias != null ? alias : table;
	}
	
	public String getTableName() {
		return table;
	}
	
	public boolean isJoined() {
		return join != null;
	}
	
	public JoinClause getJoin() {
		return join;
	}
	
	public void setJoin(JoinClause join) {
		this.join = join;
	}
	
	/**
	 * The parser builds no joins in parentheses, so no table is nested in another's join.
	 */
	public boolean isNested() {
		return false;
	}
	
	public TableReference getOuter() {
		return null;
	}
	
	public TableInfo getInfo() {
		return info;
	}
	
	public int getIndex() {
		return index;
	}
	
	public void bind(TableInfo info, int index) {
		this.info = info;
		this.index = index;
	}
}
