/*
 * Has no fields or methods; PptStreamIndex still allocates one per instance.
 */
package com.quanelix.office;

class FillStyle
{
}
