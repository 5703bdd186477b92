/*
 * Pairs a URI with an int authentication type; both fields are fixed at construction.
 */
package IxnoRen;

class UriCredential
{
  final String uri;
  final int authType;
  
  UriCredential(String uri, int authType)
  {
    this.uri = uri;
    this.authType = authType;
  }
}
