/*
 * Tests that SqlParser reads the SQL forms the driver accepts, and checks which WHERE, ORDER BY,
 * LIMIT and OFFSET parts SqlClauseBuilder turns into API statements for one table. The render
 * helper parses a statement and binds it against schemas from TableInfo.load. It plans the join
 * when there are two tables and returns the strings buildWhere produces. Tests compare those
 * strings and read bound values back from the params map.
 */
package IxnoRen;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * The SQL parser, and what SqlClauseBuilder.buildWhere pushes to a table's API.
 */
class SqlClauseBuilderTest
{
  /**
   * Binding needs only table lookups; openCursor throws because these tests plan requests and
   * never fetch rows.
   */
  private static final DataConnection SCHEMAS = new DataConnection()
  {
    public TableInfo findTable(String name) throws DriverException
    {
      return TableInfo.load(name);
    }

    public RowCursor openCursor(QueryStatement statement, TableInfo table, Hashtable parameters, RowSource source)
    {
      throw new UnsupportedOperationException();
    }
  };

  private final HashMap<String, Object> params = new HashMap<String, Object>();

  /**
   * The statements buildWhere renders for one table of the SELECT, as the engine calls it.
   */
  private List<String> render(String sql, int table) throws Exception
  {
    QueryStatement s = SqlParser.parse(sql, null, null);
    JdbcContext context = new JdbcContext(SCHEMAS);
    context.bind(s);
    TableReference t = s.getTables().get(table);
    SqlClauseBuilder builder = new SqlClauseBuilder(s.getLimit(), s.getOffset(), new QuerySource(t, this.params));
    List<Expression> preds = new ArrayList<Expression>();
    if (s.getTables().size() > 1) {
      // Only the ON condition of the second table (index 1) is planned, so no third table's join
      // is ever passed.
      builder.planJoins(new ArrayList<Expression>(Collections.singletonList(s.getTables().get(1).getJoin().getCondition())), s.getTables(), context);
    }
    if (s.getWhere() != null) {
      preds.add(s.getWhere());
    }
    preds.addAll(s.getColumns());
    if (s.getOrderBy() != null) {
      preds.add(s.getOrderBy());
    }
    // Each returned string is the clause of one request. Several strings mean several requests,
    // and a single empty string means a request with nothing pushed.
    return Arrays.asList(builder.buildWhere(preds, Collections.singletonList(t), null).getStatements());
  }

  @Test
  void parsesTheSqlForms() throws Exception
  {
    // The first ? (in o.Id != ?) binds 4L and the second (LIMIT ?) binds 10. Bracketed and
    // double-quoted names lose their quotes. AS [Order Id] becomes the label, and a bare s after a
    // column becomes its alias.
    QueryStatement s = SqlParser.parse("SELECT o.Id AS [Order Id], \"Status\" s, n.* FROM [Orders] o LEFT OUTER JOIN OrderNotes n ON n.OrderId = o.Id"
            + " WHERE Note LIKE 'it''s%' AND n.Id IS NOT NULL AND 3 < o.Id AND o.Id != ? AND o.Paid = TRUE ORDER BY o.Id DESC, s LIMIT ? OFFSET 2;",
            new Object[] { 4L, 10 }, null);
    assertEquals(QueryType.SELECT, s.getType());
    assertEquals("Orders", s.getTable());
    assertEquals("Order Id", s.getColumns().get(0).getLabel());
    assertEquals("s", s.getColumns().get(1).getAlias());
    assertTrue(s.getColumns().get(2).isStar());
    assertEquals("n", s.getTables().get(1).getName());
    assertEquals(JoinType.LEFT, s.getTables().get(1).getJoin().getType());
    assertTrue(s.getTables().get(1).getJoin().getCondition() instanceof JoinCondition);
    assertEquals(10, s.getLimit());
    assertEquals(2, s.getOffset());
    assertEquals(SortDirection.Desc, s.getSorts().get(0).getDirection());
    assertEquals(SortDirection.Asc, s.getSorts().get(1).getDirection());
    StringBuilder conditions = new StringBuilder();
    for (QueryParameter p : s.getConditions()) {
      conditions.append(p.getName()).append(' ').append(p.getOperator()).append(' ').append(p.getValue()).append(';');
    }
    // Conditions drop the table prefix, and IS NOT NULL carries a null value. The doubled quote in
    // 'it''s%' becomes one quote. 3 < o.Id is turned round so the column comes first, giving Id
    // BIGGER 3.
    assertEquals("Note LIKE it's%;Id IS_NOT_NULL null;Id BIGGER 3;Id NOT_EQUAL 4;Paid EQUAL true;", conditions.toString());
    // A literal and a bound ? mix in one IN list ("a", then "b"), and -1.5 is kept as a single
    // negative value.
    Operand not = SqlParser.parse("SELECT COUNT(*) FROM Orders WHERE NOT (Status IN ('a', ?) OR Total >= -1.5)", new Object[] { "b" }, null).getWhere();
    BinaryExpression or = (BinaryExpression)not.getChildren().get(0);
    assertEquals(Arrays.asList("a", "b"), ((Comparison)or.getLeft()).getValues());
    assertEquals(Arrays.asList(-1.5), ((Comparison)or.getRight()).getValues());

    QueryStatement insert = SqlParser.parse("INSERT INTO Orders (Status, [Customer Id]) VALUES ('x', ?)", new Object[] { 7 }, null);
    assertEquals(QueryType.INSERT, insert.getType());
    assertEquals("{Status=x, Customer Id=7}", insert.getValues().toString());
    QueryStatement update = SqlParser.parse("UPDATE Orders SET Status = 'y', Total = 2.5 WHERE Id = 1", null, null);
    assertEquals("{Status=y, Total=2.5}", update.getValues().toString());
    assertEquals("1", update.getConditions().get(0).getValue());
    assertEquals(QueryType.DELETE, SqlParser.parse("DELETE FROM Orders WHERE Id = 1", null, null).getType());
    // EXEC arguments become values with a leading @ dropped, and NULL becomes null.
    QueryStatement exec = SqlParser.parse("EXEC RunSystemStatusTool @Id = 'clear', Other = NULL", null, null);
    assertEquals("RunSystemStatusTool", exec.getTable());
    assertEquals("{Id=clear, Other=null}", exec.getValues().toString());

    // An empty parameter array for one ?, and a WHERE with nothing after it, both fail with
    // DriverException.
    assertThrows(DriverException.class, () -> SqlParser.parse("SELECT * FROM Orders WHERE Id = ?", new Object[0], null));
    assertThrows(DriverException.class, () -> SqlParser.parse("SELECT * FROM Orders WHERE", null, null));
  }

  @Test
  void pushesWhatTheApiTakes() throws Exception
  {
    assertEquals(Arrays.asList("WHERE [Status] = @p1 AND [Id] IN (@p2, @p3) ORDER BY [Id] DESC LIMIT 5 OFFSET 10"),
            render("SELECT * FROM Orders WHERE Status = 'x' AND Id IN (1, 2) ORDER BY Id DESC LIMIT 5 OFFSET 10", 0));
    assertEquals("x", this.params.get("@p1"));
    assertEquals(Arrays.asList("WHERE [Price] >= @p4 AND [Price] < @p5 LIMIT 3"), render("SELECT * FROM Products WHERE Price >= 5 AND Price < 10 LIMIT 3", 0));
    // one request per value where the API takes the key one at a time (bulk)
    assertEquals(Arrays.asList("WHERE [Id] = @p6", "WHERE [Id] = @p7"), render("SELECT * FROM Attributes WHERE Id IN (1, 2)", 0));
    // a condition on the other table that the ON equality makes true of this one
    assertEquals(Arrays.asList("WHERE [OrderId] = @p8"), render("SELECT * FROM Orders o JOIN OrderNotes n ON n.OrderId = o.Id WHERE o.Id = 5 AND o.Total > 1", 1));
  }

  @Test
  void keepsLocalWhatTheApiCannotTake() throws Exception
  {
    // the part the API takes goes; LIMIT stays local
    assertEquals(Arrays.asList("WHERE [Status] = @p1"), render("SELECT * FROM Orders WHERE Status = 'x' AND Total > 5 ORDER BY Total LIMIT 5", 0));
    // a second filter on one column would replace the first in the request: LIMIT stays local
    assertEquals(Arrays.asList("WHERE [Status] = @p2 AND [Status] = @p3"), render("SELECT * FROM Orders WHERE Status = 'x' AND Status = 'y' LIMIT 5", 0));
  }

  @Test
  void pushesNotAndOrOnlyWhenEachPartCan() throws Exception
  {
    // An OR whose two parts can both be pushed becomes one request per part. When one part cannot
    // be pushed (Total > 2), nothing of the OR is pushed and one unfiltered request is made.
    assertEquals(Arrays.asList("WHERE [Status] = @p1", "WHERE [ParentId] = @p2"), render("SELECT * FROM Orders WHERE Status = 'a' OR ParentId = 2 LIMIT 5", 0));
    assertEquals(Arrays.asList(""), render("SELECT * FROM Orders WHERE Status = 'a' OR Total > 2 LIMIT 5", 0));
    // NOT is pushed by inverting the comparison, so > 10 becomes <= 10. NOT over an equality has
    // no pushed form here, so the statement stays empty.
    assertEquals(Arrays.asList("WHERE [Price] <= @p3"), render("SELECT * FROM Products WHERE NOT Price > 10", 0));
    assertEquals(Arrays.asList(""), render("SELECT * FROM Orders WHERE NOT Status = 'a'", 0));
  }

  @Test
  void keepsLimitLocalForCount() throws Exception
  {
    assertEquals(Arrays.asList("WHERE [Status] = @p1"), render("SELECT COUNT(*) FROM Orders WHERE Status = 'a' LIMIT 5", 0));
  }
}
