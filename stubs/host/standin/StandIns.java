/*
 * Stand-in settings: reads stubs/host/standins.properties (a test resource) with -D system properties on top.
 * Part of the host's stand-ins, not of the app.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class StandIns {
    private static Properties sProperties;

    private StandIns() {
    }

    private static synchronized Properties properties() {
        if (sProperties == null) {
            Properties p = new Properties();
            try (InputStream in = StandIns.class.getClassLoader().getResourceAsStream("standins.properties")) {
                if (in != null) {
                    p.load(in);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            sProperties = p;
        }
        return sProperties;
    }

    /** The value of key: a system property if set, else the settings file's, else def. */
    public static String get(String key, String def) {
        String v = System.getProperty(key);
        return v != null ? v : properties().getProperty(key, def);
    }

    public static int getInt(String key, int def) {
        return Integer.parseInt(get(key, String.valueOf(def)).trim());
    }

    public static boolean getBoolean(String key, boolean def) {
        return Boolean.parseBoolean(get(key, String.valueOf(def)).trim());
    }

    /** A comma separated list, empty items dropped. */
    public static List<String> getList(String key) {
        List<String> list = new ArrayList<>();
        for (String s : get(key, "").split(",")) {
            if (!s.trim().isEmpty()) {
                list.add(s.trim());
            }
        }
        return list;
    }
}
