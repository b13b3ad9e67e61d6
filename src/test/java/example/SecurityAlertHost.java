/*
 * Runs the security alert module inside an embedded Jetty server for local trials. start first
 * writes ../conf/product.conf and ../conf/secalt.properties, then creates the AlertService and
 * publishes its URL as the system property secalt.url, and registers the Persistence and Scheduler
 * beans. After that it maps the contact-update servlets on a loopback server, starts the server,
 * and only then runs the contact init for the chosen install kind. secalt.properties names the
 * nested handler classes by class name; the ec flag decides which data handler is named and which
 * contact class is initialised.
 */
package example;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.json.JSONObject;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.Persistence;
import com.adventnet.taskengine.internal.SchedulerBean;
import com.zoho.me.security.alert.bean.ECSecurityAlertDataHandler;
import com.zoho.me.security.alert.bean.PullNotificationHandler;
import com.zoho.me.security.alert.bean.SecurityAlertDataHandler;
import com.zoho.me.security.alert.common.AlertCommonData;
import com.zoho.me.security.alert.common.Constants;
import com.zoho.me.security.alert.common.ContactUpdate;
import com.zoho.me.security.alert.common.ECContactUpdate;
import com.zoho.me.security.alert.common.SecurityAlertContact;
import com.zoho.me.security.alert.common.ec.AlertCommonECData;
import com.zoho.me.security.alert.common.ec.ECSecurityAlertContact;

import example.alerts.AlertService;

/**
 * Example product hosting the security alert module, run from its installation's bin folder: lays out ../conf, registers
 * the persistence and scheduler beans, starts the alert service replacement and serves the module's servlets.
 */
public class SecurityAlertHost {
    /**
     * Shared by both data handlers and the notification handler as the product name they report.
     */
    public static final String PRODUCT = "Example Product";
    /**
     * Set by each call to start; main reads it only after start returns, and it is null before the
     * first call.
     */
    public static AlertService service;

    public static void main(String[] args) throws Exception {
        // The flag is taken only from the last argument.
        boolean ec = args.length > 0 && args[args.length - 1].equals("ec");
        // Port examples: ["9090","ec"] has length 2 > 1, giving port 9090; ["ec"] has length 1,
        // which is not > 1, giving 8080; ["9090"] gives 9090; no arguments gives 8080. A
        // non-numeric first argument throws NumberFormatException.
        Server server = start(args.length > (ec ? 1 : 0) ? Integer.parseInt(args[0]) : 8080, ec);
        System.out.println("Security alert host: " + server.getURI() + (ec ? " (EC install: POST eccntupt, ecunsub)" : " (POST cntupt, unsub, makeprimary; eccntupt, ecunsub need the argument ec)"));
        System.out.println("Alert service replacement: " + service.getUrl());
        // Blocks the main thread until the server stops.
        server.join();
    }

    public static Server start(int port) throws Exception {
        return start(port, false);
    }

    /** With ec, runs as an EC install: an ECSecurityAlertDataHandler as data_handler and ECSecurityAlertContact.init. */
    public static Server start(int port, boolean ec) throws Exception {
        // The path is relative to the working directory; no error is raised if the folder already
        // exists.
        Files.createDirectories(Path.of("../conf"));
        // Overwritten on every start.
        Files.writeString(Path.of("../conf/product.conf"), "product.version=11.0\nproduct.build_number=110000\n");
        Properties secalt = new Properties();
        secalt.setProperty("data_handler", (ec ? ECDataHandler.class : DataHandler.class).getName());
        secalt.setProperty("notification_handler", NotificationHandler.class.getName());
        try (OutputStream out = Files.newOutputStream(Path.of("../conf/secalt.properties"))) {
            secalt.store(out, null);
        }
        service = new AlertService();
        // Set after the service exists, so getUrl has a value to publish.
        System.setProperty("secalt.url", service.getUrl());
        BeanUtil.register("Persistence", new Persistence());
        BeanUtil.register("Scheduler", new SchedulerBean());

        // Binds to loopback only, so the servlets cannot be reached from other hosts.
        Server server = new Server(new InetSocketAddress("127.0.0.1", port));
        ServletContextHandler context = new ServletContextHandler();
        // One servlet class serves all three paths.
        for (String path : new String[] {"/cntupt", "/unsub", "/makeprimary"}) {
            context.addServlet(ContactUpdate.class, path);
        }
        for (String path : new String[] {"/eccntupt", "/ecunsub"}) {
            context.addServlet(ECContactUpdate.class, path);
        }
        server.setHandler(context);
        // The server is started before init runs.
        server.start();
        if (ec) {
            new ECSecurityAlertContact().init(true);
        } else {
            new SecurityAlertContact().init(true);
        }
        return server;
    }

    /**
     * Data handler for a standard install: it lets every request update contacts and reports no
     * proxy settings.
     */
    public static class DataHandler implements SecurityAlertDataHandler {
        @Override
        public AlertCommonData getCommanData() {
            return new AlertCommonData(PRODUCT);
        }

        @Override
        public boolean allowUserToUpdate(HttpServletRequest req) {
            return true;
        }

        @Override
        public Properties getProxy() {
            return null;
        }
    }

    /**
     * EC counterpart of DataHandler, with the same open update rule and no proxy.
     */
    public static class ECDataHandler implements ECSecurityAlertDataHandler {
        @Override
        public AlertCommonECData getCommanData() {
            return new AlertCommonECData(PRODUCT);
        }

        @Override
        public boolean allowUserToUpdate(HttpServletRequest req) {
            return true;
        }

        @Override
        public Properties getProxy() {
            return null;
        }
    }

    /**
     * Takes all notification types with no filter field or value, and keeps the last payload it
     * receives.
     */
    public static class NotificationHandler implements PullNotificationHandler {
        /**
         * Static, so the last payload can be read from outside any handler instance; it is null
         * until the first push.
         */
        public static JSONObject received;

        @Override
        public void pushNotificationData(JSONObject data) {
            // Each push replaces the previous payload.
            received = data;
            System.out.println("Security notifications: " + data);
        }

        @Override
        public String getProductName() {
            return PRODUCT;
        }

        @Override
        public String getFilterByField() {
            return null;
        }

        @Override
        public String getFilterByFieldValue() {
            return null;
        }

        @Override
        public Constants.Notificaitons getNotificationType() {
            return Constants.Notificaitons.All_notifications;
        }
    }
}
