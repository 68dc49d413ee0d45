// Stand-in of the host server: the base cell transformer of the web views.
package com.adventnet.sym.webclient.common.transformer;

import com.adventnet.client.components.web.TransformerContext;

public class NewViewRolecheckerTransformer {

    /**
     * Renders the cell as its value: VALUE is the property value as it is.
     */
    public void renderCell(TransformerContext tableContext) {
        tableContext.getRenderedAttributes().put("VALUE", tableContext.getPropertyValue());
    }
}
