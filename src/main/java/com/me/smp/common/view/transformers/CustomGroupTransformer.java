/*
 * Renders the group category column of a list view as a localized label. The base role-checking
 * transformer renders the cell first. This class then overwrites the rendered VALUE only for the
 * CustomGroup.GROUP_CATEGORY column, and only when the stored number matches a known category
 * code. If anything in the process throws, the cell is set to "--" instead.
 */
package com.me.smp.common.view.transformers;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Logger;

public class CustomGroupTransformer extends NewViewRolecheckerTransformer {

    static String sourceClass = CustomGroupTransformer.class.getName();
    static Logger logger = Logger.getLogger("WebClientLogger");

    public void renderCell(TransformerContext tableContext) {

        String sourceMethod = "renderCell";
        ViewContext viewCtx = tableContext.getViewContext();
        String viewName = viewCtx.getUniqueId();
        String displayColumn = tableContext.getDisplayName();

        SyMLogger.info(logger, sourceClass, sourceMethod, "Entered into CustomGroupTransformer.renderCell() for the viewName: " + viewName + "and displayColumn: " + displayColumn);

        try {
            super.renderCell(tableContext);
            // A null value becomes "0", which matches none of the codes below, so the base
            // rendering is kept.
            String categoryValue = tableContext.getPropertyValue() != null ? tableContext.getPropertyValue().toString() : "0";
            HashMap columnProperties = tableContext.getRenderedAttributes();

            if (tableContext.getPropertyName().equalsIgnoreCase("CustomGroup.GROUP_CATEGORY")) {
                int category = Integer.parseInt(categoryValue);
                // Codes 1, 2, 5, 10 and 11 each map to a message key. Any other code, such as 3,
                // leaves VALUE as super.renderCell set it.
                if (category == 1) {
                    columnProperties.put("VALUE", I18N.getMsg("smp.cg.static_computer_group"));
                } else if (category == 2) {
                    columnProperties.put("VALUE", I18N.getMsg("smp.cg.dynamic_computers_group"));
                } else if (category == 5) {
                    columnProperties.put("VALUE", I18N.getMsg("smp.cg.static_unique_group"));
                } else if (category == 10) {
                    columnProperties.put("VALUE", I18N.getMsg("smp.cg.all_computers_group"));
                } else if (category == 11) {
                    columnProperties.put("VALUE", I18N.getMsg("smp.cg.free_edition_computer_group"));
                }
            }
        } catch (Exception ex) {
            // A non-integer value such as "abc" makes parseInt throw and lands here, so the cell
            // shows "--".
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while rendering cell value for vulnerability view: " + viewName, ex);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            columnProperties.put("VALUE", "--");
        }
    }
}
