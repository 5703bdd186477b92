/*
 * Runs SELECTs through one shared connection and checks both the rows and, through gets, the GET
 * requests the store saw, with OAuth parameters and the API path prefix cut off. rows empties the
 * request log first and joins each row with "|", so each assertion on gets covers only the
 * statement just run. The tests cover select lists, aliases and quoting, condition logic, ordering
 * and paging, and joins. They also show which parts of a statement are sent to the API and which
 * are applied to the rows read.
 */
package IxnoRen;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * SELECTs through JDBC against the stand-in store: the statement applied to the rows, and what
 * went to the API.
 */
class SelectTest
{
  private static TestStore store;
  private static Connection conn;

  @BeforeAll
  static void start() throws Exception
  {
    store = new TestStore();
    conn = DriverManager.getConnection(store.jdbcUrl());
  }

  @AfterAll
  static void stop() throws Exception
  {
    conn.close();
    store.stop();
  }

  /** The rows, each as its values joined by "|". */
  private static List<String> rows(String sql, Object... params) throws Exception
  {
    store.requests();
    PreparedStatement statement = conn.prepareStatement(sql);
    for (int i = 0; i < params.length; i++) {
      statement.setObject(i + 1, params[i]);
    }
    List<String> rows = new ArrayList<String>();
    ResultSet rs = statement.executeQuery();
    while (rs.next())
    {
      StringBuilder row = new StringBuilder(rs.getString(1));
      for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
        row.append('|').append(rs.getString(i));
      }
      rows.add(row.toString());
    }
    return rows;
  }

  /** The GETs the store saw, without the OAuth parameters. */
  private static List<String> gets() throws Exception
  {
    List<String> lines = new ArrayList<String>();
    for (String line : store.requests()) {
      if (line.startsWith("GET ")) {
        lines.add(line.replaceAll("[?&]oauth_consumer_key.*", "").replace("GET /wp-json/wc/v3/", ""));
      }
    }
    return lines;
  }

  @Test
  void selectListWhereOrderByAndLimit() throws Exception
  {
    // Bracket and double-quote quoting and both alias forms; LIKE '%HOLD' matches on-hold, so the
    // match ignores case.
    ResultSet rs = conn.createStatement().executeQuery("SELECT o.Id AS [Order], \"Status\" st, BillingFirstName FROM [Orders] o"
            + " WHERE (Status = 'processing' OR Status LIKE '%HOLD') AND NOT o.Id = 101 ORDER BY BillingFirstName DESC");
    assertEquals("Order", rs.getMetaData().getColumnLabel(1));
    // getColumnName keeps the source column; the alias is only the label.
    assertEquals("Status", rs.getMetaData().getColumnName(2));
    assertEquals("st", rs.getMetaData().getColumnLabel(2));
    assertTrue(rs.next());
    assertEquals(104, rs.getInt("Order"));
    assertEquals("on-hold", rs.getString("st"));
    assertTrue(rs.next());
    assertEquals("Bob", rs.getString(3));
    assertFalse(rs.next());

    // Parameter 21 fills Total >= ?, and of all orders only 103 meets all four conditions.
    assertEquals(List.of("103"), rows("SELECT Id FROM Orders WHERE DatePaid IS NULL AND Total >= ? AND Total < 45.5 AND CustomerId <> 3", 21));
    // AND binds before OR: Id IN (101, 104) OR (CustomerId != 0 AND DatePaid IS NOT NULL).
    assertEquals(List.of("101", "102", "104"), rows("SELECT Id FROM Orders WHERE Id IN (101, 104) OR CustomerId != 0 AND DatePaid IS NOT NULL ORDER BY Id"));
    // COUNT gives one row holding the number of matching orders.
    assertEquals(List.of("3"), rows("SELECT COUNT(*) AS n FROM Orders WHERE Total > 40"));
    // Sorted by Total descending with ties by Id, the first row is skipped and the next two kept.
    assertEquals(List.of("102", "103"), rows("SELECT Id FROM Orders ORDER BY Total DESC, Id ASC LIMIT 2 OFFSET 1"));
  }

  @Test
  void orderByAndLimitGoToTheApiOnlyWithTheWholeWhere() throws Exception
  {
    assertEquals(List.of("103", "102"), rows("SELECT Id FROM Orders WHERE Status <> 'completed' AND Id IN (101, 102, 103, 104) ORDER BY Id DESC LIMIT 2 OFFSET 1"));
    // Status <> 'completed' cannot be sent, so only the include list goes; order, offset and page
    // size stay local, since the API would order and cut rows before the local condition removed
    // any.
    assertEquals(List.of("orders?include=101%2C102%2C103%2C104&per_page=100"), gets());
    assertEquals(List.of("103", "102"), rows("SELECT Id FROM Orders WHERE Id IN (101, 102, 103, 104) ORDER BY Id DESC LIMIT 2 OFFSET 1"));
    // With the whole WHERE sent, the sort, the offset and the LIMIT as page size go too.
    assertEquals(List.of("orders?include=101%2C102%2C103%2C104&offset=1&order=desc&orderby=id&per_page=2"), gets());
    // a join: neither table takes them, though Orders alone would
    assertEquals(List.of("101|52"), rows("SELECT o.Id, n.Id FROM Orders o JOIN OrderNotes n ON n.OrderId = o.Id WHERE o.Id IN (101, 102, 103, 104) ORDER BY o.Id LIMIT 1 OFFSET 1"));
    assertEquals(List.of("orders?include=101%2C102%2C103%2C104&per_page=100", "orders/101/notes", "orders/102/notes", "orders/103/notes", "orders/104/notes"), gets());
    assertEquals(List.of("1"), rows("SELECT COUNT(*) FROM Orders WHERE Status = 'on-hold' LIMIT 1"));
    // The status goes, but with COUNT the LIMIT does not become the page size.
    assertEquals(List.of("orders?per_page=100&status=on-hold"), gets());
  }

  @Test
  void notOrAndInPushOnlyWhatEachPartCan() throws Exception
  {
    assertEquals(List.of("13", "14"), rows("SELECT Id FROM Products WHERE NOT Price > 10"));
    // NOT Price > 10 is sent as max_price=10.
    assertEquals(List.of("products?max_price=10&per_page=100"), gets());
    assertEquals(List.of("103", "104"), rows("SELECT Id FROM Orders WHERE Status = 'pending' OR Status = 'on-hold' ORDER BY Id"));
    // An OR of two sendable equalities becomes one request per branch, and their rows are merged.
    assertEquals(List.of("orders?per_page=100&status=pending", "orders?per_page=100&status=on-hold"), gets());
    assertEquals(List.of("102", "103", "104"), rows("SELECT Id FROM Orders WHERE NOT Status = 'completed'"));
    // The negated status is not sent: the full list is read and filtered.
    assertEquals(List.of("orders?per_page=100"), gets());
    assertEquals(List.of("101", "103"), rows("SELECT Id FROM Orders WHERE Status = 'pending' OR Id = 101 OR CustomerId = 1 ORDER BY Id"));
    // An OR whose branches mix status, id and customer sends nothing.
    assertEquals(List.of("orders?per_page=100"), gets());
    // the API takes one attribute at a time: one request per value
    assertEquals(List.of("1", "2"), rows("SELECT Id FROM Attributes WHERE Id IN (1, 2)"));
    assertEquals(List.of("products/attributes/1", "products/attributes/2"), gets());
  }

  @Test
  void everyTableAnswers() throws Exception
  {
    // Every table but procedures and sys_ tables must give a non-zero count.
    for (TableInfo table : TableInfo.listAll())
    {
      String name = table.getName();
      if (table.isProcedure() || name.toLowerCase().startsWith("sys_")) {
        continue;
      }
      // States and TotalsReport need these conditions before they can be read.
      String where = name.equals("States") ? " WHERE Country = 'US'" : name.equals("TotalsReport") ? " WHERE ReportType = 'orders'" : "";
      assertNotEquals(List.of("0"), rows("SELECT COUNT(*) FROM " + name + where), name);
    }
    SQLException e = assertThrows(SQLException.class, () -> rows("SELECT * FROM TotalsReport"));
    assertTrue(e.getMessage().contains("ReportType"), e.getMessage());
  }

  @Test
  void unknownTableOrColumnIsRefusedByName()
  {
    // An unknown name in the select list, in FROM, as a qualifier or in ORDER BY fails with that
    // name in the message.
    for (String sql : new String[] { "SELECT Nope FROM Orders", "SELECT * FROM Nope", "SELECT Id FROM Orders o WHERE Nope.Id = 1", "SELECT Id FROM Orders ORDER BY Nope" })
    {
      SQLException e = assertThrows(SQLException.class, () -> rows(sql));
      assertTrue(e.getMessage().contains("Nope"), e.getMessage());
    }
  }

  @Test
  void joinsCarryOuterValuesIntoTheInnerTable() throws Exception
  {
    assertEquals(List.of("101|Order status changed from Processing to Completed.", "101|Thanks for your order!"),
            rows("SELECT o.Id, n.Note FROM Orders o INNER JOIN OrderNotes n ON n.OrderId = o.Id WHERE o.Status = ?", "completed"));
    assertEquals(List.of("orders?per_page=100&status=completed", "orders/101/notes"), gets());
    // LEFT JOIN keeps 103, which has no note, with its note columns null.
    assertEquals(List.of("102|53", "103|null"), rows("SELECT o.Id, n.Id FROM Orders o LEFT JOIN OrderNotes n ON n.OrderId = o.Id WHERE o.Id IN (102, 103)"));
    assertEquals(List.of("orders?include=102%2C103&per_page=100", "orders/102/notes", "orders/103/notes"), gets());
    // a condition on one side is pushed to the other through the ON equality; one neither API takes is applied to the joined rows
    assertEquals(List.of("Thanks for your order!"), rows("SELECT n.Note FROM OrderNotes n JOIN Orders o ON n.OrderId = o.Id WHERE o.Id = 101 AND n.Note LIKE 'thanks%'"));
    // The FROM order sets the request order: notes of 101 first, then order 101; LIKE 'thanks%'
    // still matches "Thanks".
    assertEquals(List.of("orders/101/notes", "orders/101"), gets());
    assertEquals(List.of("51|completed", "52|completed", "53|processing"), rows("SELECT n.Id, o.Status FROM OrderNotes n JOIN Orders o ON n.OrderId = o.Id WHERE o.Id IN (101, 102)"));
    // The IN list on o.Id reaches the notes side as one request per id, and each order is then
    // read by its own path.
    assertEquals(List.of("orders/101/notes", "orders/102/notes", "orders/101", "orders/102"), gets());
  }

  @Test
  void subArrayMemberConditionsApplyToTheRows() throws Exception
  {
    // Here Id is the category's and cannot be sent: every product is listed, then each is read by
    // its own path.
    assertEquals(List.of("11|Clothing", "12|Clothing"), rows("SELECT ProductId, Name FROM ProductCategories WHERE Id = 1"));
    assertEquals(List.of("products?per_page=100", "products/11", "products/12", "products/13", "products/14"), gets());
    assertEquals(List.of("11|1", "12|1", "13|2"), rows("SELECT ProductId, Id FROM ProductCategories WHERE Id IN (1, 2)"));
    // ProductId limits the reading to one product, and the category id is matched within it.
    assertEquals(List.of("Hoodies"), rows("SELECT Name FROM ProductCategories WHERE ProductId = 12 AND Id = 4"));
    assertEquals(List.of("products/12"), gets());
  }

  @Test
  void aNumberItsColumnTypeCannotHoldComesAsSent() throws Exception
  {
    // The values come back as the text the API sent, the trailing zero of 4.80 kept.
    assertEquals(List.of("7.72|4.80"), rows("SELECT TotalRefunds, TotalDiscount FROM SalesReport"));
    ResultSet rs = conn.createStatement().executeQuery("SELECT Id, TaxClass FROM OrderRefundLineItems");
    assertTrue(rs.next());
    assertNull(rs.getObject("TaxClass"));
    // A null TaxClass reads as 0 from getInt, with wasNull true.
    assertEquals(0, rs.getInt("TaxClass"));
    assertTrue(rs.wasNull());
  }
}
