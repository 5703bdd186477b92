/*
 * Holds the JSON media type text as a shared constant.
 */
package IxnoRen;

final class ContentType {

    public static final String JSON = "application/json";
}
