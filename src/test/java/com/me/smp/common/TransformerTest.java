/*
 * Renders single table cells through the module's view transformers and checks the attributes they
 * set on the TransformerContext. cell() builds a context from a view name, column, value and
 * optional row map, calls renderCell and returns the rendered attribute map. value() fixes the
 * view to "View", passes no row and picks out the VALUE entry. One test covers a normal value for
 * each transformer, and the others try each transformer on nulls, unparseable strings, boundary
 * numbers and names in other letter case.
 */
package com.me.smp.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;
import com.me.smp.common.view.transformers.CustomGroupTransformer;
import com.me.smp.common.view.transformers.FileSizeTransformer;
import com.me.smp.common.view.transformers.IntegerToBooleanTransformer;
import com.me.smp.common.view.transformers.ResourceNameTransformer;
import com.me.smp.common.view.transformers.TimeToDaysTransformer;

import java.util.Map;

import org.junit.jupiter.api.Test;

class TransformerTest {

    private static Map<String, Object> cell(NewViewRolecheckerTransformer t, String view, String column, Object value, Map<String, Object> row) {
        TransformerContext ctx = new TransformerContext(ViewContext.getViewContext(view, null), column, value, "Col", row);
        t.renderCell(ctx);
        return ctx.getRenderedAttributes();
    }

    private static Object value(NewViewRolecheckerTransformer t, String column, Object value) {
        return cell(t, "View", column, value, null).get("VALUE");
    }

    @Test
    void eachTransformerRendersItsCell() {
        assertEquals("Dynamic Computer Group", value(new CustomGroupTransformer(), "CustomGroup.GROUP_CATEGORY", 2));
        assertEquals("1.5 KB", value(new FileSizeTransformer(), "F.SIZE", 1500L));
        assertEquals(Boolean.TRUE, value(new IntegerToBooleanTransformer(), "FileAuditOperation.IS_DIRECTORY", 1));
        // On D.STATUS the same transformer leaves VALUE empty and shows the status as prefix text
        // and a CSS class.
        assertEquals(Map.of("VALUE", "", "PREFIX_TEXT", "Blocked", "PREFIX_TEXT_CSS", "smp-status--blocked"),
                cell(new IntegerToBooleanTransformer(), "View", "D.STATUS", 3, null));
        // The renamed text is only expected in the TempAccessStatusReport view; in "View" the
        // resourceNameEdges test gets "--".
        assertEquals("All users", cell(new ResourceNameTransformer(), "TempAccessStatusReport", "UR.NAME", "All Users Group", null).get("VALUE"));
        // 90,061,000 ms is 86,400,000 (1 day) + 3,600,000 (1 h) + 60,000 (1 min) + 1,000 ms; the
        // remaining second is not shown in the days format.
        assertEquals("01 days, 01 hrs, 01mins", value(new TimeToDaysTransformer(), "T.TIME", 90_061_000L));
    }

    @Test
    void customGroupEdges() {
        CustomGroupTransformer t = new CustomGroupTransformer();
        // A lower-case column name still matches, and a Long category works as well as an Integer.
        assertEquals("All Computers Group", value(t, "customgroup.group_category", 10L));
        assertEquals(null, value(t, "CustomGroup.GROUP_CATEGORY", null));
        // An unknown category is passed through as it is, and GROUP_TYPE values are never
        // translated. A non-number gives "--".
        assertEquals(3, value(t, "CustomGroup.GROUP_CATEGORY", 3));
        assertEquals(2, value(t, "CustomGroup.GROUP_TYPE", 2));
        assertEquals("--", value(t, "CustomGroup.GROUP_CATEGORY", "x"));
    }

    @Test
    void fileSizeEdges() {
        FileSizeTransformer t = new FileSizeTransformer();
        assertEquals("--", value(t, "F.SIZE", null));
        assertEquals("0 Byte", value(t, "F.SIZE", 0));
        // A numeric string such as "1.5" gives "0" rather than "--".
        assertEquals("0", value(t, "F.SIZE", "1.5"));
    }

    @Test
    void integerToBooleanEdges() {
        IntegerToBooleanTransformer t = new IntegerToBooleanTransformer();
        for (Object v : new Object[] {null, 0}) {
            // null counts as 0, giving FALSE here and "Allowed" on D.STATUS.
            assertEquals(Boolean.FALSE, value(t, "FileAuditOperation.IS_DIRECTORY", v));
            assertEquals(Map.of("VALUE", "", "PREFIX_TEXT", "Allowed", "PREFIX_TEXT_CSS", "smp-status--allowed"), cell(t, "View", "D.STATUS", v, null));
        }
        // A non-numeric string yields the string "false", not Boolean.FALSE, on both columns.
        assertEquals("false", value(t, "FileAuditOperation.IS_DIRECTORY", "yes"));
        assertEquals("false", value(t, "D.STATUS", "yes"));
    }

    @Test
    void resourceNameEdges() {
        ResourceNameTransformer t = new ResourceNameTransformer();
        String view = "temporaryaccesspolicytrashlistview";
        // Both the view name and the value match in lower case.
        assertEquals("All users", cell(t, view, "ur.name", "all users group", null).get("VALUE"));
        assertEquals("pc1", cell(t, view, "UR.NAME", "pc1", null).get("VALUE"));
        assertEquals("--", cell(t, view, "UR.NAME", null, null).get("VALUE"));
        // Only UR.NAME in the matching view is rendered; another column or the default view gives
        // "--".
        assertEquals("--", cell(t, view, "R.NAME", "pc1", null).get("VALUE"));
        assertEquals("--", value(t, "UR.NAME", "pc1"));
    }

    @Test
    void timeToDaysEdges() {
        TimeToDaysTransformer t = new TimeToDaysTransformer();
        assertEquals("--", value(t, "T.TIME", -1L));
        // Below one day the format shows seconds. Exactly 86,400,000 ms switches to days without
        // seconds, and 86,399,999 ms truncates to 59 s.
        assertEquals("00 hrs, 00 mins, 00 secs", value(t, "T.TIME", 0L));
        assertEquals("01 days, 00 hrs, 00mins", value(t, "T.TIME", 86_400_000L));
        assertEquals("23 hrs, 59 mins, 59 secs", value(t, "T.TIME", 86_399_999L));
        assertEquals("--", value(t, "T.TIME", "soon"));
        // each time left is a day and whole minutes plus 59 s, shown without seconds: 59 s for a slow machine
        long now = System.currentTimeMillis();
        String type = "TemporaryAccess.DURATION_TYPE";
        // 1442 is read as minutes here, 1440 + 2, so the time left is one day, 2 minutes and about
        // 59 seconds.
        assertEquals("01 days, 00 hrs, 02mins", cell(t, "V", type, 1, Map.of("TempAccessStatus.APPLIED_TIME", now + 59_000, "TemporaryAccess.DURATION", 1442L)).get("VALUE"));
        // Applied in the distant past, so the duration has run out.
        assertEquals("--", cell(t, "V", type, 1, Map.of("TempAccessStatus.APPLIED_TIME", 1_000_000L, "TemporaryAccess.DURATION", 30L)).get("VALUE"));
        // The same duration passed as Integer 2 rather than Long gives "--".
        assertEquals("--", cell(t, "V", type, 1, Map.of("TempAccessStatus.APPLIED_TIME", now, "TemporaryAccess.DURATION", 2)).get("VALUE"));
        // Type 2 reads DURATION_TO instead: 90,059,000 ms is 1 day, 1 h, 0 min and 59 s.
        // "duration_type" without the table prefix still matches.
        assertEquals("01 days, 01 hrs, 00mins", cell(t, "V", "duration_type", 2, Map.of("TemporaryAccess.DURATION_TO", now + 90_059_000)).get("VALUE"));
        // Type 2 with no row map gives "--" instead of failing.
        assertEquals("--", cell(t, "V", type, 2, null).get("VALUE"));
    }
}
