// Stand-in for the product's update manager (com.adventnet, not available): the product version, the property
// product.version of product.conf in the conf folder it is given, taken relative to the installation folder (the
// parent of the working directory <install>/bin); null when there is none.
package com.adventnet.tools.update.installer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public final class UpdateManager {
    private UpdateManager() {
    }

    public static String getProductVersion(String confDir) {
        Properties product = new Properties();
        try (FileInputStream in = new FileInputStream(new File(new File("..", confDir), "product.conf"))) {
            product.load(in);
        } catch (IOException e) {
            return null;
        }
        return product.getProperty("product.version");
    }
}
