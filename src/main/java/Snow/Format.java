package Snow;

/**
 * One entry of FormatHash: a file format with its code, extension and save abilities.
 */
public class Format
{
	private String formatName;
	private int formatCode;
	// Pixel depths a page may have when it is saved in this format.
	private int[] supportedSaveBitDepths;
	private boolean hasMultipages;
	// Depths the writer converts a page to; null when the SDK has no writer for the format.
	private int[] convertToBitDepths;
	private String extension;
	private boolean isVector;
	private boolean isTagged;
	private String displayName;
	private String mimeType;

	public Format(String formatName, int formatCode, int[] supportedSaveBitDepths, boolean hasMultipages,
		int[] convertToBitDepths, String extension, boolean isVector, boolean isTagged, String displayName, String mimeType)
	{
		this.formatName = formatName;
		this.formatCode = formatCode;
		this.supportedSaveBitDepths = supportedSaveBitDepths;
		this.hasMultipages = hasMultipages;
		this.convertToBitDepths = convertToBitDepths;
		this.extension = extension;
		this.isVector = isVector;
		this.isTagged = isTagged;
		this.displayName = displayName;
		this.mimeType = mimeType;
	}

	public String getFormatName()
	{
		return formatName;
	}

	public int getFormatCode()
	{
		return formatCode;
	}

	public String getExtension()
	{
		return extension;
	}

	public boolean isMultipage()
	{
		return hasMultipages;
	}

	public boolean isVectorFormat()
	{
		return isVector;
	}

	/**
	 * A format can be saved only if it has a writer (convert depths). A depth of -1 matches any
	 * depth; otherwise the depth must be one the format takes or converts to.
	 */
	public boolean canSaveBitDepth(int bitDepth)
	{
		// With no writer, the answer is false for every depth, including -1. For example,
		// BMP_COMPRESSED and DIB can never be saved.
		if (convertToBitDepths == null)
			return false;
		// For example, BMP_UNCOMPRESSED accepts 16 through its save list but rejects 2.
		// EPS_BITMAP_G4 has no save list and accepts only 1.
		return bitDepth == -1 || contains(supportedSaveBitDepths, bitDepth) || contains(convertToBitDepths, bitDepth);
	}

	private static boolean contains(int[] depths, int bitDepth)
	{
		// A null list holds no depths, which lets formats such as EPS_BITMAP_G4 pass null here.
		if (depths != null)
			for (int i = 0; i < depths.length; i++)
				if (depths[i] == bitDepth)
					return true;
		return false;
	}
}
