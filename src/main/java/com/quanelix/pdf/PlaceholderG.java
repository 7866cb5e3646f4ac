/*
 * Empty class that declares no fields and no methods.
 */
package com.quanelix.pdf;

class PlaceholderG
{
}
