package IxnoRen;

/** The auth settings of HttpEngine: the type (0 BASIC .. 5 NEGOTIATE) and the NTLM domain are used, the rest is kept. */
class HttpAuthSettings
{
  int type;
  boolean flag;
  String domain = "";
  int level;
  String host = "";
  int mode;
  String realm = "";
  
  public void setType(int type) throws ComponentException
  {
    if (type < 0 || type > 5) {
      throw new ComponentException("Invalid auth type: " + type);
    }
    this.type = type;
  }
  
  public void setFlag(boolean flag) throws ComponentException
  {
    this.flag = flag;
  }
  
  public void setDomain(String domain) throws ComponentException
  {
    this.domain = domain;
  }
  
  public void setLevel(int level) throws ComponentException
  {
    this.level = level;
  }
  
  public void setHost(String host) throws ComponentException
  {
    this.host = host;
  }
  
  public void setMode(int mode) throws ComponentException
  {
    this.mode = mode;
  }
  
  public void setRealm(String realm) throws ComponentException
  {
    this.realm = realm;
  }
}
