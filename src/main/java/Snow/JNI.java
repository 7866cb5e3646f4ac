package Snow;

/**
 * Static native entry points; calling any of them needs the native library loaded first, or the
 * JVM throws UnsatisfiedLinkError.
 */
public class JNI {

    /**
     * Native method wrapper to populate a SNBD structure.
     *
     * @param imgBits    The image data as a byte[].
     * @param imgBitsLen The length of the byte array.
     * @return The native SNBD object.
     */
    public static native Snowbnd IMG_decompress_bitmap_mem(byte imgBits[], int imgBitsLen);

    /**
     * Native method wrapper to populate a SNBD structure.
     *
     * @param fileIN     The pathname of a image file
     * @param nImgNumber The page image of the file to process (0 based)
     * @return The native SNBD object.
     */
    public static native Snowbnd IMG_decompress_bitmap_page(String fileIN, int nImgNumber);

    /**
     * Native method wrapper to populate a SNBD structure.
     *
     * @param snb        The out parameter to place the decompressed image into.
     * @param imgBits    The in param which is the image data as a byte[].
     * @param imgBitsLen The length of the byte array.
     * @return a success or error code.
     */
    public static native int IMG_decompress_bitmap_mem(Snowbnd snb, byte imgBits[], int imgBitsLen);

    /**
     * Native method wrapper to populate a SNBD structure.
     *
     * @param snb        The out parameter to place the decompressed image into.
     * @param fileIN     The pathname of a image file
     * @param nImgNumber The page image of the file to process (0 based)
     * @return a success or error code.
     */
    public static native int IMG_decompress_bitmap_page(Snowbnd snb, String fileIN, int nImgNumber);

    /**
     * Native method wrapper to create svg files.
     *
     * @param fileIN     The pathname of an input image file.
     * @param fileOUT    The pathname of an output svg file.
     * @param nImgNumber The page image of the file to process (0 based)
     * @return a success or error code.
     */
    public static native int IMG_vector_to_svg(String fileIN, String fileOUT, int nImgNumber);

    /**
     * Native method wrapper to create svg data.
     *
     * @param imgBits    The image data as a byte[].
     * @param plen       a single element int[] in which the length of the output byte[] is placed.
     * @param res        a single element int[] in which the result code is placed.
     * @param nImgNumber The page image of the file to process (0 based)
     * @return the svg data.
     */
    public static native byte[] IMG_vector_to_svg_mem(byte imgBits[], int[] plen, int[] res, int nImgNumber);

    /**
     * Native method wrapper to parse and render a dwg using selectable layers
     *
     * @param imgBits    The image data as a byte[].
     * @param plen       a single element int[] in which the length of the output byte[] is placed.
     * @param res        a single element int[] in which the result code is placed.
     * @param layers     the layers to render.
     * @param nImgNumber The page image of the file to process (0 based)
     * @return the svg data.
     */
    public static native byte[] IMG_dwg_to_svg_mem(byte imgBits[], int[] plen, int[] res, int[] layers, int nImgNumber);

    /**
     * Retrieves the names of any layers in the dwg.
     *
     * @param imgBits The image data as a byte[].
     * @param res     a single element int[] in which the result code is placed.
     * @return The array which contains the layer names
     */
    public static native String[] IMGLOW_get_dwg_layers(byte imgBits[], int[] res);

    /**
     * Sets the path of the native loader library used for dwg support.
     *
     * @param libPath the path to the loader library
     * @return the success or failure code.
     */
    public static native int IMGLOW_set_dwg_path(String libPath);

    /**
     * gets the number of pages of a pdf
     *
     * @param imgBits The image data as a byte[].
     * @return the failure code or page count.
     */
    public static native int IMGLOW_get_pages(byte imgBits[]);
}
