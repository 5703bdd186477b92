/*
 * Adds no methods: it is the SecureMessageEvents callbacks under another name.
 */
package IxnoRen;

public interface SecureMessageListener extends SecureMessageEvents
{
}
