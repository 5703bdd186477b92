/*
 * Parses JSON text by recursive descent over one string and a moving character position, and turns
 * a parsed tree back into compact text. parse builds a reader, reads one value and then requires
 * that only whitespace follows. readValue dispatches on the first character and recurses for
 * members and items, while readString, peek, expect and skipSpace advance pos. select and member
 * walk a tree by path, and write with quote produce text; JsonWriter also uses quote and write for
 * its own documents.
 */
package IxnoRen;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small JSON reader: objects become LinkedHashMap, arrays ArrayList, numbers BigDecimal, and
 * strings, booleans and null themselves. write gives compact JSON text back.
 */
final class JsonReader {

    private final String text;
    /**
     * Index of the next unread character; every reading method advances it, and error reports it
     * as a zero-based position.
     */
    private int pos;

    private JsonReader(String text) {
        this.text = text;
    }

    public static Object parse(String text) throws DriverException {
        JsonReader reader = new JsonReader(text);
        Object value = reader.readValue();
        reader.skipSpace();
        // Rejects trailing text: for "{} x" the object ends at 2, skipSpace moves to 3, and 3 < 4
        // raises the error at character 3.
        if (reader.pos < text.length()) {
            throw reader.error();
        }
        return value;
    }

    /**
     * The value at a path such as "/json/message" (the first step names the document itself),
     * with object keys matched case-insensitively; null when a step is missing.
     */
    public static Object select(Object document, String path) {
        // For "/json/message" split gives "", "json", "message", so starting at index 2 skips the
        // empty leading part and the document's own name; a null node ends the walk early.
        String[] steps = path.split("/");
        Object node = document;
        for (int i = 2; i < steps.length && node != null; i++) {
            node = member(node, steps[i]);
        }
        return node;
    }

    static Object member(Object node, String key) {
        if (!(node instanceof Map)) {
            return null;
        }
        Map<?, ?> map = (Map<?, ?>) node;
        // An exact key wins; otherwise the first key equal ignoring case, in the map's iteration
        // order, is returned. Keys are cast to String, as parse only makes string keys.
        if (map.containsKey(key)) {
            return map.get(key);
        }
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (key.equalsIgnoreCase((String) entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    public static String write(Object value) {
        StringBuilder sb = new StringBuilder();
        write(value, sb);
        return sb.toString();
    }

    private static void write(Object value, StringBuilder sb) {
        if (value instanceof Map) {
            sb.append('{');
            String comma = "";
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                sb.append(comma);
                quote((String) entry.getKey(), sb);
                sb.append(':');
                write(entry.getValue(), sb);
                comma = ",";
            }
            sb.append('}');
        } else if (value instanceof List) {
            sb.append('[');
            String comma = "";
            for (Object item : (List<?>) value) {
                sb.append(comma);
                write(item, sb);
                comma = ",";
            }
            sb.append(']');
        } else if (value instanceof String) {
            quote((String) value, sb);
        } else if (value instanceof BigDecimal) {
            // toPlainString avoids exponent notation, so a value read from "1E+3" is written as
            // 1000.
            sb.append(((BigDecimal) value).toPlainString());
        } else {
            // Booleans, null (appended as "null") and any other object, such as JsonWriter's
            // leaves, go out as their toString text, unquoted.
            sb.append(value);
        }
    }

    static void quote(String s, StringBuilder sb) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }

    private Object readValue() throws DriverException {
        skipSpace();
        if (pos >= text.length()) {
            throw error();
        }
        char c = text.charAt(pos);
        if (c == '{') {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            pos++;
            skipSpace();
            // peek consumes the closing brace when present, so an empty object returns at once;
            // otherwise each pass reads key, colon and value, and the loop continues while a comma
            // follows. A repeated key keeps its last value.
            if (peek('}')) {
                return map;
            }
            do {
                skipSpace();
                String key = readString();
                skipSpace();
                expect(':');
                map.put(key, readValue());
                skipSpace();
            } while (peek(','));
            expect('}');
            return map;
        }
        if (c == '[') {
            List<Object> list = new ArrayList<Object>();
            pos++;
            skipSpace();
            if (peek(']')) {
                return list;
            }
            do {
                list.add(readValue());
                skipSpace();
            } while (peek(','));
            expect(']');
            return list;
        }
        if (c == '"') {
            return readString();
        }
        // true and false become Boolean objects; null returns Java null, which the caller stores
        // as a map value or list item.
        for (String word : new String[] { "true", "false", "null" }) {
            if (text.startsWith(word, pos)) {
                pos += word.length();
                return word.equals("null") ? null : Boolean.valueOf(word);
            }
        }
        // Anything else is taken as a number: the run of sign, digit, point and exponent
        // characters goes to BigDecimal, and a malformed or empty run (an unexpected character)
        // throws NumberFormatException, which becomes the JSON error.
        int start = pos;
        while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
            pos++;
        }
        try {
            return new BigDecimal(text.substring(start, pos));
        } catch (NumberFormatException e) {
            throw error();
        }
    }

    private String readString() throws DriverException {
        expect('"');
        StringBuilder sb = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == '"') {
                return sb.toString();
            }
            if (c == '\\' && pos < text.length()) {
                char e = text.charAt(pos++);
                switch (e) {
                    case 'n':
                        sb.append('\n');
                        break;
                    case 'r':
                        sb.append('\r');
                        break;
                    case 't':
                        sb.append('\t');
                        break;
                    case 'b':
                        sb.append('\b');
                        break;
                    case 'f':
                        sb.append('\f');
                        break;
                    case 'u':
                        sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                        pos += 4;
                        break;
                    default:
                        sb.append(e);
                }
            } else {
                sb.append(c);
            }
        }
        // Reached when the text ends before a closing quote.
        throw error();
    }

    /**
     * Consumes c only when it is next; expect turns a miss into the parse error.
     */
    private boolean peek(char c) {
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(char c) throws DriverException {
        if (!peek(c)) {
            throw error();
        }
    }

    private void skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    /**
     * Every parse failure is this DriverException with code "500", naming the current position.
     */
    private DriverException error() {
        return new DriverException("500", "The answer is not valid JSON (at character " + pos + ").");
    }
}
