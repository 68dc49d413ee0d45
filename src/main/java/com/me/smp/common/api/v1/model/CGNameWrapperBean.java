package com.me.smp.common.api.v1.model;

/**
 * The groups list of GET assets/dcmgroups; the same "cgs" list as CGWrapperBean.
 */
public class CGNameWrapperBean extends CGWrapperBean {
}
