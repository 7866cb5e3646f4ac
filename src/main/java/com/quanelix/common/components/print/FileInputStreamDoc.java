/*
 * Declares an empty public class with no fields or methods.
 */
package com.quanelix.common.components.print;

public class FileInputStreamDoc {
}
