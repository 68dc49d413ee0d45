// Stand-in of the host server: the controller of the server's own table views.
package com.adventnet.sym.webclient.common;

import com.adventnet.client.components.table.web.DMViewRetrieverAction;
import com.adventnet.client.view.web.ViewContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DCViewRetrieverAction extends DMViewRetrieverAction {

    /**
     * Called before the view is rendered; returns the page that renders it, here the given one.
     */
    public String processPreRendering(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String viewUrl) throws Exception {
        return viewUrl;
    }
}
