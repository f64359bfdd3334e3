package zalrazo;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Release data is held in static fields, so every instance returns the same values.
 */
public class AppReleaseInfo extends ReleaseInfo {

    /** Returns the buildDate of this Application in milliseconds.
     */
    private static Date buildDate = new Date( 1528797956098l );
 
    /**
     * The same Date instance is returned on every call and shared by all instances.
     */
    public Date getBuildDate (){
        return buildDate;
    }
    
    /** Returns the mailadress of this Application.
     */
    private static String mail = "office@vendor.example";
 
    public String getMail (){
        return mail;
    }
    
    /** Returns the homepage of this Application.
     */
    private static String home = "http://www.vendor.example";
 
    public String getHome (){
        return home;
    }
    
    /** Returns the buildNumber of this Application.
     */
    private static String buildNumber = "Y";
 
    public String getBuildNumber (){
        return buildNumber;
    }
    
    /** Returns the company of this Application.
     */
    private static String company = "Example Vendor Ltd.";
 
    public String getCompany (){
        return company;
    }
    
    /** Returns the timestamp of this Application, 
     * when the software was build.
     */
    private static String buildTimeStamp = "20180612-1105";
 
    public String getBuildTimeStamp (){
        return buildTimeStamp;
    }
    
    /** Returns the name of this Application.
     */
    private static String project = "ZalraZo";
 
    public String getProject (){
        return project;
    }
    
    /** Returns the copyright owners of this Application.
     */
    private static String copyright = "Example Vendor Ltd.";
 
    public String getCopyright (){
        return copyright;
    }

    /** Returns the version of this Application.
    */
    private static String version = "TS-INTERNAL_HEAD";

    public String getVersion(){
	return version;
    }


    /** Returns the build host of this Application.
     */
    private static String buildHost = "buildhost.example 192.168.1.101";
 
    public String getBuildHost (){
        return buildHost;
    }
    
    /** Returns the build revision of this Application.
    */
    private static String buildRevision = "norevision";
    
    public String getBuildRevision(){
	return buildRevision;
    }

    /**
     * Checking the length first keeps args[0] from being read on an empty array; only an exact
     * "-t" selects the text output, and any other argument falls back to the info display.
     */
    public static void main(String[] args) throws Exception{
        if(args.length != 0 && args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
        else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }

}
