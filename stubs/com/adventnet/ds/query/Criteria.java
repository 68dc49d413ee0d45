// Stand-in of the host server: a condition tree (column comparator value, joined by AND/OR), as SQL or in memory.
package com.adventnet.ds.query;

import com.adventnet.persistence.Row;

import static com.adventnet.ds.query.QueryConstants.*;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Builds only EQUAL, LIKE, IN and NOT_IN conditions. Any other QueryConstants comparator throws
 * IllegalArgumentException, both when written as SQL and in matches. The host's Criteria also
 * handles comparators such as not-equal and greater-than.
 */
public class Criteria {

    private final Column column;
    private final Object value;
    private final int comparator;
    private final Criteria left;
    private final Criteria right;
    private final String operator;

    public Criteria(Column column, Object value, int comparator) {
        this.column = column;
        this.value = value;
        this.comparator = comparator;
        this.left = null;
        this.right = null;
        this.operator = null;
    }

    private Criteria(Criteria left, Criteria right, String operator) {
        this.column = null;
        this.value = null;
        this.comparator = -1;
        this.left = left;
        this.right = right;
        this.operator = operator;
    }

    public Criteria and(Criteria other) {
        return new Criteria(this, other, "AND");
    }

    public Criteria or(Criteria other) {
        return new Criteria(this, other, "OR");
    }

    void toSQL(StringBuilder sb, List<Object> params) {
        if (operator != null) {
            sb.append('(');
            left.toSQL(sb, params);
            sb.append(' ').append(operator).append(' ');
            right.toSQL(sb, params);
            sb.append(')');
            return;
        }
        String col = column.toSQL();
        List<Object> values = asList(value);
        switch (comparator) {
            case EQUAL:
                if (value == null) {
                    sb.append(col).append(" IS NULL");
                    return;
                }
                sb.append(col).append(" = ?");
                params.add(value);
                return;
            case LIKE:
                sb.append("UPPER(CAST(").append(col).append(" AS VARCHAR)) LIKE ? ESCAPE '\\'");
                String escaped = String.valueOf(value).replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
                params.add(escaped.replace('*', '%').toUpperCase());
                return;
            case IN:
            case NOT_IN:
                if (values == null) {
                    values = new ArrayList<>();
                    values.add(value);
                }
                if (values.isEmpty()) {
                    sb.append(comparator == IN ? "1 = 0" : "1 = 1");
                    return;
                }
                sb.append(col).append(comparator == IN ? " IN (" : " NOT IN (");
                for (int i = 0; i < values.size(); i++) {
                    sb.append(i > 0 ? ", ?" : "?");
                    params.add(values.get(i));
                }
                sb.append(')');
                return;
            default:
                throw new IllegalArgumentException("Unsupported comparator " + comparator);
        }
    }

    /** In-memory evaluation against a row; numbers compare by value (5L, 5 and "5" are equal). */
    public boolean matches(Row row) {
        if (operator != null) {
            return "AND".equals(operator) ? left.matches(row) && right.matches(row) : left.matches(row) || right.matches(row);
        }
        Object actual = row.get(column.getColumnName());
        List<Object> values = asList(value);
        if (comparator == EQUAL && value == null) {
            return actual == null;
        }
        if (actual == null) {
            return false;
        }
        switch (comparator) {
            case EQUAL:
                return compare(actual, value) == 0;
            case LIKE:
                StringBuilder regex = new StringBuilder();
                for (String part : value.toString().split("\\*", -1)) {
                    regex.append(regex.length() > 0 ? ".*" : "").append(Pattern.quote(part));
                }
                return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(actual.toString()).matches();
            case IN:
            case NOT_IN:
                boolean found = false;
                for (Object v : values == null ? Collections.singletonList(value) : values) {
                    found |= v != null && compare(actual, v) == 0;
                }
                return found == (comparator == IN);
            default:
                throw new IllegalArgumentException("Unsupported comparator " + comparator);
        }
    }

    private static List<Object> asList(Object v) {
        if (v instanceof Collection) {
            return new ArrayList<Object>((Collection<?>) v);
        }
        if (v == null || !v.getClass().isArray()) {
            return null;
        }
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < Array.getLength(v); i++) {
            list.add(Array.get(v, i));
        }
        return list;
    }

    private static int compare(Object a, Object b) {
        if (a instanceof Number || b instanceof Number) {
            try {
                return new BigDecimal(a.toString().trim()).compareTo(new BigDecimal(b.toString().trim()));
            } catch (NumberFormatException e) {
                // not both numbers: compared as text below
            }
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return a.toString().equalsIgnoreCase(b.toString()) ? 0 : a.toString().compareToIgnoreCase(b.toString());
        }
        return a.toString().compareTo(b.toString());
    }
}
