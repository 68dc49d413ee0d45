/*
 * Holds the list of custom group beans that Jackson reads and writes under the JSON property name
 * "cgs".
 */
package com.me.smp.common.api.v1.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.me.smp.common.api.v1.model.helpermodel.CustomGroupBean;

import java.util.List;

public class CGWrapperBean 
{
    @JsonProperty("cgs")
    private List<CustomGroupBean> cgGroupBeanList;

    public List<CustomGroupBean> getCgGroupBeanList() {
        return cgGroupBeanList;
    }

    public void setCgGroupBeanList(List<CustomGroupBean> cgGroupBeanList) {
        this.cgGroupBeanList = cgGroupBeanList;
    }
}
