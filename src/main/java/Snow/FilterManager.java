package Snow;

/**
 * Finds the optional implementations the filters hand work on to. The PDF page manipulator lives
 * in com.quanelix.pdf.itext and is loaded by name, so the SDK builds and runs without it.
 */
public class FilterManager
{
	private static final String PDF_PAGE_MANIPULATOR = "com.quanelix.pdf.itext";

	private static PageManipulator pdfPageManipulator;

	/**
	 * @return the shared PDF page manipulator
	 * @throws IllegalStateException when the class cannot be loaded or created
	 */
	public static synchronized PageManipulator getPdfPageManipulator()
	{
		// A failed load leaves the field null, so every later call tries the load again and throws
		// again.
		if (pdfPageManipulator == null)
		{
			try
			{
				// The class needs a public no-argument constructor and must implement
				// PageManipulator. A failed cast is also caught and wrapped.
				pdfPageManipulator = (PageManipulator) Class.forName(PDF_PAGE_MANIPULATOR).getConstructor().newInstance();
			}
			catch (Exception | LinkageError e)
			{
				throw new IllegalStateException("PDF page manipulator unavailable: " + PDF_PAGE_MANIPULATOR, e);
			}
		}
		return pdfPageManipulator;
	}
}
