/*
 * ProviderException fixed to code "rsb:item" and a cannot-be-modified message.
 */
package IxnoRen;

class ItemNotModifiableException extends ProviderException
{
	public ItemNotModifiableException()
	{
		super("rsb:item", "This item cannot be modified.");
	}
}
