/*
 * Declares nothing; Bundle uses it as the type of its slotO field.
 */
package com.quanelix.office;

class EmptyHolder
{
}
