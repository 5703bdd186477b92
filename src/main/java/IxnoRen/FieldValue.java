package IxnoRen;

/**
 * The value a ValueProcessor reads and writes its result into.
 */
class FieldValue {
}
