package com.lorlevik.daltonplayer;

import java.io.IOException;

/**
 * The data could not be decoded as an image.
 */
public class ImageFormatNotSupportedException extends IOException {
}
