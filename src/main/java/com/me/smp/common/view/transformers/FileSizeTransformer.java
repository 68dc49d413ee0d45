/*
 * Shows a byte-count column as a human-readable size. After the base transformer renders the cell,
 * VALUE is replaced as follows: "--" for a null value, SMPUtil's unit conversion for a positive
 * count, and "0 Byte" for zero or a negative count.
 */
package com.me.smp.common.view.transformers;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;
import com.me.smp.common.util.SMPUtil;

import java.util.HashMap;
import java.util.logging.Logger;

public class FileSizeTransformer extends NewViewRolecheckerTransformer {

    static String sourceClass = FileSizeTransformer.class.getName();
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
            // Null stays null here so that a missing value can be told apart from a real zero.
            String byteData = tableContext.getPropertyValue() != null ? tableContext.getPropertyValue().toString() : null;
            HashMap columnProperties = tableContext.getRenderedAttributes();

            if (byteData == null) {
                columnProperties.put("VALUE", "--");
            } else if (Long.parseLong(byteData) > 0) {
                columnProperties.put("VALUE", SMPUtil.getInstance().convertByteToHigherDecimalUnits(Double.parseDouble(byteData)));
            } else {
                columnProperties.put("VALUE", "0 Byte");
            }
        } catch (Exception ex) {
            // Any parse failure shows "0" rather than "--".
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while rendering cell value for vulnerability view: " + viewName, ex);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            columnProperties.put("VALUE", "0");
        }
    }

}
