package Snow;

/**
 * Extra JPEG2000 settings passed to encoder and decoder as name/value strings.
 */
public interface J2KInterface {
	/**
	 * Sets an additional JPEG2000 encoding parameter.
	 *
	 * @param $name  The name of the encoding parameter.
	 * @param $value A valid value for the property specified.
	 */
	void setEncodeParameter(String $name, String $value);

	/**
	 * Sets an additional JPEG2000 decoding parameter.
	 *
	 * @param $name  The name of the decoding parameter.
	 * @param $value A valid value for the property specified.
	 */
	void setDecodeParameter(String $name, String $value);
}
