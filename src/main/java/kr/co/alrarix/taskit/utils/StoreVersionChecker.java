/*
 * Looks up the version that an app store page lists for a package, in two ways. getStoreVersion
 * parses the page with Jsoup and reads the element marked softwareVersion. getStoreVersionFast
 * downloads the raw HTML over HttpURLConnection and cuts out the text after the same marker. Both
 * print and swallow exceptions.
 */
package kr.co.alrarix.taskit.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import kr.co.alrarix.taskit.contant.TaskitConstant;

public class StoreVersionChecker {

    /**
     * The field is static and only written on a match, so a failed or unmatched lookup returns the
     * value from an earlier call, or null before any match.
     */
    private static String storeVersion;

    public static String getStoreVersion(String pkgName, boolean isAppStore) {

        try {

            String storeVersionURL;
            if(isAppStore) {
                storeVersionURL = TaskitConstant.APPSTORE_VERSIONCHECK_URL + pkgName;
            } else {
                storeVersionURL = TaskitConstant.INHOUSE_VERSIONCHECK_URL;
            }

            // Only elements with class content are checked, and the first one whose itemprop is
            // softwareVersion wins.
            Elements elements = Jsoup.connect(storeVersionURL).get().select(".content");
            for (Element e : elements) {
                if (e.attr("itemprop").equals(TaskitConstant.KEY_VERSION)) {
                    storeVersion = e.text().trim();
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return storeVersion;
    }

    public static String getStoreVersionFast(String packageName) {

        String returnVersion = null;
        String data = "";

        try {

            String versionURL = TaskitConstant.APPSTORE_VERSIONCHECK_URL + packageName;

            URL url = new URL(versionURL);

            HttpURLConnection conn = (HttpURLConnection)
                    url.openConnection();

            if (conn == null) {
                return returnVersion;
            }
            conn.setConnectTimeout(5000); // timeout 5초
            conn.setUseCaches(false);
            conn.setDoOutput(false);

            // Any other status leaves data empty, so the marker search below fails and null is
            // returned.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                BufferedReader br = new BufferedReader( new
                        InputStreamReader(conn.getInputStream()));

                while (true) {
                    String str = br.readLine();
                    if (str == null)
                        break;
                    // Lines are joined without separators, so a marker split across lines is still
                    // found.
                    data += str;
                }
                br.close();
            }

            conn.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
            return returnVersion;
        }

        String startToken = "softwareVersion\">";
        String endToken = "<";

        // For example, the text softwareVersion"> 1.2.3 </div> yields "1.2.3", which is the text
        // up to the next '<', trimmed. With no '<' in the 100 characters after the marker, null.
        int index = data.indexOf(startToken);

        if (index == -1) {
            returnVersion =  null;
        } else {
            // The window is capped at 100 characters past the marker or at the end of data,
            // whichever comes first, so substring stays in range.
            returnVersion = data.substring(startToken.length() + index,
                    Math.min(startToken.length() + index + 100, data.length()));
            int endIndex = returnVersion.indexOf(endToken);
            returnVersion = (endIndex == -1) ? null : returnVersion.substring(0, endIndex).trim();
        }

        return returnVersion;

    }
}
