package com.quanelix.rastermaster;

class PageHeader {
    byte type;
    byte flag;
    short value;
}
