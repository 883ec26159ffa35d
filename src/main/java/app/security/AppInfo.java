package app.security;

/** An installed app, as the game's process check lists it. */
public class AppInfo {
    private String packageName;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
