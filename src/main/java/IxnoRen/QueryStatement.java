package IxnoRen;

import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One parsed SQL statement: its type, tables, select list, WHERE, ORDER BY, LIMIT/OFFSET and the
 * values of a write or an EXEC.
 */
public class QueryStatement
{
  private QueryType type;
  private String table;
  private List<TableReference> tables = new ArrayList<TableReference>();
  private List<ColumnExpression> columns = new ArrayList<ColumnExpression>();
  private Operand where;
  private OrderByExpression orderBy;
  private int limit = -1;
  private int offset = -1;
  private LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();
  private String source;

  QueryStatement(QueryType type)
  {
    this.type = type;
  }

  public QueryType getType()
  {
    return this.type;
  }

  /**
   * LIMIT 0 asks for the columns alone.
   */
  public boolean isSchemaOnly()
  {
    return this.limit == 0;
  }

  /**
   * The target table (the first of a SELECT) as written, without brackets.
   */
  public String getTable()
  {
    return this.table;
  }

  void setTable(String table)
  {
    this.table = table;
  }

  List<TableReference> getTables()
  {
    return this.tables;
  }

  /**
   * The select list; a star item is a column named "*".
   */
  List<ColumnExpression> getColumns()
  {
    return this.columns;
  }

  Operand getWhere()
  {
    return this.where;
  }

  void setWhere(Operand where)
  {
    this.where = where;
  }

  OrderByExpression getOrderBy()
  {
    return this.orderBy;
  }

  void setOrderBy(OrderByExpression orderBy)
  {
    this.orderBy = orderBy;
  }

  /**
   * The comparisons of the WHERE that are joined by AND, each with a column on one side and
   * values on the other: what the API is asked to filter on. Values are text (dates ISO).
   */
  public ArrayList<QueryParameter> getConditions()
  {
    ArrayList<QueryParameter> result = new ArrayList<QueryParameter>();
    addConditions(this.where, result);
    return result;
  }

  private static void addConditions(Expression e, ArrayList<QueryParameter> result)
  {
    if (e instanceof BinaryExpression && ((BinaryExpression)e).getOperator() == LogicalOperator.And)
    {
      addConditions(((BinaryExpression)e).getLeft(), result);
      addConditions(((BinaryExpression)e).getRight(), result);
    }
    else if (e instanceof Comparison && ((Comparison)e).getColumn() != null)
    {
      Comparison c = (Comparison)e;
      List<String> texts = new ArrayList<String>();
      for (Object value : c.getValues()) {
        texts.add(toText(value));
      }
      QueryParameter p = new QueryParameter(c.getColumn().getName(), texts.isEmpty() ? null : texts.get(0), FilterOperator.valueOf(c.getOperator().name()), null);
      if (c.getOperator() == Operator.IN) {
        p.setValues(texts);
      }
      result.add(p);
    }
  }

  /**
   * A value as the API takes it: dates and times in ISO form, numbers in plain form.
   */
  static String toText(Object value)
  {
    if (value instanceof java.sql.Timestamp) {
      return ((java.sql.Timestamp)value).toLocalDateTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
    }
    if (value instanceof Double || value instanceof Float || value instanceof BigDecimal) {
      return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
    }
    return value == null ? null : value.toString();
  }

  public List<SortField> getSorts()
  {
    return this.orderBy == null ? new ArrayList<SortField>() : this.orderBy.getOrderBy();
  }

  public int getLimit()
  {
    return this.limit;
  }

  void setLimit(int limit)
  {
    this.limit = limit;
  }

  public int getOffset()
  {
    return this.offset;
  }

  void setOffset(int offset)
  {
    this.offset = offset;
  }

  /**
   * INSERT values, UPDATE SET values or EXEC inputs by column name.
   */
  public LinkedHashMap<String, Object> getValues()
  {
    return this.values;
  }

  /**
   * The table a batch write takes its rows from (INSERT ... SELECT, UPDATE ... FROM, DELETE ...
   * WHERE key IN (SELECT ...)); its values then name, for each column written, the source column.
   */
  public String getSource()
  {
    return this.source;
  }

  void setSource(String source)
  {
    this.source = source;
  }
}
