/*
 * Maps input bytes to hash bytes; each implementation picks the algorithm.
 */
package IxnoRen;

interface HashAlgorithm
{
  byte[] computeHash(byte[] data);
}
