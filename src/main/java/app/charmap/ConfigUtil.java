package app.charmap;

public class ConfigUtil {

    /** No hidden config address is decoded, so there is nothing to prepare. */
    public static void init() {
    }

    public static String decode(String text) {
        return text;
    }
}
