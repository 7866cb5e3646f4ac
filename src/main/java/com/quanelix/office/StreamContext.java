/*
 * Holds an external stream handle, a Dib2 and a growable list of TextItem entries.
 */
package com.quanelix.office;

import Snow.SNBD_EXTSTREAM;

import java.util.ArrayList;

class StreamContext {
    SNBD_EXTSTREAM stream = null;
    Dib2 dib = null;
    ArrayList<TextItem> items = new ArrayList<TextItem>();
}
