package kr.co.alrarix.taskit.contant;

/**
 * The store URLs end in "id=" and need the package name appended. The in-house ones are used as
 * they stand. The system properties taskit.appstore.versioncheck.url and
 * taskit.inhouse.versioncheck.url point the version check elsewhere.
 */
public interface TaskitConstant {

    //Store Version Check URL
    String APPSTORE_VERSIONCHECK_URL = System.getProperty("taskit.appstore.versioncheck.url",
            "https://play.google.com/store/apps/details?id=");
    String INHOUSE_VERSIONCHECK_URL = System.getProperty("taskit.inhouse.versioncheck.url",
            "http://appserver.example/inhouse/inhouse.do?method=getMobileAndroidInfo");
    /**
     * This must equal the itemprop value StoreVersionChecker looks for on the fetched page.
     */
    String KEY_VERSION = "softwareVersion";

    //Store URL
    String APPSTORE_URL = "market://details?id=";
    String INHOUSE_URL = "http://appserver.example";
}
