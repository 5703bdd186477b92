package IxnoRen;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Reads the API's JSON answer into rows of a table. other:repeatElementXPath ("/json" is the
 * answer itself) gives the elements: an array's members or one object. With other:subrepeatXPath
 * each member of that array inside an element is a row. A column's value is found at its
 * other:internalname ('/'-separated; in a sub-repeat table a first step naming the array is read in
 * the member, others in the element); other:aggregate columns hold the JSON text of theirs.
 */
public class ResponseParser {

    /**
     * Criteria values by lowercase column name, echoed into each row by mirror and input columns.
     */
    final Hashtable<String, String> mirrors = new Hashtable<String, String>();
    /**
     * The number of elements the last answer held.
     */
    int count;

    public void parse(String json, TableInfo table, ResultSink sink) throws DriverException {
        count = 0;
        if (json == null || json.trim().isEmpty()) {
            return;
        }
        Object found = JsonReader.select(JsonReader.parse(json), Utils.ifEmpty(table.getProperty("other:repeatElementXPath"), "/json"));
        List<?> elements = found instanceof List ? (List<?>) found : found == null ? Collections.emptyList() : Collections.singletonList(found);
        String subName = subArrayName(table);
        count = elements.size();

        for (Object element : elements) {
            if (subName == null) {
                sink.addRow(readRow(table, element, null, null));
                continue;
            }
            Object members = JsonReader.member(element, subName);
            if (members instanceof List) {
                for (Object member : (List<?>) members) {
                    sink.addRow(readRow(table, element, subName, member));
                }
            }
        }
    }

    /**
     * The name of the array whose members are the table's rows (other:subrepeatXPath "/categories"
     * gives "categories"), or null. A column whose internalname starts with it is read in a member.
     */
    static String subArrayName(TableInfo table) {
        String sub = table.getProperty("other:subrepeatXPath");
        return Utils.isNullOrEmpty(sub) ? null : sub.substring(sub.lastIndexOf('/') + 1);
    }

    private DataRow readRow(TableInfo table, Object element, String subName, Object member) {
        DataRow row = new DataRow();
        for (ColumnInfo column : table.getColumns()) {
            if (column.isOutput()) {
                continue;
            }
            Object value = null;
            String mirrored = mirrors.get(column.getName().toLowerCase());
            if (mirrored != null && (column.isInput() || Utils.toBoolean(column.getAttribute("other:mirror"), false))) {
                value = toValue(mirrored, column.getDataType());
            } else if (!column.isInput()) {
                String aggregate = Utils.ifEmpty(column.getAttribute("other:aggregate"), "").replaceFirst("^/", "");
                String[] steps = Utils.ifEmpty(column.getAttribute("other:internalname"), Utils.ifEmpty(aggregate, column.getName())).split("/");
                Object node = element;
                int first = 0;
                if (subName != null && steps.length > 1 && steps[0].equalsIgnoreCase(subName)) {
                    node = member;
                    first = 1;
                }
                for (int i = first; i < steps.length && node != null; i++) {
                    node = JsonReader.member(node, steps[i]);
                }
                value = toValue(node, column.getDataType());
            }
            row.put(column.getName(), value);
        }
        return row;
    }

    /**
     * A JSON value as a value of the java.sql.Types type: objects and arrays as their JSON text,
     * null for an empty text, and the value as the API sent it where the text is no value of that
     * type (7.72 in an integer column).
     */
    private static Object toValue(Object node, int sqlType) {
        if (node == null) {
            return null;
        }
        if (node instanceof Map || node instanceof List) {
            return JsonReader.write(node);
        }
        String text = node instanceof BigDecimal ? ((BigDecimal) node).toPlainString() : node.toString();
        if (sqlType == Types.VARCHAR) {
            return text;
        }
        text = text.trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            switch (sqlType) {
                case Types.BIGINT:
                    return new BigDecimal(text).longValueExact();
                case Types.INTEGER:
                    return new BigDecimal(text).intValueExact();
                case Types.DOUBLE:
                    return Double.valueOf(text);
                case Types.BOOLEAN:
                    return Boolean.valueOf(Utils.toBoolean(text, false));
                case Types.DATE:
                    return java.sql.Date.valueOf(LocalDate.parse(text.substring(0, Math.min(10, text.length()))));
                case Types.TIMESTAMP:
                    if (text.length() <= 10) {
                        return Timestamp.valueOf(LocalDate.parse(text).atStartOfDay());
                    }
                    try {
                        return Timestamp.valueOf(LocalDateTime.parse(text));
                    } catch (RuntimeException e) {
                        return Timestamp.from(OffsetDateTime.parse(text).toInstant());
                    }
                default:
                    return text;
            }
        } catch (RuntimeException e) {
            return node;
        }
    }
}
