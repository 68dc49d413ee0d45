// Stand-in of the host server: the example host that loads the SMP module.
package example;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;
import com.me.smp.common.agent.SMPAgentStatusServlet;
import com.me.smp.common.api.jersey.SMPJerseyController;
import com.me.smp.common.api.v1.controller.SmpCGAPIController;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.Principal;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.filter.RolesAllowedDynamicFeature;
import org.glassfish.jersey.servlet.ServletContainer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Does the host's part for the SMP module: opens the database, creates the schemas and serves the
 * module's REST controllers (/api), its agent servlet (/agent/smpstatus) and the custom group calls
 * of SmpCGAPIController (/dcapi/customgroups). Callers name their login in the X-Login header.
 */
public class ExampleHost {

    private static final Logger LOGGER = Logger.getLogger("ExampleHost");

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(System.getProperty("smp.port", "8085"))).join();
    }

    /** Opens the database, creates the schemas and starts serving on 127.0.0.1:port (0 = any free port). */
    public static Server start(int port) throws Exception {
        String dbUrl = System.getProperty("smp.db.url", "jdbc:h2:./smpdb;AUTO_SERVER=TRUE");
        System.setProperty("smp.db.url", dbUrl);
        RelationalAPI.getInstance().runScript("host-schema.sql");
        RelationalAPI.getInstance().runScript("smp-schema.sql");

        ResourceConfig config = new ResourceConfig(SMPJerseyController.getSMPJerseyControllers());
        config.register(JacksonFeature.class);
        config.register(RolesAllowedDynamicFeature.class);

        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
        context.setContextPath("/");
        context.addServlet(new ServletHolder(new ServletContainer(config)), "/api/*");
        context.addServlet(new ServletHolder(new SMPAgentStatusServlet()), "/agent/smpstatus");
        context.addServlet(new ServletHolder(new CustomGroupServlet()), "/dcapi/customgroups/*");
        FilterHolder login = new FilterHolder(new LoginFilter());
        context.addFilter(login, "/api/*", EnumSet.of(DispatcherType.REQUEST));
        context.addFilter(login, "/dcapi/*", EnumSet.of(DispatcherType.REQUEST));

        Server server = new Server(new InetSocketAddress("127.0.0.1", port));
        server.setHandler(context);
        server.start();
        LOGGER.log(Level.INFO, "SMP example host on {0} with database {1}", new Object[]{server.getURI(), dbUrl});
        return server;
    }

    /** The header X-Login names the login (AaaLogin.NAME); an unknown or missing login gets 401. */
    static class LoginFilter implements Filter {
        public void init(FilterConfig filterConfig) { }

        public void destroy() { }

        public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
            HttpServletRequest request = (HttpServletRequest) req;
            String loginName = request.getHeader("X-Login");
            DCUser user = null;
            try {
                if (loginName != null) {
                    List<Object[]> rows = RelationalAPI.getInstance().executeQuery("SELECT LOGIN_ID FROM AaaLogin WHERE NAME = ?", loginName);
                    user = rows.isEmpty() ? null : DCUser.getUser(((Number) rows.get(0)[0]).longValue());
                }
            } catch (Exception ex) {
                throw new ServletException("Login lookup failed for " + loginName, ex);
            }
            if (user == null) {
                ((HttpServletResponse) res).sendError(HttpServletResponse.SC_UNAUTHORIZED, "Unknown or missing X-Login");
                return;
            }
            final Long loginId = user.getLoginID();
            final String name = user.getLoginName();
            request.setAttribute("DCUser", user);
            request.setAttribute("USER_ID", user.getUserID());
            request.setAttribute("LOGIN_NAME", name);
            request.setAttribute("CUSTOMER_ID", user.getCustomerID());
            HttpServletRequestWrapper wrapped = new HttpServletRequestWrapper(request) {
                @Override
                public boolean isUserInRole(String role) {
                    try {
                        return DCCoreUserHandler.isUserInRole(loginId, role);
                    } catch (Exception ex) {
                        LOGGER.log(Level.WARNING, "Role check failed", ex);
                        return false;
                    }
                }

                @Override
                public Principal getUserPrincipal() {
                    return () -> name;
                }
            };
            ApiFactoryProvider.getAuthUtilAccessAPI().setLoginID(loginId);
            try {
                chain.doFilter(wrapped, res);
            } finally {
                ApiFactoryProvider.getAuthUtilAccessAPI().setLoginID(null);
            }
        }
    }

    /** One path per SmpCGAPIController call; query parameters and JSON body keys become the parameter list. */
    static class CustomGroupServlet extends HttpServlet {
        private final SmpCGAPIController controller = new SmpCGAPIController();

        @Override
        protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
            String call = request.getMethod() + " " + (request.getPathInfo() == null ? "/" : request.getPathInfo());
            String body = request.getReader().lines().collect(Collectors.joining("\n")).trim();
            HashMap<String, Object> params = new HashMap<>();
            for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
                params.put(entry.getKey(), entry.getValue()[0]);
            }
            try {
                JSONObject json = body.isEmpty() ? new JSONObject() : new JSONObject(body);
                for (String key : json.keySet()) {
                    if (json.get(key) != JSONObject.NULL) {
                        params.put(key, json.get(key));
                    }
                }
            } catch (JSONException ex) {
                response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Body is not a JSON object: " + ex.getMessage());
                return;
            }
            params.put("loginid", String.valueOf(ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID()));
            APIRequest apiRequest = new APIRequest(params);
            JSONObject answer;
            switch (call) {
                case "GET /": answer = controller.getAllCustomGroups(apiRequest); break;
                case "GET /details": answer = controller.getGroupDetails(apiRequest); break;
                case "GET /members": answer = controller.getCustomGroupMembers(apiRequest); break;
                case "POST /": answer = controller.addCustomGroup(apiRequest); break;
                case "POST /delete": answer = controller.deleteCustomGroup(apiRequest); break;
                case "POST /addmembers": answer = controller.addMembersToCG(apiRequest); break;
                case "POST /removemembers": answer = controller.removeMembersFromCG(apiRequest); break;
                default: response.sendError(HttpServletResponse.SC_NOT_FOUND, "No such call: " + call); return;
            }
            response.setStatus(answer.optInt("response_code", HttpServletResponse.SC_OK));
            response.setContentType("application/json");
            response.getWriter().write(answer.toString());
        }
    }
}
