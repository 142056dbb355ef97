/*
 * Reads and writes Windows registry values by running the reg command and parsing what it prints.
 * It stores the installed version under the program's own key and sets the per-user proxy values
 * in PROXY_VALUES, which point at a local SOCKS port. check compares each proxy value with its
 * expected data and, at the first mismatch or missing value, rewrites all of them through init. A
 * command that fails is logged and yields no output lines, so query then returns null.
 */
package tw.com.mivono.nga.settings.registry;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 註冊表: the installed version and the system proxy that points at NGA's SOCKS server, through
 * Windows' reg command.
 */
public class RegistryStore {
    private static Logger logger = Logger.getRootLogger();
    private static final String NGA_KEY = "HKCU\\Software\\mivono\\NGA";
    private static final String INTERNET_KEY = "HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings";
    private static final String POLICY_KEY = "HKCU\\Software\\Policies\\Microsoft\\Internet Explorer\\Control Panel";
    /** key, name, type, data of each proxy value that init sets and check keeps */
    private static final String[][] PROXY_VALUES = {
            { INTERNET_KEY, "ProxyEnable", "REG_DWORD", "0x1" },
            { INTERNET_KEY, "ProxyServer", "REG_SZ", "socks=127.0.0.1:17920" },
            { INTERNET_KEY, "ProxyOverride", "REG_SZ", "<local>" },
            { POLICY_KEY, "ConnectionsTab", "REG_DWORD", "0x1" } };

    /**
     * The installed version, or null when it is not there.
     */
    public static String read() {
        return query(NGA_KEY, "version");
    }

    public static void write(String version) {
        add(NGA_KEY, "version", "REG_SZ", version);
    }

    /**
     * Writes every proxy value with /f, which overwrites existing data without a prompt.
     */
    public static void init() {
        for (String[] value : PROXY_VALUES) {
            add(value[0], value[1], value[2], value[3]);
        }
    }

    /**
     * Sets the proxy values again when one of them was changed or removed.
     */
    public static void check() {
        for (String[] value : PROXY_VALUES) {
            // equalsIgnoreCase gives false for null, so a missing value counts as changed. DWORD
            // data is compared in the form reg query prints, such as 0x1, which is why it is
            // written that way.
            if (!value[3].equalsIgnoreCase(query(value[0], value[1]))) {
                logger.info("註冊表被修改，重新設定 Proxy");
                init();
                return;
            }
        }
    }

    private static String query(String key, String name) {
        for (String line : run("reg", "query", key, "/v", name)) {
            // A reg query line looks like "    version    REG_SZ    1.0". Trimmed and split into
            // at most three fields, the name must come first and a REG_ type second, and the third
            // field keeps any spaces inside the data.
            String[] columns = line.trim().split("\\s+", 3);
            if (columns.length == 3 && columns[0].equalsIgnoreCase(name) && columns[1].startsWith("REG_")) {
                return columns[2];
            }
        }
        // No matching line, for example when the key or value does not exist, gives null.
        return null;
    }

    private static void add(String key, String name, String type, String data) {
        run("reg", "add", key, "/v", name, "/t", type, "/d", data, "/f");
    }

    private static List<String> run(String... command) {
        List<String> lines = new ArrayList<String>();
        try {
            // Standard error is merged into the output so the child process cannot stall on an
            // unread error stream; every line is read before waitFor for the same reason.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            reader.close();
            process.waitFor();
        } catch (Exception e) {
            logger.warn("執行註冊表指令失敗: " + Arrays.toString(command), e);
        }
        return lines;
    }
}
