/*
 * Turns an integer flag column into either a boolean or a status label. The base transformer
 * renders first. For the FileAuditOperation.IS_DIRECTORY column, VALUE becomes Boolean.TRUE for a
 * positive flag and Boolean.FALSE otherwise. For every other column, VALUE is emptied and a
 * localized Allowed or Blocked prefix text with a matching CSS class is set instead.
 */
package com.me.smp.common.view.transformers;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Logger;

public class IntegerToBooleanTransformer extends NewViewRolecheckerTransformer {
    static String sourceClass = IntegerToBooleanTransformer.class.getName();
    static Logger logger = Logger.getLogger("WebClientLogger");

    @Override
    public void renderCell(TransformerContext tableContext) {

        String sourceMethod = "renderCell";
        ViewContext viewCtx = tableContext.getViewContext();
        String viewName = viewCtx.getUniqueId();
        String displayColumn = tableContext.getDisplayName();

        SyMLogger.info(logger, sourceClass, sourceMethod, "Entered into ResourceNameTransformer.renderCell() for the viewName: " + viewName + "and displayColumn: " + displayColumn);

        try {
            super.renderCell(tableContext);
            String flagValue = tableContext.getPropertyValue() != null ? tableContext.getPropertyValue().toString() : null;
            HashMap columnProperties = tableContext.getRenderedAttributes();

            if (tableContext.getPropertyName().equalsIgnoreCase("FileAuditOperation.IS_DIRECTORY")) {
                // Null, zero and negative flags are all treated as false; for example "3" gives
                // TRUE and "0" gives FALSE.
                if (flagValue == null) {
                    columnProperties.put("VALUE", Boolean.FALSE);
                } else if (Integer.parseInt(flagValue) > 0) {
                    columnProperties.put("VALUE", Boolean.TRUE);
                } else {
                    columnProperties.put("VALUE", Boolean.FALSE);
                }
            } else {
                // VALUE is cleared so that only the prefix text and its style class show. A null
                // flag counts as allowed, as does zero.
                if (flagValue == null) {
                    columnProperties.put("VALUE", "");
                    columnProperties.put("PREFIX_TEXT", I18N.getMsg("dc.common.ALLOWED"));
                    columnProperties.put("PREFIX_TEXT_CSS", "smp-status--allowed");
                } else if (Integer.parseInt(flagValue) > 0) {
                    columnProperties.put("VALUE", "");
                    columnProperties.put("PREFIX_TEXT", I18N.getMsg("smp.dcm.blocked"));
                    columnProperties.put("PREFIX_TEXT_CSS", "smp-status--blocked");
                } else {
                    columnProperties.put("VALUE", "");
                    columnProperties.put("PREFIX_TEXT", I18N.getMsg("dc.common.ALLOWED"));
                    columnProperties.put("PREFIX_TEXT_CSS", "smp-status--allowed");
                }
            }
        } catch (Exception ex) {
            // A non-integer flag such as "yes" makes parseInt throw before any put. The cell then
            // gets the string "false" rather than a Boolean or a prefix label.
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while rendering cell value for vulnerability view: " + viewName, ex);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            columnProperties.put("VALUE", "false");
        }
    }
}
