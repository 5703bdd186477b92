package IxnoRen;

/**
 * How far a join condition carries values from earlier tables into a table's criteria, in
 * increasing order: not at all, as values, or as the criteria the table is read by.
 */
public enum PropagationLevel {
	Inactive, ValuePropagation, Optimized
}
