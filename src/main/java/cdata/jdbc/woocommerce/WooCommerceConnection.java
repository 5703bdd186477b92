package cdata.jdbc.woocommerce;

import IxnoRen.CoreConnection;
import IxnoRen.dib;
import IxnoRen.pfc;
import IxnoRen.smb;
import IxnoRen.tgb;
import IxnoRen.wfc;
import IxnoRen.xfc;
import IxnoRen.yfc;

import java.sql.Connection;
import java.sql.SQLException;

public class WooCommerceConnection extends pfc implements Connection {
  /**
   * Package-private: the driver wraps each core it builds in one. Every Connection method comes
   * from pfc; this class builds the driver package's statement and result classes for it.
   */
  WooCommerceConnection(CoreConnection core) {
    super(core);
  }

  @Override
  protected yfc newStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    return new WooCommerceStatement(this, resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  @Override
  protected wfc newMetaData(tgb[] columns, smb columnNameMapping) throws SQLException {
    return new WooCommerceResultSetMetaData(this, columns, columnNameMapping);
  }

  @Override
  protected xfc newProcedureResultSet(dib result) throws SQLException {
    return new WooCommerceSPResultSet(result, this);
  }
}
