package com.quanelix.html;

/**
 * The open list: its kind and the number of its next item.
 */
class ListState
    {
    /**
     * Type 0 prints counter and a period; others print a marker.
     */
    int type;
    int counter;
    }
