/*
 * Builds a JSON tree of LinkedHashMap objects, ArrayList arrays and Leaf values that hold finished
 * JSON text, then writes it with JsonReader.write. put splits a path into name and index steps and
 * creates the root and any missing container on the way: a map for a name step, a list for an
 * index step. It then converts the value with toJson and stores it at the last step. The tree
 * stays in root across calls until clear drops it.
 */
package IxnoRen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a JSON document from values put at paths such as "/json/a/b",
 * "/json/line_items[0]/quantity", "/json[2]/field" or "/json/create[3]".
 */
public class JsonWriter {

    private Object root;

    /**
     * Puts a value of a JsonValueType at the path; OBJECT and RAW values are JSON text (text that
     * is not JSON is written as a string).
     */
    public void put(String path, String value, int type) {
        List<Object> steps = new ArrayList<Object>();
        // Drops the leading "/json" and splits on "/": "/json/line_items[0]/quantity" gives steps
        // line_items, 0, quantity, and "/json[2]/field" gives 2, field; empty names, from the
        // leading slash or before a bracket, are skipped.
        for (String part : path.substring("/json".length()).split("/")) {
            String name = part;
            int bracket = part.indexOf('[');
            if (bracket >= 0) {
                name = part.substring(0, bracket);
            }
            if (!name.isEmpty()) {
                steps.add(name);
            }
            while (bracket >= 0) {
                int close = part.indexOf(']', bracket);
                steps.add(Integer.valueOf(part.substring(bracket + 1, close)));
                bracket = part.indexOf('[', close);
            }
        }
        if (root == null) {
            root = container(steps.get(0));
        }
        Object node = root;
        for (int i = 0; i < steps.size() - 1; i++) {
            Object child = get(node, steps.get(i));
            // A missing entry or a leaf in the way is replaced by a container whose kind follows
            // the next step, e.g. step a followed by 0 makes a a list.
            if (!(child instanceof Map || child instanceof List)) {
                child = container(steps.get(i + 1));
                set(node, steps.get(i), child);
            }
            node = child;
        }
        set(node, steps.get(steps.size() - 1), new Leaf(toJson(value, type)));
    }

    /**
     * The next put starts a fresh root, whose kind again follows its first step.
     */
    public void clear() {
        root = null;
    }

    /**
     * The document as JSON text; "" when nothing was put.
     */
    @Override
    public String toString() {
        return root == null ? "" : JsonReader.write(root);
    }

    private static String toJson(String value, int type) {
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        String trimmed = value.trim();
        // Bare numbers must match the pattern, e.g. " 42 " becomes 42, while "+1" or "12." fall
        // through and are quoted.
        if (type == JsonValueType.NUMBER && trimmed.matches("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?")) {
            return trimmed;
        }
        if (type == JsonValueType.BOOLEAN && (trimmed.equalsIgnoreCase("true") || trimmed.equalsIgnoreCase("false"))) {
            return trimmed.toLowerCase();
        }
        // Empty OBJECT text becomes {} and empty RAW becomes null; non-empty text is kept as it
        // stands only when JsonReader.parse accepts it.
        if (type == JsonValueType.OBJECT || type == JsonValueType.RAW) {
            if (trimmed.isEmpty()) {
                return type == JsonValueType.OBJECT ? "{}" : "null";
            }
            try {
                JsonReader.parse(trimmed);
                return trimmed;
            } catch (DriverException notJson) {
                // written as a string below
            }
        }
        // Quotes the untrimmed value, so spaces around a string survive.
        JsonReader.quote(value, sb);
        return sb.toString();
    }

    private static Object container(Object step) {
        return step instanceof Integer ? new ArrayList<Object>() : new LinkedHashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    private static Object get(Object node, Object step) {
        if (node instanceof Map && step instanceof String) {
            return ((Map<String, Object>) node).get((String) step);
        }
        if (node instanceof List && step instanceof Integer) {
            List<Object> list = (List<Object>) node;
            int index = (Integer) step;
            return index < list.size() ? list.get(index) : null;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static void set(Object node, Object step, Object value) {
        if (node instanceof Map && step instanceof String) {
            ((Map<String, Object>) node).put((String) step, value);
        } else if (node instanceof List && step instanceof Integer) {
            List<Object> list = (List<Object>) node;
            int index = (Integer) step;
            // Pads with JSON null up to the index: setting index 3 of an empty list yields null,
            // null, null, value.
            while (list.size() <= index) {
                list.add(new Leaf("null"));
            }
            list.set(index, value);
        }
    }

    /**
     * Holds ready JSON text, so write copies it verbatim instead of quoting it as a string.
     */
    private static final class Leaf {

        final String json;

        Leaf(String json) {
            this.json = json;
        }

        /**
         * The JSON text, which JsonReader.write writes as it is.
         */
        @Override
        public String toString() {
            return json;
        }
    }
}
