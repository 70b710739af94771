package co.melrarix.app.LegacyModules.Utils;

import android.support.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ExifReader
{
    /**
     * Degrees of the JPEG's EXIF orientation tag; 0 when there is none.
     */
    public static int getOrientation(byte[] jpeg)
    {
        try
        {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
            return exif.getRotationDegrees();
        }
        catch (IOException e)
        {
            return 0;
        }
    }
}
