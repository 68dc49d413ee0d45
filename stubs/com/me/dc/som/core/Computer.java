// Stand-in of the host server: the identity an agent reports for its computer.
package com.me.dc.som.core;

public class Computer {

    private String computerName;
    private String domainName;
    private Long customerId;
    private String uniqueValue;
    private Integer osPlatform;

    public Computer(String computerName, String domainName, Long customerId, String uniqueValue, Integer osPlatform) {
        this.computerName = computerName;
        this.domainName = domainName;
        this.customerId = customerId;
        this.uniqueValue = uniqueValue;
        this.osPlatform = osPlatform;
    }

    public String getComputerName() {
        return computerName;
    }

    public String getDomainName() {
        return domainName;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public String getUniqueValue() {
        return uniqueValue;
    }

    public Integer getOsPlatform() {
        return osPlatform;
    }
}
