package com.me.smp.common;

import com.adventnet.db.api.RelationalAPI;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import example.ExampleHost;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Base of the tests: one example host per JVM on a free port over an in-memory database that is
 * laid anew (schemas and seed rows) before each test. Login 1 'admin' holds every role.
 */
public abstract class HostTest {

    private static Server server;
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    @BeforeEach
    void freshDatabase() throws Exception {
        if (server == null) {
            System.setProperty("smp.db.url", "jdbc:h2:mem:smptest;DB_CLOSE_DELAY=-1");
            System.setProperty("server.home", Files.createTempDirectory("smp-home").toString());
            server = ExampleHost.start(0);
        }
        RelationalAPI.getInstance().executeUpdate("DROP ALL OBJECTS");
        RelationalAPI.getInstance().runScript("host-schema.sql");
        RelationalAPI.getInstance().runScript("smp-schema.sql");
    }

    @AfterEach
    void logout() {
        ApiFactoryProvider.getAuthUtilAccessAPI().setLoginID(null);
    }

    /** Runs one statement with its values as parameters. */
    protected static void sql(String sql, Object... params) throws Exception {
        RelationalAPI.getInstance().executeUpdate(sql, params);
    }

    protected static List<Object[]> rows(String sql, Object... params) throws Exception {
        return RelationalAPI.getInstance().executeQuery(sql, params);
    }

    /** The rows of a query, each as a list, so that whole tables compare with assertEquals. */
    protected static List<Object> rowLists(String sql) throws Exception {
        return List.of(rows(sql).stream().map(List::of).toArray());
    }

    /** A login with the given roles and scope (0 all computers, 1 the groups of LoginScopeToCG). */
    protected static void login(long id, String name, long scope, String... roles) throws Exception {
        sql("INSERT INTO AaaLogin VALUES (?, ?, ?, 1, ?)", id, id, name, scope);
        for (String role : roles) {
            sql("INSERT INTO AaaLoginRole VALUES (?, ?)", id, role);
        }
    }

    /** A managed, security-managed computer of customer 1 on the platform, member of the groups. */
    protected static void computer(long id, String name, int platform, long... groups) throws Exception {
        sql("INSERT INTO Resource (RESOURCE_ID, NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES (?, ?, 'WORKGROUP', 1, 1)", id, name);
        sql("INSERT INTO ManagedComputer VALUES (?, 61, 1)", id);
        sql("INSERT INTO Computer VALUES (?, ?, 'os')", id, platform);
        sql("INSERT INTO SecurityManagedResource (RESOURCE_ID) VALUES (?)", id);
        for (long group : groups) {
            sql("INSERT INTO CustomGroupMemberRel VALUES (?, ?)", group, id);
        }
    }

    /** A static computer group (type 1, category 1) of customer 1. */
    protected static void group(long id, String name) throws Exception {
        sql("INSERT INTO Resource (RESOURCE_ID, NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES (?, ?, 'WORKGROUP', 101, 1)", id, name);
        sql("INSERT INTO CustomGroup VALUES (?, 1, 1, '', TRUE, 'admin')", id);
    }

    /** Calls the example host; login null sends no X-Login header. */
    protected static HttpResponse<String> call(String method, String path, String login, String jsonBody) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(server.getURI().toString().replaceAll("/$", "") + path))
                .method(method, jsonBody == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(jsonBody))
                .header("Content-Type", "application/json");
        if (login != null) {
            request.header("X-Login", login);
        }
        return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    protected static HttpResponse<String> get(String path) throws Exception {
        return call("GET", path, "admin", null);
    }
}
