// Stand-in of the host server: the stored configuration of a view.
package com.adventnet.client.view.web;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;

public class ViewModel {

    private final String viewName;

    ViewModel(String viewName) {
        this.viewName = viewName;
    }

    /**
     * The view's ACTableViewConfig row (NAME = ViewConfiguration.VIEWNAME_NO of the view's name);
     * empty when the view is not configured.
     */
    public DataObject getViewConfiguration() throws Exception {
        Persistence persistence = Persistence.getInstance();
        DataObject viewDO = persistence.get("ViewConfiguration", new Criteria(Column.getColumn("ViewConfiguration", "VIEWNAME"), viewName, 0));
        Object viewNameNo = viewDO.isEmpty() ? null : viewDO.getFirstValue("ViewConfiguration", "VIEWNAME_NO");
        // an unknown view matches no NAME, which yields the empty DataObject
        return persistence.get("ACTableViewConfig", new Criteria(Column.getColumn("ACTableViewConfig", "NAME"), viewNameNo == null ? -1L : viewNameNo, 0));
    }
}
