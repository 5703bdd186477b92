package IxnoRen;

/**
 * None: the source takes no filter, sort or paging; Partial: it takes some.
 */
public enum SupportLevel {
	None, Partial
}
