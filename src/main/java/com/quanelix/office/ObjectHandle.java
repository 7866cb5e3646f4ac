/*
 * Has no fields or methods; arrays of it appear in ObjectTable and PptRecordData.
 */
package com.quanelix.office;

class ObjectHandle
{
}
