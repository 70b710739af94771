/*
 * Tags for where an audio file comes from, and the directory for each; the downloaded directory
 * reuses DownloadConstants.DATA_DOCUMENTS_DIRECTORY, so it changes whenever that path changes.
 */
package co.melrarix.app.LegacyModules.Constants;

public final class AudioConstants {

    public static final int DURATION_READY_AUDIO = 4;

    public static final String AUDIO_BUNDLED_PATH = "www/audio/";
    public static final String AUDIO_DOWNLOADED_PATH = DownloadConstants.DATA_DOCUMENTS_DIRECTORY;

    public static final String AUDIO_TYPE_BUNDLED = "bundled";
    public static final String AUDIO_TYPE_DOWNLOADED = "downloaded";

}
