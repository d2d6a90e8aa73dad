package sharing;

public final class AppTypes {
    private AppTypes() {
    }

    /**
     * Only Instagram and Facebook are shared to directly (ShareHelper knows their packages); any
     * other app type, "" included, goes through the chooser.
     */
    public static boolean usesChooser(String appType) {
        return !"at_instagram".equals(appType) && !"at_facebook".equals(appType);
    }
}
