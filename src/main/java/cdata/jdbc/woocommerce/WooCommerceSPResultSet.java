package cdata.jdbc.woocommerce;

import IxnoRen.dib;
import IxnoRen.pfc;
import IxnoRen.xfc;

import java.sql.ResultSet;
import java.sql.SQLException;

public class WooCommerceSPResultSet extends xfc implements ResultSet {
  /**
   * Package-private constructor; every ResultSet method is inherited from xfc unchanged.
   */
  WooCommerceSPResultSet(dib spd, pfc jdbcConnection) throws SQLException {
    super(spd, jdbcConnection);
  }
}
