package app.update;

public class CharMap {

    /** Hands the config text back as served: no hidden form is decoded. */
    public static String decodeConfig(String text) {
        return text;
    }
}
