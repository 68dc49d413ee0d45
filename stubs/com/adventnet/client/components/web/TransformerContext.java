// Stand-in of the host server: what a cell transformer gets for one table cell; the host fills it.
package com.adventnet.client.components.web;

import com.adventnet.client.view.web.ViewContext;

import java.util.HashMap;
import java.util.Map;

public class TransformerContext {

    private final ViewContext viewContext;
    private final String propertyName;
    private final Object propertyValue;
    private final String displayName;
    private final Map<String, Object> associatedPropertyValues;
    private final HashMap<String, Object> renderedAttributes = new HashMap<>();

    /**
     * propertyName is the column as "Table.COLUMN" (or its alias); associated values are the
     * other columns of the same row, by the same kind of name.
     */
    public TransformerContext(ViewContext viewContext, String propertyName, Object propertyValue, String displayName, Map<String, Object> associatedPropertyValues) {
        this.viewContext = viewContext;
        this.propertyName = propertyName;
        this.propertyValue = propertyValue;
        this.displayName = displayName;
        this.associatedPropertyValues = associatedPropertyValues == null ? new HashMap<>() : new HashMap<>(associatedPropertyValues);
    }

    public ViewContext getViewContext() {
        return viewContext;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public Object getPropertyValue() {
        return propertyValue;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Object getAssociatedPropertyValue(String propertyName) {
        return associatedPropertyValues.get(propertyName);
    }

    /**
     * What the cell shows, filled by the transformers: VALUE, and optionally PREFIX_TEXT and
     * PREFIX_TEXT_CSS.
     */
    public HashMap<String, Object> getRenderedAttributes() {
        return renderedAttributes;
    }
}
