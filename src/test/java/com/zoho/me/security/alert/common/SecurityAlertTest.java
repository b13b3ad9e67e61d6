/*
 * Drives the security alert code end to end through the example host's HTTP endpoints and an
 * in-process replacement of the alert service, then checks both the saved properties and what the
 * service recorded. The host starts once. Before each test, development mode and the standard data
 * handler are set and the configuration is reinitialised, which removes the schedules and the
 * saved installation id, so tests do not see each other's registrations. Paths are relative to the
 * install's bin folder, so the tests are skipped when run from anywhere else.
 */
package com.zoho.me.security.alert.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.Persistence;
import com.adventnet.taskengine.Scheduler;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.util.PersistenceUtil;
import com.zoho.framework.utils.crypto.CryptoUtil;
import com.zoho.me.security.alert.bean.EmailVerificationSch;
import com.zoho.me.security.alert.common.ec.ECSecurityAlertContact;
import com.zoho.me.security.alert.common.prdimp.ScheduleTasks;

import example.SecurityAlertHost;
import example.alerts.AlertService;

/** Runs in <install>/bin (surefire execution security-alert) against the example host and the alert service replacement. */
class SecurityAlertTest {
    /**
     * Names under which both the schedule and its task are stored, used with getAllTaskInput and
     * the PersistenceUtil lookups.
     */
    static final String CONTACTS = "SecurityAlertContactCollection";
    static final String VERIFICATION = "Security Subscribe Email Verification";
    static String host;
    static AlertService service;

    @BeforeAll
    static void startHost() throws Exception {
        assumeTrue(new File("").getAbsoluteFile().getName().equals("bin"), "needs the working directory <install>/bin");
        // Port 0 lets the server pick a free port; endpoint names are appended straight onto this
        // base URI, as in host + "cntupt".
        host = SecurityAlertHost.start(0).getURI().toString();
        service = SecurityAlertHost.service;
    }

    @BeforeEach
    void reinit() {
        configure("development.mode", "true", "init_time", "1", "data_handler", SecurityAlertHost.DataHandler.class.getName());
        Config.getInstance().reinit();
    }

    @Test
    void contactUpdateAndUnsubscribe() throws Exception {
        assertEquals("success", register());
        Properties saved = saved();
        JSONObject contact = new JSONObject(CryptoUtil.decrypt(saved.getProperty("contact_info"), 2));
        assertEquals("a@x.com", contact.getString("Primary_contact_email"));
        assertEquals("Pending", contact.getJSONObject("digest").getJSONObject("b@x.com").getString("Status"));
        assertEquals(contact.getJSONObject("digest").toString(), service.getInstallation(saved.getProperty("installation_id")).getJSONObject("digest").toString());

        assertEquals(3000, new JSONObject(post(host + "unsub", "email=b@x.com&type=all")).getInt("code"));
        assertEquals("", Config.getInstance().getCcs());
        assertEquals("Opt-out", service.getInstallation(id()).getJSONObject("digest").getJSONObject("b@x.com").getString("Status"));
    }

    @Test
    void ecContactUpdateAndUnsubscribe() throws Exception {
        assertEquals("success", registerEC());
        assertEquals("c@x.com,d@x.com", new JSONObject(CryptoUtil.decrypt(saved().getProperty("contact_info"), 2)).getString("contacts"));
        assertNotNull(service.getInstallation(id()));

        assertEquals("success", new JSONObject(post(host + "ecunsub", "email=d@x.com&type=all")).getString("msg"));
        assertEquals("c@x.com", Config.getInstance().getContacts());
        assertEquals("Opt-out", service.getInstallation(id()).getJSONObject("digest").getJSONObject("d@x.com").getString("Status"));
    }

    @Test
    void makePrimary() throws Exception {
        register();
        assertEquals("success", post(host + "makeprimary", "email=b@x.com"));
        assertEquals("b@x.com", Config.getInstance().getPrimaryContact());
        assertEquals("a@x.com", Config.getInstance().getCcs());
        assertEquals("b@x.com", service.getInstallation(id()).getJSONObject("forms").getJSONObject("contact").getString("Primary_contact_email"));
    }

    @Test
    void makePrimaryPlusAddress() throws Exception {
        post(host + "cntupt", "Primary_contact_email=a@x.com&Country=India&Organization_name=Org&cc=dan%2Bsec@x.com");
        assertEquals("success", post(host + "makeprimary", "email=dan%2Bsec@x.com"));
        assertEquals("dan+sec@x.com", service.getInstallation(id()).getJSONObject("forms").getJSONObject("contact").getString("Primary_contact_email"));
    }

    @Test
    void makePrimaryRefusedByTheService() throws Exception {
        register();
        assertEquals("error", post(host + "makeprimary", "email=z@x.com"));
        assertEquals("a@x.com", Config.getInstance().getPrimaryContact());
    }

    @Test
    void contactCollectionTaskPushesBuildUpdate() throws Exception {
        register();
        // Registration leaves exactly one input for the contact collection task.
        assertEquals(1, ((Scheduler) BeanUtil.lookup("Scheduler")).getAllTaskInput(CONTACTS, CONTACTS).size());
        Util.putScheduleInRetry(PersistenceUtil.getIDByNameForTask(CONTACTS), 0);
        // Polls at most 100 times, 100 ms apart (about ten seconds), until the run requested above
        // has stored build 110000.
        for (int i = 0; i < 100 && !Config.getInstance().getLastUpdateBuild().equals("110000"); i++) {
            Thread.sleep(100);
        }
        assertEquals("110000", Config.getInstance().getLastUpdateBuild());
        assertEquals("110000", service.getInstallation(id()).getString("build"));
        assertEquals("11.0", service.getInstallation(id()).getString("version"));
    }

    @Test
    void emailVerificationTaskUnschedulesWhenAllAnswered() throws Exception {
        register();
        Scheduler scheduler = (Scheduler) BeanUtil.lookup("Scheduler");
        // Built from the schedule and task ids that registration stored under the verification
        // name, so executeTask works on the live schedule.
        TaskContext context = new TaskContext(PersistenceUtil.getIDByNameForSchedule(VERIFICATION), PersistenceUtil.getIDByNameForTask(VERIFICATION));
        answer("a@x.com", "Opt-in");
        new EmailVerficationSchedule().executeTask(context);
        assertEquals("Opt-in", Config.getInstance().getEmailVerificationStatus("a@x.com"));
        assertEquals(1, scheduler.getAllTaskInput(VERIFICATION, VERIFICATION).size());
        answer("b@x.com", "Opt-out");
        new EmailVerficationSchedule().executeTask(context);
        assertEquals(0, scheduler.getAllTaskInput(VERIFICATION, VERIFICATION).size());

        // Starts over with the EC handler to check the EC schedule class in the same way; both EC
        // contacts answer before it runs.
        reinit();
        registerEC();
        answer("c@x.com", "Opt-in");
        answer("d@x.com", "Opt-in");
        new com.zoho.me.security.alert.common.ec.EmailVerficationSchedule().executeTask(
                new TaskContext(PersistenceUtil.getIDByNameForSchedule(VERIFICATION), PersistenceUtil.getIDByNameForTask(VERIFICATION)));
        assertEquals("Opt-in", Config.getInstance().getEmailVerificationStatus("d@x.com"));
        assertEquals(0, scheduler.getAllTaskInput(VERIFICATION, VERIFICATION).size());
    }

    @Test
    void notificationsReachTheProductHandler() throws Exception {
        service.addNotification(SecurityAlertHost.PRODUCT, new JSONObject().put("view", "Html_notification").put("title", "CVE-1"));
        service.addNotification("Other Product", new JSONObject().put("view", "Html_notification").put("title", "CVE-2"));
        new NotificationSchedule().executeTask(null);
        // Of the two queued notifications, only the one for the host's product reaches the
        // handler.
        assertEquals("[{\"view\":\"Html_notification\",\"title\":\"CVE-1\"}]", SecurityAlertHost.NotificationHandler.received.getJSONArray("notifications").toString());
        // received is static, so it is reset before each delivery to make sure the next assertion
        // sees only the new one.
        SecurityAlertHost.NotificationHandler.received = null;
        new ScheduleTasks().invokeNotificationHandler();
        assertEquals("CVE-1", SecurityAlertHost.NotificationHandler.received.getJSONArray("notifications").getJSONObject(0).getString("title"));
        // Delivery is expected to work with the EC data handler as well.
        configure("data_handler", SecurityAlertHost.ECDataHandler.class.getName());
        SecurityAlertHost.NotificationHandler.received = null;
        new NotificationSchedule().executeTask(null);
        assertNotNull(SecurityAlertHost.NotificationHandler.received);
    }

    @Test
    void buildNumberFromEachFile() throws Exception {
        // product.conf is read and deleted so it cannot supply a number before its turn, and is
        // written back at the end.
        Path productConf = Path.of("../conf/product.conf");
        String product = Files.readString(productConf);
        Files.delete(productConf);
        Files.createDirectories(Path.of("../html"));
        // Each file written outranks the ones written before it, since the result is always the
        // newest value: with the first two present, 5 - 1 gives 4 from conf/About.properties.
        String[][] files = {{"../conf/build_info.properties", "BUILDNUMBER=5"}, {"../conf/About.properties", "product.build.number=4"},
                {"../html/About.properties", "BUILD_NUMBER=3"}, {"../conf/product.conf", "buildnumber=2"}, {"../conf/buildInfo.xml", "<BUILDINFO><BUILD number=\"1\"/></BUILDINFO>"}};
        for (int i = 0; i < files.length; i++) {
            Files.writeString(Path.of(files[i][0]), files[i][1]);
            assertEquals(Integer.toString(5 - i), new CollectBuildNumber().getBuildNumber());
        }
        for (String[] file : files) {
            Files.delete(Path.of(file[0]));
        }
        Files.writeString(productConf, product);
    }

    @Test
    void ecBuildUpdateWithATwoWordCountry() throws Exception {
        configure("data_handler", SecurityAlertHost.ECDataHandler.class.getName());
        // United+States is the form encoding of a two-word country; the EC build update must still
        // reach the service.
        post(host + "eccntupt", "contacts=c@x.com&Country=United+States&Organization_name=Org");
        new ECSecurityAlertContact().updateBuilInfo("110000", "11.0");
        assertEquals("110000", service.getInstallation(id()).getString("build"));
    }

    @Test
    void uninstallNotice() throws Exception {
        registerEC();
        // The uninstall notice answers ok and the service marks the installation as uninstalled.
        assertEquals("ok", new ECSecurityAlertContact().uninstall().getString("msg"));
        assertTrue(service.getInstallation(id()).getBoolean("uninstalled"));
    }

    @Test
    void reinitRemovesTheSchedules() throws Exception {
        register();
        assertNotNull(PersistenceUtil.getIDByNameForSchedule(CONTACTS));
        assertNotNull(PersistenceUtil.getIDByNameForSchedule(VERIFICATION));
        // Reinitialising removes both schedules and the contact task and clears installation_id
        // from the saved file.
        Config.getInstance().reinit();
        assertNull(PersistenceUtil.getIDByNameForSchedule(CONTACTS));
        assertNull(PersistenceUtil.getIDByNameForSchedule(VERIFICATION));
        assertNull(PersistenceUtil.getIDByNameForTask(CONTACTS));
        assertEquals(1, ((Persistence) BeanUtil.lookup("Persistence")).get("Task_Input", null).size("Task_Input")); // the notification schedule's
        assertNull(saved().getProperty("installation_id"));
    }

    @Test
    void scheduleTasksForAProductWithItsOwnScheduler() throws Exception {
        // With create_scheduler false and a product class for email verification, registration
        // calls its create and the status fetch calls its stop once all contacts have answered.
        // check is never called, and no contact collection schedule is made.
        configure("create_scheduler", "false", "email_verification_sch", OwnScheduler.class.getName());
        OwnScheduler.calls.clear();
        registerEC();
        answer("c@x.com", "Opt-in");
        answer("d@x.com", "Opt-in");
        new ScheduleTasks().fetchEmailVerificationStatus();
        assertEquals(List.of("create", "stop"), OwnScheduler.calls);
        assertEquals("Opt-in", Config.getInstance().getEmailVerificationStatus("c@x.com"));
        assertNull(PersistenceUtil.getIDByNameForSchedule(CONTACTS));
    }

    @Test
    void customEncryptionKey() throws Exception {
        // The key file under conf maps the entry name alert to the key; the configuration names
        // the file and the entry, and contact_info must then decrypt with that key.
        Files.writeString(Path.of("../conf/keys.properties"), "alert=s3cr3t\n");
        configure("endecrypt_file", "keys.properties", "endecrypt_key", "alert");
        Config.getInstance().initializeEnDecryption();
        assertEquals("success", register());
        assertEquals("a@x.com", new JSONObject(EnDecryptUtil.decrypt(saved().getProperty("contact_info"), "s3cr3t")).getString("Primary_contact_email"));
        assertEquals("a@x.com", Config.getInstance().getPrimaryContact());
        // Clearing the static config field through reflection makes Config.getInstance load again,
        // so the primary contact is read back through the custom key.
        Field config = Config.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(null, null); // loaded again, as after a restart
        assertEquals("a@x.com", Config.getInstance().getPrimaryContact());
    }

    static String register() throws Exception {
        return post(host + "cntupt", "Primary_contact_email=a@x.com&Country=India&Organization_name=Org&cc=b@x.com");
    }

    static String registerEC() throws Exception {
        configure("data_handler", SecurityAlertHost.ECDataHandler.class.getName());
        return post(host + "eccntupt", "contacts=c@x.com,d@x.com&Country=India&Organization_name=Org");
    }

    /** The contact answers the service's verification mail. */
    static void answer(String email, String status) throws Exception {
        // Posts what a contact's answer to the verification mail would send: the installation id,
        // the status, and the digest Config holds for that email.
        post(service.getUrl() + "/v2/emailstatus", "installationid=" + id() + "&status=" + status + "&digest=" + Config.getInstance().getDigest(email));
    }

    static String id() {
        return Config.getInstance().getInstallationID();
    }

    /**
     * Arguments alternate key and value; an odd count makes keyValues[i + 1] throw
     * ArrayIndexOutOfBoundsException. storeProperties persists the changed properties.
     */
    static void configure(String... keyValues) {
        Properties secalt = Config.getInstance().getConfig();
        for (int i = 0; i < keyValues.length; i += 2) {
            secalt.setProperty(keyValues[i], keyValues[i + 1]);
        }
        Config.getInstance().storeProperties(secalt);
    }

    static Properties saved() throws Exception {
        Properties saved = new Properties();
        // Reads the file on disk directly, apart from Config, to check what was written.
        try (InputStream in = Files.newInputStream(Path.of("../conf/secalt.properties"))) {
            saved.load(in);
        }
        return saved;
    }

    static String post(String url, String form) throws Exception {
        // setDoOutput makes the request a POST; for an error status getInputStream throws an
        // IOException, so callers see only successful responses, trimmed.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
    }

    /**
     * Stands in for a product's own verification scheduler, recording each call's name in order in
     * a static list that the test clears first.
     */
    public static class OwnScheduler implements EmailVerificationSch {
        static final List<String> calls = new ArrayList<>();

        @Override
        public void createEmailVerificationSchedule(long interval) {
            calls.add("create");
        }

        @Override
        public void checkEmailVerificationStatus() {
            calls.add("check");
        }

        @Override
        public void stopEmailVerificationSchedule() {
            calls.add("stop");
        }

        @Override
        public void rescheduleEmailVerificationSchedule(long interval) {
            calls.add("reschedule");
        }
    }
}
