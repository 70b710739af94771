package co.melrarix.app.LegacyModules.Utils;

public class FileUtil
{
    /**
     * One entry of fileNames, picked at random.
     */
    public static String getRandomFileName(String[] fileNames)
    {
        return fileNames[MathUtil.randInt(0, fileNames.length)];
    }
}
