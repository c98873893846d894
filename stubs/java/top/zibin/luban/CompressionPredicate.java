/*
 * Stand-in for Luban, the picture compressor, which no registry serves: only the members the app
 * calls. It really compresses each picture with Android's Bitmap into the target folder: a picture
 * over ignoreBy KB is scaled down to at most 1280 px a side and written as JPEG, a smaller one is
 * copied; a path the filter refuses is skipped.
 */
package top.zibin.luban;

public interface CompressionPredicate {
    /** Whether this path is compressed at all. */
    boolean apply(String path);
}
