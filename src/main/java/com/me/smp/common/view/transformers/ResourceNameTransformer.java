/*
 * Shows a user or group name only in the temporary access policy and status views. After the base
 * transformer renders, VALUE is set to the name for the UR.NAME column of those four views, with
 * "All Users Group" shown as "All users". Every other column or view gets "--".
 */
package com.me.smp.common.view.transformers;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Logger;

public class ResourceNameTransformer extends NewViewRolecheckerTransformer {

    static String sourceClass = ResourceNameTransformer.class.getName();
    static Logger logger = Logger.getLogger("WebClientLogger");

    @Override
    public void renderCell(TransformerContext tableContext) {

        String sourceMethod = "renderCell";
        ViewContext viewCtx = tableContext.getViewContext();
        String viewName = viewCtx.getUniqueId();
        String displayColumn = tableContext.getDisplayName();
        String columnAlias = tableContext.getPropertyName();

        SyMLogger.info(logger, sourceClass, sourceMethod, "Entered into ResourceNameTransformer.renderCell() for the viewName: " + viewName + "and displayColumn: " + displayColumn);

        try{
            super.renderCell(tableContext);
            // toString is called directly, so a null property value throws and the catch below
            // shows "--".
            String resourceName = tableContext.getPropertyValue().toString();
            HashMap columnProperties = tableContext.getRenderedAttributes();
            if(resourceName == null) {
                columnProperties.put("VALUE", "--");
            }
            else if (viewName.equalsIgnoreCase("TemporaryAccessPolicyListView") || viewName.equalsIgnoreCase("TemporaryAccessPolicyTrashListView") || viewName.equalsIgnoreCase("TempAccessStatusReport") || viewName.equalsIgnoreCase("TempAccessAllStatusReport")) {
                if (columnAlias.equalsIgnoreCase("UR.NAME")) {
                    // Only the exact group name, in any letter case, is relabelled. For example,
                    // "all users group" becomes "All users", while "Sales" is shown unchanged.
                    columnProperties.put("VALUE", resourceName.equalsIgnoreCase("All Users Group") ? "All users" : resourceName);
                } else {
                    columnProperties.put("VALUE", "--");
                }
            }
            else {
                // Any other view shows "--" even when a name is present.
                columnProperties.put("VALUE", "--");
            }
        }
        catch (Exception ex){
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while rendering cell value for vulnerability view: "+viewName, ex);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            columnProperties.put("VALUE", "--");
        }
    }
}
