/*
 * A checked exception for crypto failures, with a message and an optional cause.
 */
package IxnoRen;

class CryptoException
        extends Exception
{
  public CryptoException(String message)
  {
    super(message);
  }

  public CryptoException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
