package IxnoRen;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The rows of one table for a SELECT, read from the API on the first next(): the table's GET
 * script runs a JsonOperation over a WcRestQueryBuilder that takes the pushed conditions, sort and
 * paging, page after page until a short page. A child table whose key column (WooCommerceKeyColumns)
 * the conditions do not give walks the rows of the parent table its column's ref names
 * ("Orders.Id") and reads the child path for each parent key.
 */
public class RowCursor
{
  private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^}]+)\\}");
  private static final KeyColumnMap KEYS = new WooCommerceKeyColumns();

  private final CoreConnection connection;
  private final QueryStatement statement;
  private final TableInfo table;
  private final ArrayList<QueryParameter> conditions;
  private List<DataRow> rows = null;
  private int index = -1;
  private int maxRows = -1;

  /**
   * A null statement reads every row: a parent walk takes no sort or paging of the statement.
   */
  public RowCursor(CoreConnection connection, QueryStatement statement, TableInfo table, ArrayList<QueryParameter> conditions)
  {
    this.connection = connection;
    this.statement = statement;
    this.table = table;
    this.conditions = conditions == null ? new ArrayList<QueryParameter>() : conditions;
  }

  /**
   * A cursor over rows already read (a temp table's, a system table's): nothing is sent.
   */
  public RowCursor(List<DataRow> rows)
  {
    this(null, null, null, null);
    this.rows = rows;
  }

  public void setPageSize(int pageSize) {}

  public void setMaxRows(int maxRows)
  {
    this.maxRows = maxRows;
  }

  public void setCallback(RowCallback callback) {}

  public boolean isCancelled()
  {
    return false;
  }

  public boolean next(int timeout)
          throws DataException
  {
    if (this.rows == null)
    {
      this.rows = new ArrayList<DataRow>();
      try
      {
        read(this.conditions, this.rows, this.statement);
      }
      catch (DriverException e)
      {
        DataException error = new DataException(e.getCode(), e.getMessage());
        error.initCause(e);
        throw error;
      }
    }
    this.index++;
    return this.index < this.rows.size() && (this.maxRows <= 0 || this.index < this.maxRows);
  }

  public Object getRow()
  {
    return this.rows.get(this.index);
  }

  /**
   * The rows of the table for the conditions, into found.
   */
  private void read(ArrayList<QueryParameter> conds, List<DataRow> found, QueryStatement stmt)
          throws DriverException
  {
    String[] keys = KEYS.keyColumns.get(this.table.getName().toLowerCase());
    for (String key : keys == null ? new String[0] : keys)
    {
      ColumnInfo column = this.table.getColumn(key);
      if (column == null || find(conds, column.getName(), FilterOperator.EQUAL) != null || !isRequiredInPath(column.getName())) {
        continue;
      }
      List<DataRow> all = new ArrayList<DataRow>();
      QueryParameter in = find(conds, column.getName(), FilterOperator.IN);
      if (in != null && in.getValues() != null)
      {
        for (String value : in.getValues()) {
          read(with(conds, column, value, null), all, null);
        }
      }
      else
      {
        walkParents(conds, column, all);
      }
      page(all, found, stmt);
      return;
    }
    readPages(conds, found, stmt);
  }

  /**
   * Lists the parent table of the key column's ref and reads the child rows of each parent key.
   */
  private void walkParents(ArrayList<QueryParameter> conds, ColumnInfo column, List<DataRow> all)
          throws DriverException
  {
    String ref = column.getAttribute("ref");
    TableInfo parent = ref == null ? null : this.connection.findTable(ref.substring(0, ref.indexOf('.')));
    if (parent == null) {
      throw new DriverException("500", TextUtil.format("The column {0} is required: give it in the WHERE clause, as in {0} = value.", column.getName()));
    }
    // the child's other path columns given narrow the parent rows too
    ArrayList<QueryParameter> parentConds = new ArrayList<QueryParameter>();
    for (QueryParameter cond : conds)
    {
      if (cond.getOperator() == FilterOperator.EQUAL && parent.getColumn(cond.getName()) != null && !cond.getName().equalsIgnoreCase(column.getName())
              && isRequiredInPath(cond.getName())) {
        parentConds.add(new QueryParameter(cond.getName(), cond.getValue(), FilterOperator.EQUAL, null));
      }
    }
    List<DataRow> parents = new ArrayList<DataRow>();
    new RowCursor(this.connection, null, parent, parentConds).read(parentConds, parents, null);
    // parents that share a key (an attribute on several products) are read once
    HashSet<String> seen = new HashSet<String>();
    for (DataRow parentRow : parents)
    {
      Object key = parentRow.get(ref.substring(ref.indexOf('.') + 1));
      if (key == null) {
        continue;
      }
      ArrayList<QueryParameter> next = with(conds, column, key.toString(), parentRow);
      StringBuilder added = new StringBuilder();
      for (QueryParameter cond : next.subList(conds.size(), next.size())) {
        added.append(cond.getName()).append('=').append(cond.getValue()).append(';');
      }
      if (seen.add(added.toString())) {
        read(next, all, null);
      }
    }
  }

  /**
   * The conditions with column = value added, and the child's other placeholder columns that the
   * parent row holds under the same name.
   */
  private ArrayList<QueryParameter> with(ArrayList<QueryParameter> conds, ColumnInfo column, String value, DataRow parentRow)
  {
    ArrayList<QueryParameter> result = new ArrayList<QueryParameter>(conds);
    result.add(new QueryParameter(column.getName(), value, FilterOperator.EQUAL, column));
    if (parentRow != null)
    {
      for (String name : parentRow.getNames())
      {
        ColumnInfo other = this.table.getColumn(name);
        if (other != null && parentRow.get(name) != null && find(result, name, FilterOperator.EQUAL) == null && isRequiredInPath(name)) {
          result.add(new QueryParameter(other.getName(), parentRow.get(name).toString(), FilterOperator.EQUAL, other));
        }
      }
    }
    return result;
  }

  /**
   * Runs the GET script's operation: one request, or pages until a short page when the table is
   * paginated. LIMIT and OFFSET of the statement go to the API as per_page and offset when the
   * API pages the table's own rows; otherwise they cut the rows read.
   */
  private void readPages(ArrayList<QueryParameter> conds, List<DataRow> found, QueryStatement stmt)
          throws DriverException
  {
    JsonOperation op = new JsonOperation();
    op.configure(new OperationConfig(this.connection, stmt, this.table, this.connection.createProperties()));
    WcRestQueryBuilder request = (WcRestQueryBuilder)op.request;
    boolean local = !TextUtil.isEmpty(this.table.getProperty("other:subrepeatXPath")) || !request.isPaginated();
    int limit = stmt == null ? -1 : stmt.getLimit();
    int offset = stmt == null ? -1 : stmt.getOffset();
    TableContext context = new TableContext(!local && offset > 0 ? String.valueOf(offset) : "0");

    request.applyConditions(context, conds, false);
    request.applyOffset(context);
    if (stmt != null)
    {
      for (SortField sort : stmt.getSorts())
      {
        if (TextUtil.toBoolean(this.table.getColumnAttribute(sort.getName(), "other:sortable"), false)) {
          request.addSort(sort);
        }
      }
    }
    for (QueryParameter cond : conds)
    {
      ColumnInfo column = this.table.getColumn(cond.getName());
      if (column != null && cond.getOperator() == FilterOperator.EQUAL && cond.getValue() != null
              && (column.isInput() || TextUtil.toBoolean(column.getAttribute("other:mirror"), false))) {
        op.parser.mirrors.put(column.getName().toLowerCase(), cond.getValue());
      }
    }
    if (limit == 0) {
      return;
    }
    if (!local && limit > 0 && (request.getPerPage() <= 0 || request.getPerPage() > limit)) {
      request.setPerPage(Math.min(limit, 100));
    }

    Hashtable<String, QueryParameter> start = new Hashtable<String, QueryParameter>(request.getParameters());
    List<DataRow> got = new ArrayList<DataRow>();
    int first = Integer.parseInt(request.getOffset());
    int read = 0;
    boolean paged = false;
    while (true)
    {
      request.parameters = new Hashtable<String, QueryParameter>(start);
      request.offset = String.valueOf(first + read);
      op.url = request.buildCommand();
      op.method = "GET";
      paged = !local && request.getParameters().containsKey("per_page");
      try
      {
        op.flushRequest(got::add);
      }
      catch (DriverException e)
      {
        // an item or a child path that does not exist holds no rows
        if (op.responseHandler.response != null && op.responseHandler.response.getStatus() == 404
                && (start.containsKey("id") || PLACEHOLDER.matcher(this.table.getProperty("other:apiPath")).find())) {
          break;
        }
        throw e;
      }
      read += op.parser.count;
      if (!request.getParameters().containsKey("per_page") || op.parser.count < request.getPerPage() || (paged && limit >= 0 && got.size() >= limit)) {
        break;
      }
    }
    if (paged)
    {
      for (int i = 0; i < got.size() && (limit < 0 || i < limit); i++) {
        found.add(got.get(i));
      }
    }
    else
    {
      page(got, found, stmt);
    }
  }

  /**
   * Adds the rows of all to found, cut by the statement's OFFSET and LIMIT.
   */
  private static void page(List<DataRow> all, List<DataRow> found, QueryStatement stmt)
  {
    int offset = stmt == null ? 0 : Math.max(0, stmt.getOffset());
    int limit = stmt == null || stmt.getLimit() < 0 ? Integer.MAX_VALUE : stmt.getLimit();
    for (int i = offset; i < all.size() && i - offset < limit; i++) {
      found.add(all.get(i));
    }
  }

  /**
   * True when every path of the table's apiPath has a {placeholder} naming the column.
   */
  private boolean isRequiredInPath(String column)
  {
    String apiPath = this.table.getProperty("other:apiPath");
    if (TextUtil.isEmpty(apiPath)) {
      return false;
    }
    for (String path : apiPath.split(";"))
    {
      boolean named = false;
      Matcher m = PLACEHOLDER.matcher(path);
      while (m.find()) {
        named |= m.group(1).equalsIgnoreCase(column);
      }
      if (!named) {
        return false;
      }
    }
    return true;
  }

  private static QueryParameter find(List<QueryParameter> conds, String column, FilterOperator operator)
  {
    for (QueryParameter cond : conds)
    {
      if (cond.getOperator() == operator && column.equalsIgnoreCase(cond.getName()) && (operator != FilterOperator.EQUAL || cond.getValue() != null)) {
        return cond;
      }
    }
    return null;
  }
}
