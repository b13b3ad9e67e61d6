/*
 * Works out whether the installed product's version or build number differs from values recorded
 * earlier. getProductVersion asks UpdateManager for the version under ./conf. getBuildNumber
 * checks a fixed sequence of files relative to the working directory and reads the first one that
 * exists, through the XML or properties helper. The two do* methods compare trimmed values,
 * ignoring case, and return true on any mismatch. The only shared state is the static logger.
 */
package com.zoho.me.security.alert.common;

import com.adventnet.tools.update.installer.UpdateManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CollectBuildNumber {

    private static Logger logger = Logger.getLogger(CollectBuildNumber.class.getName());

    /**
     * Computes the build number and discards it, so running this class only exercises the file
     * lookup and any logging it causes.
     */
    public static void main(String[] args) {
        CollectBuildNumber cbn = new CollectBuildNumber();
        cbn.getBuildNumber();
    }

    /**
     * getProductVersion never returns null, so the trim always has a string. For example, a
     * recorded " 11.0 " against a current "11.0" gives false.
     */
    public boolean doVersionUpdate(String lastUpdatedVersion) {
        String currentVersion = getProductVersion().trim();
        if (!lastUpdatedVersion.trim().equalsIgnoreCase(currentVersion)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean doBuildUpdate(String lastUpdatedBuildNumber) {
        String currentBuildNum = getBuildNumber();
        // getBuildNumber can return null after a failed parse or a missing key. Mapping that to ""
        // means a recorded empty value counts as no change.
        currentBuildNum = (currentBuildNum == null) ? "" : currentBuildNum.trim();
        if (!lastUpdatedBuildNumber.trim().equalsIgnoreCase(currentBuildNum)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Falling back to "" lets callers trim the result without checking for null.
     */
    public String getProductVersion() {
        String version = UpdateManager.getProductVersion("." + File.separator + "conf" + File.separator);
        if (version != null) {
            return version;
        }
        return "";
    }

    public String getBuildNumber() {
        // The first file that exists wins, even if it lacks the key; later files are then not
        // consulted. For example, a malformed buildInfo.xml yields null without product.conf being
        // tried.
        File buildInfo = new File(".." + File.separator + "conf" + File.separator + "buildInfo.xml");
        if (buildInfo.exists()) {
            return getFromXml(buildInfo);
        } else {
            buildInfo = new File(".." + File.separator + "conf" + File.separator + "product.conf");
            if (buildInfo.exists()) {
                // Key names pass through Config.getBuildPropName. When the first key is absent,
                // the alternative key is tried next.
                String buildNum = getFromProperties(buildInfo, Config.getInstance().getBuildPropName("product.build_number"));
                if (buildNum == null) {
                    buildNum = getFromProperties(buildInfo, Config.getInstance().getBuildPropName("buildnumber"));
                }
                return buildNum;
            } else {
                buildInfo = new File(".." + File.separator + "html"  + File.separator + "About.properties");
                if (buildInfo.exists()) {
                    return getFromProperties(buildInfo, Config.getInstance().getBuildPropName("BUILD_NUMBER"));
                } else {
                    buildInfo = new File(".." + File.separator + "conf"  + File.separator + "About.properties");
                    if (buildInfo.exists()) {
                        String buildNum = getFromProperties(buildInfo, Config.getInstance().getBuildPropName("BUILD_NUMBER"));
                        if (buildNum == null) {
                            buildNum = getFromProperties(buildInfo, Config.getInstance().getBuildPropName("product.build.number"));
                        }
                        return buildNum;

                    } else {
                        buildInfo = new File(".." + File.separator + "conf"  + File.separator + "build_info.properties");
                        if (buildInfo.exists()) {
                            return getFromProperties(buildInfo, Config.getInstance().getBuildPropName("BUILDNUMBER"));

                        }
                    }
                }
            }
        }
        // Reached only when none of the checked files exists.
        return "";
    }

    private String getFromXml(File buildInfo) {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities while reading the build info file
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactory.setExpandEntityReferences(false);
            DocumentBuilder builder = null;
            builder = dbFactory.newDocumentBuilder();
            Document xmlDoc = builder.parse(buildInfo);
            // Reads the number attribute of the first BUILD element. If there is no BUILD element,
            // item(0) is null and the resulting exception is caught, giving null.
            return ((Element) xmlDoc.getElementsByTagName("BUILD").item(0)).getAttribute("number");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String getFromProperties(File buildInfo, String key) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(buildInfo);
            Properties cProp = new Properties();
            cProp.load(fis);
            // A missing key yields null, which lets getBuildNumber fall back to its alternate key.
            return cProp.getProperty(key, null);
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while loadPropertiesFile : " + e.toString() + " , " + buildInfo.getAbsolutePath());
        } finally {
            // The stream is closed whether or not load succeeded, and a failure to close is only
            // logged.
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                logger.log(Level.INFO, "Exception while loadPropertiesFile finally : " + e.toString());
            }
        }
        return null;
    }

}
