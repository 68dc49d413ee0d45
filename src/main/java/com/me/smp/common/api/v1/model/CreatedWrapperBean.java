/*
 * Carries a single Long id, which Jackson serializes under the key "id".
 */
package com.me.smp.common.api.v1.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CreatedWrapperBean {
    @JsonProperty("id")
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
