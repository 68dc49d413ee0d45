// Stand-in of the host server: the calls the host makes into the security add-on.
package com.me.dc.server.factory.smp;

import java.util.Properties;

public interface UESAPIFactory {

    boolean isCGMappedToSecurityCollection(Long cgId);

    void updateHelpUrlInServerInfoProps(Properties serverInfoProps);
}
