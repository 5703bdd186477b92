/*
 * A name and value pair that HttpEngine sends as a proxy request header.
 */
package IxnoRen;

class HeaderEntry
{
  final String name;
  final String value;
  
  HeaderEntry(String name, String value)
  {
    this.name = name;
    this.value = value;
  }
}
