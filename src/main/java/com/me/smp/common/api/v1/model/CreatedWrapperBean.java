package com.me.smp.common.api.v1.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CreatedWrapperBean {
    @JsonProperty("id")
    private Long iD;

    public Long getiD() {
        return iD;
    }

    public void setiD(Long iD) {
        this.iD = iD;
    }
}
