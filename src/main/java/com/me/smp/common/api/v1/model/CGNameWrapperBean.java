package com.me.smp.common.api.v1.model;

import com.me.smp.common.api.v1.model.helpermodel.CustomGroupBean;

import java.util.List;

/**
 * The groups list of GET assets/dcmgroups; the same "cgs" list as CGWrapperBean.
 */
public class CGNameWrapperBean extends CGWrapperBean {

    public void setCgroGroupBeanList(List<CustomGroupBean> cgGroupBeanList) {
        setCgGroupBeanList(cgGroupBeanList);
    }
}
