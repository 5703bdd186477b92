/*
 * An immutable name and value for one response header, both set once by the package-private
 * constructor.
 */
package IxnoRen;

class ResponseHeader
{
  private final String name;
  private final String value;
  
  ResponseHeader(String name, String value)
  {
    this.name = name;
    this.value = value;
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public String getValue()
  {
    return this.value;
  }
}
