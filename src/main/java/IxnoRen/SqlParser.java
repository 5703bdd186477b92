/*
 * Turns one SQL string into a QueryStatement by recursive descent over a token list. The
 * constructor tokenizes the whole string, then parse runs statement, allows one trailing semicolon
 * and rejects any token left over. Every rule method shares the cursor pos and the positional
 * counter nextParam, so each one consumes tokens where the last stopped, and ? values are taken in
 * text order. While a JOIN's ON condition is read, join is set so that comparisons come out as
 * JoinCondition.
 */
package IxnoRen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The engine's SQL parser: SELECT (select list, FROM with INNER/LEFT JOINs, WHERE, ORDER BY,
 * LIMIT/OFFSET), INSERT, UPDATE, DELETE and EXEC. ? takes the next positional value, @name a
 * value of the named parameter table.
 */
final class SqlParser
{
  // words that end a name: never read as an alias
  private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList("SELECT", "FROM", "WHERE", "ORDER", "LIMIT", "OFFSET", "JOIN",
          "INNER", "LEFT", "RIGHT", "FULL", "OUTER", "CROSS", "ON", "AND", "OR", "NOT", "GROUP"));

  private final List<String> tokens = new ArrayList<String>();
  /**
   * Index of the next unread token; it only moves back when the DELETE lookahead rewinds.
   */
  private int pos;
  private final Object[] params;
  private int nextParam;
  private final Map<String, Object> named;
  private JoinClause join;

  private SqlParser(String sql, Object[] params, Map<String, Object> named)
          throws DriverException
  {
    // A null array counts as no values, so the first ? raises No value was given for parameter 1.
    this.params = params == null ? new Object[0] : params;
    this.named = named;
    tokenize(sql);
  }

  static QueryStatement parse(String sql, Object[] params, Map<String, Object> named)
          throws DriverException
  {
    SqlParser p = new SqlParser(sql, params, named);
    QueryStatement stmt = p.statement();
    // One optional semicolon; for SELECT * FROM t; DELETE FROM t, pos stops at DELETE and the next
    // check throws Syntax error near 'DELETE'.
    p.accept(";");
    if (p.pos < p.tokens.size()) {
      throw p.error();
    }
    return stmt;
  }

  /**
   * Tokens are kept as written: 'strings' and [names] or "names" with their quotes, ? and @name.
   */
  private void tokenize(String sql)
          throws DriverException
  {
    int i = 0;
    int n = sql.length();
    while (i < n)
    {
      char c = sql.charAt(i);
      int start = i;
      if (Character.isWhitespace(c)) {
        i++;
        continue;
      }
      if (c == '\'' || c == '"' || c == '[')
      {
        char close = c == '[' ? ']' : c;
        i++;
        // A doubled closing char is an escape: the i++ in the condition (i++ >= 0 is always true)
        // steps over the first of the pair and the loop body over the second, so 'it''s' stays one
        // token.
        while (i < n && (sql.charAt(i) != close || (i + 1 < n && sql.charAt(i + 1) == close && i++ >= 0))) {
          i++;
        }
        // The end was reached with no closing char; the message shows the text from the opening
        // quote on.
        if (i >= n) {
          throw new DriverException("500", "Unclosed quote in SQL: " + sql.substring(start));
        }
        i++;
      }
      else if (Character.isLetterOrDigit(c) || c == '_' || c == '@' || c == '#' || c == '$' || (c == '.' && i + 1 < n && Character.isDigit(sql.charAt(i + 1))))
      {
        // Words may begin with @, # or $ as well as letters, digits and _, or with a dot before a
        // digit, as in .5.
        i++;
        // A dot joins only a token that began with a digit: 1.5 is one token, while t.col is three
        // (t, ., col).
        while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || "_#$".indexOf(sql.charAt(i)) >= 0 || (Character.isDigit(c) && sql.charAt(i) == '.'))) {
          i++;
        }
      }
      else if ((c == '<' || c == '>' || c == '!') && i + 1 < n && (sql.charAt(i + 1) == '=' || (c == '<' && sql.charAt(i + 1) == '>'))) {
        // <=, >=, != and <> are read as one token; = and every other character are single tokens,
        // so == is two.
        i += 2;
      }
      else {
        i++;
      }
      this.tokens.add(sql.substring(start, i));
    }
  }

  private String peek()
  {
    return this.pos < this.tokens.size() ? this.tokens.get(this.pos) : "";
  }

  private boolean accept(String token)
  {
    // The match ignores case, and a quoted token keeps its quotes, so [FROM] never matches the
    // keyword FROM.
    if (peek().equalsIgnoreCase(token))
    {
      this.pos++;
      return true;
    }
    return false;
  }

  private void expect(String token)
          throws DriverException
  {
    if (!accept(token)) {
      throw error();
    }
  }

  private DriverException error()
  {
    return new DriverException("500", this.pos < this.tokens.size() ? "Syntax error in SQL near '" + peek() + "'." : "Unexpected end of SQL.");
  }

  private QueryStatement statement()
          throws DriverException
  {
    if (accept("SELECT")) {
      return select();
    }
    if (accept("INSERT"))
    {
      expect("INTO");
      QueryStatement stmt = new QueryStatement(QueryType.INSERT);
      stmt.setTable(name());
      List<String> columns = new ArrayList<String>();
      expect("(");
      do {
        columns.add(name());
      } while (accept(","));
      expect(")");
      // INSERT ... SELECT maps each target column to the select-list column in the same place:
      // INSERT INTO t (a, b) SELECT x, y FROM s maps a to x and b to y, with source s.
      if (accept("SELECT"))
      {
        for (int i = 0; i < columns.size(); i++)
        {
          if (i > 0) {
            expect(",");
          }
          stmt.getValues().put(columns.get(i), column().getName());
        }
        expect("FROM");
        stmt.setSource(table().getTableName());
        return stmt;
      }
      expect("VALUES");
      expect("(");
      // The VALUES list must match the column count: one value short fails at expect(","), one
      // extra at expect(")").
      for (int i = 0; i < columns.size(); i++)
      {
        if (i > 0) {
          expect(",");
        }
        stmt.getValues().put(columns.get(i), value());
      }
      expect(")");
      return stmt;
    }
    if (accept("UPDATE"))
    {
      QueryStatement stmt = new QueryStatement(QueryType.UPDATE);
      stmt.setTable(name());
      expect("SET");
      List<String> columns = new ArrayList<String>();
      List<Operand> values = new ArrayList<Operand>();
      do {
        columns.add(name());
        expect("=");
        values.add(operand());
      } while (accept(","));
      // UPDATE t SET col = s.col, ... FROM source s: the rows of source, matched on their key
      if (accept("FROM")) {
        stmt.setSource(table().getTableName());
      }
      for (int i = 0; i < columns.size(); i++)
      {
        // Without FROM each SET value must be a literal, and with FROM each must be a column:
        // UPDATE t SET a = 1 FROM s throws SET takes columns of the FROM table.
        if (values.get(i).isLiteral() == (stmt.getSource() != null)) {
          throw new DriverException("500", "SET takes " + (stmt.getSource() == null ? "values" : "columns of the FROM table") + ", as in SET " + columns.get(i) + " = ...");
        }
        stmt.getValues().put(columns.get(i), values.get(i).isLiteral() ? ((LiteralExpression)values.get(i)).getValue() : ((ColumnExpression)values.get(i)).getName());
      }
      // WHERE is read only without FROM, so a WHERE after FROM source is left over and parse
      // rejects it.
      if (stmt.getSource() == null) {
        where(stmt);
      }
      return stmt;
    }
    if (accept("DELETE"))
    {
      expect("FROM");
      QueryStatement stmt = new QueryStatement(QueryType.DELETE);
      stmt.setTable(name());
      // DELETE FROM t WHERE key IN (SELECT col FROM source)
      int start = this.pos;
      // Looks four tokens ahead for WHERE key IN ( SELECT before committing; any other shape
      // rewinds so that where reads the clause as a plain condition.
      if (accept("WHERE") && isName(peek()) && this.pos + 3 < this.tokens.size() && this.tokens.get(this.pos + 1).equalsIgnoreCase("IN")
              && this.tokens.get(this.pos + 2).equals("(") && this.tokens.get(this.pos + 3).equalsIgnoreCase("SELECT"))
      {
        String key = name();
        this.pos += 3;
        stmt.getValues().put(key, column().getName());
        expect("FROM");
        stmt.setSource(table().getTableName());
        expect(")");
        return stmt;
      }
      // Needed because accept("WHERE") may already have consumed WHERE when the lookahead failed.
      this.pos = start;
      where(stmt);
      return stmt;
    }
    if (accept("EXEC") || accept("EXECUTE"))
    {
      QueryStatement stmt = new QueryStatement(QueryType.EXEC);
      stmt.setTable(name());
      if (this.pos < this.tokens.size() && !peek().equals(";")) {
        do {
          assignment(stmt);
        } while (accept(","));
      }
      return stmt;
    }
    throw error();
  }

  /**
   * name = value into the statement's values; an EXEC input may be written @name.
   */
  private void assignment(QueryStatement stmt)
          throws DriverException
  {
    // A token @id gives the name id, as in EXEC p @id = 5; other names go through name(), which
    // rejects @.
    String name = peek().startsWith("@") && !peek().startsWith("@@") ? this.tokens.get(this.pos++).substring(1) : name();
    expect("=");
    stmt.getValues().put(name, value());
  }

  private Object value()
          throws DriverException
  {
    Operand o = operand();
    if (!o.isLiteral()) {
      throw new DriverException("500", "A value is expected in SQL near '" + this.tokens.get(this.pos - 1) + "'.");
    }
    return ((LiteralExpression)o).getValue();
  }

  private QueryStatement select()
          throws DriverException
  {
    QueryStatement stmt = new QueryStatement(QueryType.SELECT);
    do {
      stmt.getColumns().add(selectItem());
    } while (accept(","));
    expect("FROM");
    TableReference first = table();
    stmt.setTable(first.getTableName());
    stmt.getTables().add(first);
    while (true)
    {
      // LEFT [OUTER] JOIN gives LEFT, and INNER JOIN or a bare JOIN gives INNER; LEFT or INNER not
      // followed by JOIN is an error.
      JoinType type = accept("LEFT") ? JoinType.LEFT : JoinType.INNER;
      boolean typeWritten = type == JoinType.LEFT || accept("INNER");
      if (type == JoinType.LEFT) {
        accept("OUTER");
      }
      if (!accept("JOIN"))
      {
        if (typeWritten) {
          throw error();
        }
        // Anything else ends the joins; RIGHT JOIN stops here and is then rejected as left-over
        // tokens.
        break;
      }
      TableReference t = table();
      JoinClause clause = new JoinClause(type, t);
      t.setJoin(clause);
      expect("ON");
      // Set only around the ON condition so that compare builds JoinCondition there, then cleared
      // so WHERE gets plain comparisons.
      this.join = clause;
      clause.setCondition(or());
      this.join = null;
      stmt.getTables().add(t);
    }
    where(stmt);
    if (accept("ORDER"))
    {
      expect("BY");
      OrderByList list = new OrderByList();
      List<Operand> columns = new ArrayList<Operand>();
      do
      {
        ColumnExpression column = column();
        SortDirection direction = accept("DESC") ? SortDirection.Desc : SortDirection.Asc;
        if (direction == SortDirection.Asc) {
          accept("ASC");
        }
        list.add(new SortField(column.getName(), direction));
        columns.add(column);
      } while (accept(","));
      stmt.setOrderBy(new OrderByExpression(list, columns));
    }
    // OFFSET is read only after LIMIT, so OFFSET 5 on its own is left over and rejected.
    if (accept("LIMIT"))
    {
      stmt.setLimit(count());
      if (accept("OFFSET")) {
        stmt.setOffset(count());
      }
    }
    return stmt;
  }

  private int count()
          throws DriverException
  {
    Object v = value();
    // A string of digits, as from a ? bound to "10", is taken as its number.
    if (v instanceof String && ((String)v).trim().matches("[0-9]+")) {
      v = Integer.valueOf(((String)v).trim());
    }
    // Rejects non-numbers, fractions, negatives and longs past int range: 3000000000 has intValue
    // -1294967296, which differs from its double value.
    if (!(v instanceof Number) || ((Number)v).doubleValue() != ((Number)v).intValue() || ((Number)v).intValue() < 0) {
      throw new DriverException("500", "LIMIT and OFFSET take a whole number, not " + v + ".");
    }
    return ((Number)v).intValue();
  }

  private void where(QueryStatement stmt)
          throws DriverException
  {
    if (accept("WHERE")) {
      stmt.setWhere(or());
    }
  }

  private ColumnExpression selectItem()
          throws DriverException
  {
    ColumnExpression item;
    if (accept("*")) {
      return new ColumnExpression(null, "*", null);
    }
    if (peek().equalsIgnoreCase("COUNT") && this.pos + 1 < this.tokens.size() && this.tokens.get(this.pos + 1).equals("("))
    {
      this.pos += 2;
      // Only COUNT(*) is read; COUNT(col) fails here.
      expect("*");
      expect(")");
      item = new ColumnExpression(null, "*", "COUNT");
    }
    else {
      item = column();
    }
    // A bare name becomes an alias unless it is a keyword: in SELECT a b FROM t, b is the alias,
    // while FROM ends the item.
    if (accept("AS") || (isName(peek()) && !KEYWORDS.contains(peek().toUpperCase()))) {
      item.setAlias(name());
    }
    return item;
  }

  private TableReference table()
          throws DriverException
  {
    String name = name();
    // Only the last part of a dotted name is kept: dbo.Orders gives Orders.
    while (accept(".")) {
      name = name();
    }
    String alias = null;
    if (accept("AS") || (isName(peek()) && !KEYWORDS.contains(peek().toUpperCase()))) {
      alias = name();
    }
    return new TableReference(name, alias);
  }

  /**
   * [qualifier.]name, or qualifier.* in a select list.
   */
  private ColumnExpression column()
          throws DriverException
  {
    String name = name();
    if (accept("."))
    {
      if (accept("*")) {
        return new ColumnExpression(name, "*", null);
      }
      return new ColumnExpression(name, name(), null);
    }
    return new ColumnExpression(null, name, null);
  }

  private static boolean isName(String token)
  {
    // A name starts with a letter, _, #, $, [ or a double quote, so strings, numbers, ? and @
    // parameters are never names.
    return token.length() > 0 && (Character.isLetter(token.charAt(0)) || "_#$[\"".indexOf(token.charAt(0)) >= 0);
  }

  private String name()
          throws DriverException
  {
    String token = peek();
    if (!isName(token)) {
      throw error();
    }
    this.pos++;
    // Strips the brackets and undoes doubled ]: [a]]b] gives a]b.
    if (token.startsWith("[")) {
      return token.substring(1, token.length() - 1).replace("]]", "]");
    }
    if (token.startsWith("\"")) {
      return token.substring(1, token.length() - 1).replace("\"\"", "\"");
    }
    return token;
  }

  private Operand or()
          throws DriverException
  {
    // OR binds loosest and groups from the left: a OR b OR c is (a OR b) OR c, and a OR b AND c is
    // a OR (b AND c).
    Operand left = and();
    while (accept("OR")) {
      left = new BinaryExpression(left, LogicalOperator.Or, and());
    }
    return left;
  }

  private Operand and()
          throws DriverException
  {
    Operand left = not();
    while (accept("AND")) {
      left = new BinaryExpression(left, LogicalOperator.And, not());
    }
    return left;
  }

  private Operand not()
          throws DriverException
  {
    if (accept("NOT")) {
      return new NotExpression(not());
    }
    if (accept("("))
    {
      Operand inner = or();
      expect(")");
      return inner;
    }
    Operand left = operand();
    // NOT after the left operand negates IN or LIKE, as in a NOT IN (1, 2).
    boolean negated = accept("NOT");
    Comparison c;
    if (accept("IN"))
    {
      List<Operand> values = new ArrayList<Operand>();
      expect("(");
      do {
        values.add(operand());
      } while (accept(","));
      expect(")");
      c = compare(left, Operator.IN, values);
    }
    else if (accept("LIKE")) {
      c = compare(left, Operator.LIKE, Collections.singletonList(operand()));
    }
    else if (!negated && accept("IS"))
    {
      // IS is read only without a preceding NOT; IS NOT NULL gives IS_NOT_NULL, and a NOT IS NULL
      // fails.
      Operator op = accept("NOT") ? Operator.IS_NOT_NULL : Operator.IS_NULL;
      expect("NULL");
      c = compare(left, op, new ArrayList<Operand>());
    }
    else if (!negated)
    {
      String symbol = peek();
      Operator op = null;
      // Searches the operators up to BIGGER_EQUAL by symbol, also taking != as NOT_EQUAL; with no
      // break, the last match wins.
      for (Operator o : Operator.values()) {
        if (o.ordinal() <= Operator.BIGGER_EQUAL.ordinal() && (o.getSymbol().equals(symbol) || (symbol.equals("!=") && o == Operator.NOT_EQUAL))) {
          op = o;
        }
      }
      if (op == null) {
        throw error();
      }
      this.pos++;
      Operand right = operand();
      // A literal left of a column is swapped: 5 < a is stored with a on the left, the flipped
      // operator, and 5 on the right.
      c = left.isLiteral() && !right.isLiteral() ? compare(right, op.flip(), Collections.singletonList(left)) : compare(left, op, Collections.singletonList(right));
    }
    else {
      throw error();
    }
    return negated ? new NotExpression(c) : c;
  }

  /**
   * A comparison, or a JoinCondition while an ON condition is read.
   */
  private Comparison compare(Operand left, Operator op, List<Operand> right)
  {
    return this.join != null ? new JoinCondition(this.join, left, op, right) : new Comparison(left, op, right);
  }

  private Operand operand()
          throws DriverException
  {
    String token = peek();
    if (accept("?"))
    {
      if (this.nextParam >= this.params.length) {
        // The count is 1-based: a third ? with two values gives parameter 3.
        throw new DriverException("500", "No value was given for parameter " + (this.nextParam + 1) + ".");
      }
      return new LiteralExpression(this.params[this.nextParam++]);
    }
    if (token.startsWith("@"))
    {
      if (this.named == null || !this.named.containsKey(token)) {
        throw new DriverException("500", "Unknown parameter: " + token);
      }
      this.pos++;
      return new LiteralExpression(this.named.get(token));
    }
    if (token.startsWith("'"))
    {
      this.pos++;
      // Strips the quotes and undoes doubled ones: 'it''s' gives it's.
      return new LiteralExpression(token.substring(1, token.length() - 1).replace("''", "'"));
    }
    // A minus is taken only before a number: -5 gives Long -5, while -a fails below.
    boolean minus = accept("-");
    token = peek();
    if (token.length() > 0 && (Character.isDigit(token.charAt(0)) || token.charAt(0) == '.'))
    {
      this.pos++;
      String text = minus ? "-" + token : token;
      try {
        // A dot makes a Double, otherwise a Long; 1e5 is one token without a dot, so Long.valueOf
        // fails and Invalid number is thrown.
        return new LiteralExpression(text.contains(".") ? (Object)Double.valueOf(text) : (Object)Long.valueOf(text));
      }
      catch (NumberFormatException e) {
        throw new DriverException("500", "Invalid number in SQL: " + text);
      }
    }
    if (minus) {
      throw error();
    }
    if (accept("NULL")) {
      return new LiteralExpression(null);
    }
    if (accept("TRUE") || accept("FALSE")) {
      // Boolean.valueOf ignores case, so true, TRUE and True all give Boolean.TRUE.
      return new LiteralExpression(Boolean.valueOf(this.tokens.get(this.pos - 1)));
    }
    return column();
  }
}
