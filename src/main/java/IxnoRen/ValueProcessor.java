/*
 * Single-method contract processing a FieldValue, with a flag marking encryption direction.
 */
package IxnoRen;

interface ValueProcessor {
    public void process(FieldValue value, boolean forEncryption) throws ProviderException;
}
