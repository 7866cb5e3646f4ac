package com.quanelix.office;

/**
 * A range of character positions: where a text piece begins and ends.
 */
class Pair2
{

    int begin;
    int end;

}
