// Stand-in for uCrop's ExifInfo (com.yalantis.ucrop; the served uCrop is built on the
// pre-androidx support library): the EXIF orientation of a decoded picture, and the turn and
// mirroring it asks for.
package com.yalantis.ucrop.model;

public class ExifInfo {

    private final int exifOrientation;
    private final int exifDegrees;
    private final int exifTranslation;

    public ExifInfo(int exifOrientation, int exifDegrees, int exifTranslation) {
        this.exifOrientation = exifOrientation;
        this.exifDegrees = exifDegrees;
        this.exifTranslation = exifTranslation;
    }
}
