/*
 * A checked exception that adds nothing to Exception: no fields and only the implicit no-argument
 * constructor.
 */
package IxnoRen;

public class SchemaException extends Exception {
}
