// Stand-in of the host server: one view being rendered for one request.
package com.adventnet.client.view.web;

import javax.servlet.http.HttpServletRequest;

public class ViewContext {

    private final String viewName;
    private final HttpServletRequest request;
    private ViewModel model;

    private ViewContext(String viewName, HttpServletRequest request) {
        this.viewName = viewName;
        this.request = request;
    }

    public static ViewContext getViewContext(String viewName, HttpServletRequest request) {
        return new ViewContext(viewName, request);
    }

    /**
     * The view's name.
     */
    public String getUniqueId() {
        return viewName;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public synchronized ViewModel getModel() {
        if (model == null) {
            model = new ViewModel(viewName);
        }
        return model;
    }
}
