/*
 * Supplies fixed release metadata by overriding the getters of the inherited release-info type,
 * each returning a private static constant set in the class. The main method passes the class
 * object to a viewer and picks the display from the first argument.
 */
package ixtabex;

public class AppReleaseInfo
    extends com.lanbelor.releaseinfo.ReleaseInfo
{

    /**
     * Holds a fixed millisecond count since the epoch; getBuildDate returns this same Date object
     * on every call, not a copy.
     */
    private static java.util.Date buildDate = new java.util.Date(1603192387412L);

    @Override
    public java.util.Date getBuildDate() { return buildDate; }


    private static String project = "IxtaBex";

    @Override
    public String getProject() { return project; }


    private static String buildTimeStamp = "20201020-1313";

    @Override
    public String getBuildTimeStamp() { return buildTimeStamp; }


    private static String copyright = "Example Vendor GmbH.";

    @Override
    public String getCopyright() { return copyright; }


    private static String mail = "office@vendor.example";

    @Override
    public String getMail() { return mail; }


    private static String version = "TS-3.2.0";

    @Override
    public String getVersion() { return version; }


    private static String buildRevision = "0";

    @Override
    public String getBuildRevision() { return buildRevision; }


    private static String company = "Example Vendor GmbH.";

    @Override
    public String getCompany() { return company; }


    private static String buildHost = "jenkins 203.0.113.68";

    @Override
    public String getBuildHost() { return buildHost; }


    private static String buildNumber = "1141";

    @Override
    public String getBuildNumber() { return buildNumber; }


    private static String home = "http://www.vendor.example";

    @Override
    public String getHome() { return home; }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) throws Exception {
        // Only an exact, case-sensitive "-t" as the first argument selects text output, so "-T",
        // an empty array or any other argument shows the info display.
        if (args.length == 0 || !args[0].equals("-t")) {
            JReleaseInfoViewer view =
                new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        } else {
            // Both branches build the viewer the same way and differ only in which show method
            // they call.
            JReleaseInfoViewer view =
                new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
    }

}
