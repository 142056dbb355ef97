/*
 * init starts the settings layer by delegating to RegistryStore.init.
 */
package tw.com.mivono.nga.settings;

import org.apache.log4j.Logger;

import tw.com.mivono.nga.settings.registry.RegistryStore;

public class Bootstrap {
    private static Logger logger = Logger.getRootLogger();
    private static String confDir = System.getProperty("user.dir") + "/conf";

    public static void init() {
        RegistryStore.init();
    }
}
