/*
 * Empty package-private class with no fields or methods.
 */
package com.quanelix.rastermaster;

class Placeholder {}
