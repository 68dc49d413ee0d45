// Stand-in of the host server: reading a posted request body in its declared character set.
package com.me.devicemanagement.framework.webclient.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

public class SYMClientUtil {

    private static SYMClientUtil symClientUtil = null;

    private SYMClientUtil() {
    }

    public static synchronized SYMClientUtil getInstance() {
        if (symClientUtil == null) {
            symClientUtil = new SYMClientUtil();
        }
        return symClientUtil;
    }

    /**
     * The given reader when there is one; otherwise a reader over the request body in the
     * request's character encoding, UTF-8 when none is declared or it is unknown.
     */
    public Reader getProperEncodedReader(HttpServletRequest request, Reader reader) throws IOException {
        if (reader != null) {
            return reader;
        }
        Charset charset = StandardCharsets.UTF_8;
        String encoding = request.getCharacterEncoding();
        if (encoding != null && Charset.isSupported(encoding)) {
            charset = Charset.forName(encoding);
        }
        return new BufferedReader(new InputStreamReader(request.getInputStream(), charset));
    }
}
