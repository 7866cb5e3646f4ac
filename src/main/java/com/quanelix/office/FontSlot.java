/*
 * Has no fields or methods; JbigState creates one for its slot field.
 */
package com.quanelix.office;

class FontSlot
{
}
