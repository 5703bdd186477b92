package IxnoRen;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The context of one SELECT on a connection. Each table is read through the statements that
 * SqlClauseBuilder renders for its source (what its API takes of the WHERE, and for one table
 * whose whole WHERE goes, ORDER BY and LIMIT/OFFSET), each run by a TableQueryCommand; several
 * statements (OR, bulk IN) give their rows once. Joins are nested loops in the order written, a
 * joined table read per value its join plans carry from the outer rows. The whole statement is
 * then applied to the rows: WHERE, ORDER BY, OFFSET/LIMIT, the select list and COUNT(*).
 */
class JdbcContext
{
  private final DataConnection connection;
  private final HashMap<String, Object> parameters = new HashMap<String, Object>();
  private final List<Expression> joinConditions = new ArrayList<Expression>();
  private QueryStatement statement;
  private boolean offsetPushed;

  JdbcContext(DataConnection connection)
  {
    this.connection = connection;
  }

  StatementResult select(QueryStatement stmt)
          throws Exception
  {
    this.statement = stmt;
    List<TableReference> tables = stmt.getTables();
    bind(stmt);

    // what is true of every joined row: the WHERE, the ON of inner joins, and the ON of a left
    // join where it names only the joined table
    Operand pushed = stmt.getWhere();
    for (TableReference t : tables)
    {
      if (!t.isJoined()) {
        continue;
      }
      for (Operand part : conjuncts(t.getJoin().getCondition()))
      {
        if (part instanceof JoinCondition) {
          this.joinConditions.add(part);
        }
        if (t.getJoin().getType() == JoinType.INNER || usesOnly(part, t.getIndex(), t.getIndex())) {
          pushed = pushed == null ? part : new BinaryExpression(pushed, LogicalOperator.And, part);
        }
      }
    }

    List<DataRow[]> rows = new ArrayList<DataRow[]>();
    for (DataRow row : read(tables.get(0), pushed, tables.size() == 1))
    {
      DataRow[] joined = new DataRow[tables.size()];
      joined[0] = row;
      rows.add(joined);
    }
    for (int i = 1; i < tables.size(); i++) {
      rows = join(rows, tables.get(i), pushed);
    }

    List<DataRow[]> kept = new ArrayList<DataRow[]>();
    for (DataRow[] row : rows) {
      if (stmt.getWhere() == null || Boolean.TRUE.equals(eval(stmt.getWhere(), row))) {
        kept.add(row);
      }
    }
    if (stmt.getOrderBy() != null) {
      sort(kept, stmt.getOrderBy());
    }

    List<ColumnExpression> items = selectList(stmt);
    ResultColumn[] columns = new ResultColumn[items.size()];
    boolean count = false;
    for (int i = 0; i < columns.length; i++)
    {
      ColumnExpression c = items.get(i);
      count |= c.isAggregate();
      columns[i] = c.isAggregate() ? new ResultColumn(c.getLabel(), c.getLabel(), Types.INTEGER, "")
              : new ResultColumn(c.getName(), c.getLabel(), c.getInfo().getDataType(), c.getTable().getInfo().getName());
    }
    List<Object[]> values = new ArrayList<Object[]>();
    if (count)
    {
      Object[] one = new Object[columns.length];
      Arrays.fill(one, Integer.valueOf(kept.size()));
      values.add(one);
    }
    else
    {
      for (DataRow[] row : kept)
      {
        Object[] v = new Object[columns.length];
        for (int i = 0; i < v.length; i++) {
          v[i] = eval(items.get(i), row);
        }
        values.add(v);
      }
    }
    int from = this.offsetPushed || stmt.getOffset() < 0 ? 0 : Math.min(stmt.getOffset(), values.size());
    int to = stmt.getLimit() < 0 ? values.size() : Math.min(values.size(), from + stmt.getLimit());
    return new StatementResult(columns, new ArrayList<Object[]>(values.subList(from, to)), false);
  }

  /**
   * Finds each table's schema and binds every column of the statement to its table; ORDER BY may
   * name a select-list alias.
   */
  void bind(QueryStatement stmt)
          throws DriverException
  {
    List<TableReference> tables = stmt.getTables();
    for (int i = 0; i < tables.size(); i++)
    {
      TableInfo info = this.connection.findTable(tables.get(i).getTableName());
      if (info == null) {
        throw new DriverException("500", "Unknown table: " + tables.get(i).getTableName());
      }
      tables.get(i).bind(info, i);
    }
    boolean count = false;
    boolean plain = false;
    for (ColumnExpression c : stmt.getColumns())
    {
      count |= c.isAggregate();
      plain |= !c.isAggregate();
      if (c.isStar() && c.getQualifier() != null && scope(c.getQualifier(), tables).isEmpty()) {
        throw new DriverException("500", "Unknown table: " + c.getQualifier());
      }
      if (!c.isStar() && !c.isAggregate()) {
        bindColumn(c, tables);
      }
    }
    if (count && plain) {
      throw new DriverException("500", "COUNT(*) cannot be selected together with columns.");
    }
    bindAll(stmt.getWhere(), tables);
    for (TableReference t : tables) {
      if (t.isJoined()) {
        bindAll(t.getJoin().getCondition(), tables);
      }
    }
    if (stmt.getOrderBy() != null)
    {
      List<Operand> columns = new ArrayList<Operand>();
      for (Operand o : stmt.getOrderBy().getChildren())
      {
        ColumnExpression c = (ColumnExpression)o;
        ColumnExpression item = null;
        for (ColumnExpression s : stmt.getColumns()) {
          if (c.getQualifier() == null && s.getAlias() != null && NameUtil.sameName(s.getAlias(), c.getName())) {
            item = s;
          }
        }
        if (item == null) {
          bindColumn(c, tables);
        }
        columns.add(item == null ? c : item);
      }
      stmt.setOrderBy(new OrderByExpression(stmt.getOrderBy().getOrderBy(), columns));
    }
  }

  private void bindAll(Expression e, List<TableReference> tables)
          throws DriverException
  {
    if (e instanceof ColumnExpression) {
      bindColumn((ColumnExpression)e, tables);
    }
    else if (e != null && e.getChildren() != null) {
      for (Operand child : e.getChildren()) {
        bindAll(child, tables);
      }
    }
  }

  private static List<TableReference> scope(String qualifier, List<TableReference> tables)
  {
    List<TableReference> l = new ArrayList<TableReference>();
    for (TableReference t : tables) {
      if (qualifier == null || NameUtil.sameName(qualifier, t.getName()) || NameUtil.sameName(qualifier, t.getTableName())) {
        l.add(t);
      }
    }
    return l;
  }

  private static void bindColumn(ColumnExpression c, List<TableReference> tables)
          throws DriverException
  {
    List<TableReference> scope = scope(c.getQualifier(), tables);
    if (scope.isEmpty()) {
      throw new DriverException("500", "Unknown table: " + c.getQualifier());
    }
    String name = c.getName();
    for (TableReference t : scope)
    {
      ColumnInfo info = t.getInfo().getColumn(name);
      if (info == null) {
        continue;
      }
      if (c.getInfo() != null && c.getTable() != t) {
        throw new DriverException("500", "Ambiguous column name: " + name);
      }
      c.bind(t, info);
    }
    if (c.getInfo() == null) {
      throw new DriverException("500", "Unknown column: " + (c.getQualifier() == null ? "" : c.getQualifier() + ".") + name);
    }
  }

  private List<ColumnExpression> selectList(QueryStatement stmt)
  {
    List<ColumnExpression> items = new ArrayList<ColumnExpression>();
    for (ColumnExpression c : stmt.getColumns())
    {
      if (!c.isStar())
      {
        items.add(c);
        continue;
      }
      for (TableReference t : scope(c.getQualifier(), stmt.getTables()))
      {
        for (ColumnInfo info : t.getInfo().getColumns())
        {
          if (!info.isInput() && !info.isOutput())
          {
            ColumnExpression column = new ColumnExpression(t.getName(), info.getName(), null);
            column.bind(t, info);
            items.add(column);
          }
        }
      }
    }
    return items;
  }

  private static List<Operand> conjuncts(Operand e)
  {
    List<Operand> l = new ArrayList<Operand>();
    if (e instanceof BinaryExpression && ((BinaryExpression)e).getOperator() == LogicalOperator.And)
    {
      l.addAll(conjuncts(((BinaryExpression)e).getLeft()));
      l.addAll(conjuncts(((BinaryExpression)e).getRight()));
    }
    else {
      l.add(e);
    }
    return l;
  }

  /**
   * Whether every column of e is of a table whose index is from first to last.
   */
  private static boolean usesOnly(Expression e, int first, int last)
  {
    if (e instanceof ColumnExpression) {
      int index = ((ColumnExpression)e).getTable().getIndex();
      return index >= first && index <= last;
    }
    if (e.getChildren() != null) {
      for (Operand child : e.getChildren()) {
        if (!usesOnly(child, first, last)) {
          return false;
        }
      }
    }
    return true;
  }

  private SqlClauseBuilder builder(int limit, int offset, QuerySource source)
          throws Exception
  {
    SqlClauseBuilder builder = new SqlClauseBuilder(limit, offset, source);
    if (!this.joinConditions.isEmpty()) {
      builder.planJoins(new ArrayList<Expression>(this.joinConditions), this.statement.getTables(), this);
    }
    return builder;
  }

  /**
   * The rows of a table for the filter. For the one table of a statement, COUNT(*) and ORDER BY
   * go to SqlClauseBuilder with LIMIT/OFFSET; ORDER BY only when the whole filter goes to the API.
   */
  private List<DataRow> read(TableReference t, Operand filter, boolean single)
          throws Exception
  {
    QuerySource source = new QuerySource(t, this.parameters);
    List<Expression> preds = new ArrayList<Expression>();
    if (filter != null) {
      preds.add(filter);
    }
    if (!single) {
      return run(t, builder(-1, -1, source).buildWhere(preds, Collections.singletonList(t), null));
    }
    boolean count = false;
    for (ColumnExpression c : this.statement.getColumns())
    {
      if (c.isAggregate())
      {
        preds.add(c);
        count = true;
      }
    }
    OrderByExpression orderBy = pushableOrderBy(this.statement.getOrderBy());
    if (orderBy != null && !count)
    {
      SqlClauseBuilder probe = new SqlClauseBuilder(0, -1, source);
      String[] whole = probe.buildWhere(new ArrayList<Expression>(preds), Collections.singletonList(t), null).getStatements();
      if (whole.length == 1 && whole[0].endsWith(" LIMIT 0")) {
        preds.add(orderBy);
      }
    }
    return run(t, builder(this.statement.getLimit(), this.statement.getOffset(), source).buildWhere(preds, Collections.singletonList(t), null));
  }

  /**
   * ORDER BY as the API could take it: plain columns, by their schema names; null otherwise.
   */
  private static OrderByExpression pushableOrderBy(OrderByExpression orderBy)
  {
    if (orderBy == null) {
      return null;
    }
    OrderByList list = new OrderByList();
    for (int i = 0; i < orderBy.getChildren().size(); i++)
    {
      ColumnExpression c = (ColumnExpression)orderBy.getChildren().get(i);
      if (c.getTable() == null || c.hasFunction()) {
        return null;
      }
      list.add(new SortField(c.getName(), orderBy.getOrderBy().get(i).getDirection()));
    }
    return new OrderByExpression(list, orderBy.getChildren());
  }

  /**
   * Runs each rendered statement on the table; the rows of several are kept once.
   */
  private List<DataRow> run(TableReference t, SqlClauseBuilder.ClauseResult result)
          throws Exception
  {
    String[] statements = result.getStatements();
    List<DataRow> rows = new ArrayList<DataRow>();
    Set<List<Object>> seen = new HashSet<List<Object>>();
    for (String clause : statements)
    {
      String sql = "SELECT * FROM " + SqlFormatter.getInstance().quote(t.getTableName()) + " " + clause.trim();
      QueryStatement q = SqlParser.parse(sql.trim(), null, this.parameters);
      this.offsetPushed = q.getOffset() > 0;
      TableQueryCommand command = new TableQueryCommand(this.connection, q, t.getTableName(), null, null);
      command.execute();
      for (DataRow row : command.fetchRows())
      {
        List<Object> key = new ArrayList<Object>();
        for (String name : row.getNames()) {
          key.add(row.get(name));
        }
        if (statements.length == 1 || seen.add(key)) {
          rows.add(row);
        }
      }
    }
    return rows;
  }

  /**
   * Joins each outer row with the rows of t that its ON condition matches; a LEFT join keeps an
   * outer row without a match. t is read once per set of values its plans carry from the outer
   * rows (none when a carried value is null), or once when it has no plan. With carried values,
   * conditions on the outer tables alone are left to the joined rows: the carried values already
   * narrow t, and a condition such as o.Id IN (1, 2) would ask for t once per value again.
   */
  private List<DataRow[]> join(List<DataRow[]> outer, TableReference t, Operand filter)
          throws Exception
  {
    SqlClauseBuilder builder = builder(-1, -1, new QuerySource(t, this.parameters));
    List<JoinPlan> plans = new ArrayList<JoinPlan>();
    JoinPlan plan;
    for (int i = 0; (plan = builder.planFor(t, i, this)) != null; i++) {
      if (plan.isSupported()) {
        plans.add(plan);
      }
    }
    HashMap<List<Object>, List<DataRow>> read = new HashMap<List<Object>, List<DataRow>>();
    List<DataRow[]> result = new ArrayList<DataRow[]>();
    Operand own = null;
    for (Operand part : conjuncts(filter)) {
      if (part != null && (plans.isEmpty() || !usesOnly(part, 0, t.getIndex() - 1))) {
        own = own == null ? part : new BinaryExpression(own, LogicalOperator.And, part);
      }
    }
    for (DataRow[] row : outer)
    {
      Operand criteria = own;
      List<Object> key = new ArrayList<Object>();
      for (JoinPlan p : plans)
      {
        for (ComparisonChain chain : p.getChains())
        {
          for (ColumnComparison c : chain.getComparisons())
          {
            Object value = eval(c.getColumn().getColumn(), row);
            key.add(value);
            Comparison carried = new Comparison(chain.getColumn().getColumn(), c.getOperator(), Collections.<Operand>singletonList(new LiteralExpression(value)));
            criteria = criteria == null ? carried : new BinaryExpression(criteria, LogicalOperator.And, carried);
          }
        }
      }
      List<DataRow> inner = read.get(key);
      if (inner == null)
      {
        List<Expression> preds = new ArrayList<Expression>();
        if (criteria != null) {
          preds.add(criteria);
        }
        inner = key.contains(null) ? new ArrayList<DataRow>() : run(t, builder.buildWhere(preds, Collections.singletonList(t), null));
        read.put(key, inner);
      }
      boolean matched = false;
      for (DataRow r : inner)
      {
        DataRow[] joined = row.clone();
        joined[t.getIndex()] = r;
        if (Boolean.TRUE.equals(eval(t.getJoin().getCondition(), joined)))
        {
          result.add(joined);
          matched = true;
        }
      }
      if (!matched && t.getJoin().getType() == JoinType.LEFT) {
        result.add(row.clone());
      }
    }
    return result;
  }

  private static void sort(List<DataRow[]> rows, OrderByExpression orderBy)
  {
    List<Operand> columns = orderBy.getChildren();
    Collections.sort(rows, (x, y) -> {
      for (int i = 0; i < columns.size(); i++)
      {
        Object a = eval(columns.get(i), x);
        Object b = eval(columns.get(i), y);
        int r = a == null ? (b == null ? 0 : -1) : b == null ? 1 : compareValues(a, b);
        if (r != 0) {
          return orderBy.getOrderBy().get(i).getDirection() == SortDirection.Desc ? -r : r;
        }
      }
      return 0;
    });
  }

  /**
   * The value of an operand in a joined row, or the truth of a condition: TRUE, FALSE or null
   * (unknown, as when NULL is compared).
   */
  static Object eval(Expression e, DataRow[] row)
  {
    if (e instanceof LiteralExpression) {
      return ((LiteralExpression)e).getValue();
    }
    if (e instanceof ColumnExpression)
    {
      ColumnExpression c = (ColumnExpression)e;
      DataRow r = c.getTable() == null ? null : row[c.getTable().getIndex()];
      return r == null ? null : r.get(c.getName());
    }
    if (e instanceof BinaryExpression)
    {
      BinaryExpression b = (BinaryExpression)e;
      Object left = eval(b.getLeft(), row);
      Object right = eval(b.getRight(), row);
      Boolean decisive = b.getOperator() == LogicalOperator.And ? Boolean.FALSE : Boolean.TRUE;
      if (decisive.equals(left) || decisive.equals(right)) {
        return decisive;
      }
      return left == null || right == null ? null : !decisive;
    }
    if (e instanceof NotExpression)
    {
      Object v = eval(e.getChildren().get(0), row);
      return v == null ? null : !(Boolean)v;
    }
    return e instanceof Comparison ? compare((Comparison)e, row) : null;
  }

  /**
   * An input column is sent to the API and holds no value in the rows: its comparison is true.
   */
  private static Boolean compare(Comparison c, DataRow[] row)
  {
    List<Operand> operands = c.getChildren();
    Operand first = operands.get(0);
    if (first instanceof ColumnExpression && ((ColumnExpression)first).getInfo() != null && ((ColumnExpression)first).getInfo().isInput()) {
      return Boolean.TRUE;
    }
    Object left = eval(first, row);
    switch (c.getOperator())
    {
      case IS_NULL:
        return left == null;
      case IS_NOT_NULL:
        return left != null;
      case IN:
        Boolean found = left == null ? null : Boolean.FALSE;
        for (Operand o : operands.subList(1, operands.size()))
        {
          Object v = eval(o, row);
          if (v == null || left == null) {
            found = null;
          }
          else if (compareValues(left, v) == 0) {
            return Boolean.TRUE;
          }
        }
        return found;
      default:
        break;
    }
    Object right = eval(operands.get(1), row);
    if (left == null || right == null) {
      return null;
    }
    if (c.getOperator() == Operator.LIKE) {
      return like(QueryStatement.toText(left), QueryStatement.toText(right));
    }
    int r = compareValues(left, right);
    switch (c.getOperator())
    {
      case EQUAL:
        return r == 0;
      case NOT_EQUAL:
        return r != 0;
      case SMALLER:
        return r < 0;
      case SMALLER_EQUAL:
        return r <= 0;
      case BIGGER:
        return r > 0;
      default:
        return r >= 0;
    }
  }

  /**
   * LIKE with % (any text) and _ (one character), ignoring case.
   */
  private static boolean like(String text, String pattern)
  {
    StringBuilder regex = new StringBuilder();
    for (char ch : pattern.toCharArray()) {
      regex.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
    }
    return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(text).matches();
  }

  /**
   * Compares two non-null values: as booleans, dates or numbers when either is one (text read as
   * such), else as text ignoring case.
   */
  static int compareValues(Object a, Object b)
  {
    if (a instanceof Boolean || b instanceof Boolean) {
      return Boolean.compare(toBoolean(a), toBoolean(b));
    }
    if (a instanceof java.util.Date || b instanceof java.util.Date)
    {
      Long x = millis(a);
      Long y = millis(b);
      if (x != null && y != null) {
        return x.compareTo(y);
      }
    }
    else if (a instanceof Number || b instanceof Number)
    {
      try {
        return new BigDecimal(a.toString().trim()).compareTo(new BigDecimal(b.toString().trim()));
      }
      catch (NumberFormatException e) {
        // compared as text below
      }
    }
    return QueryStatement.toText(a).compareToIgnoreCase(QueryStatement.toText(b));
  }

  private static boolean toBoolean(Object v)
  {
    if (v instanceof Boolean) {
      return (Boolean)v;
    }
    return v instanceof Number ? ((Number)v).doubleValue() != 0 : TextUtil.toBoolean(v.toString(), false);
  }

  private static Long millis(Object v)
  {
    if (v instanceof java.util.Date) {
      return ((java.util.Date)v).getTime();
    }
    String s = v.toString().trim().replace(' ', 'T');
    if (s.endsWith("Z")) {
      s = s.substring(0, s.length() - 1);
    }
    try {
      return Timestamp.valueOf(LocalDateTime.parse(s.length() == 10 ? s + "T00:00:00" : s)).getTime();
    }
    catch (RuntimeException e) {
      return null;
    }
  }
}
