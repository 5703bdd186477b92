/*
 * Fills caller buffers with random bytes from one SecureRandom created with the platform default.
 */
package IxnoRen;

import java.security.SecureRandom;

class JavaRandomNumberGenerator
        implements RandomNumberGenerator
{
  private final SecureRandom random;

  public JavaRandomNumberGenerator(String name)
  {
    this.random = new SecureRandom();
  }

  @Override
  public void getBytes(byte[] buffer)
  {
    this.random.nextBytes(buffer);
  }
}
