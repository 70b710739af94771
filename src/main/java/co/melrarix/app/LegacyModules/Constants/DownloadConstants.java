/*
 * Absolute Documents directories under two forms of the app data path; each ends in a slash so a
 * file name can be appended directly.
 */
package co.melrarix.app.LegacyModules.Constants;

public class DownloadConstants {

    public static final String DATA_DOCUMENTS_DIRECTORY =
            "/data/data/co.melrarix.app/Documents/";

    public static final String USER_DOCUMENTS_DIRECTORY =
            "/data/user/0/co.melrarix.app/Documents/";

}
