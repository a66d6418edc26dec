package us.zoom.libtools.utils;

/** The string helpers under the name the meeting code uses. */
public class StringUtils extends ZoomStringUtils {
}
