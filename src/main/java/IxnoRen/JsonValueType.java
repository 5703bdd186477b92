package IxnoRen;

/**
 * How JsonWriter writes a value: STRING quoted, NUMBER and BOOLEAN bare, OBJECT and RAW as JSON
 * text.
 */
final class JsonValueType {

    public static final int STRING = 0;
    public static final int NUMBER = 1;
    public static final int BOOLEAN = 2;
    public static final int OBJECT = 3;
    public static final int RAW = 4;
}
