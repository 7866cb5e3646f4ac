package com.quanelix.rastermaster;

class IntRect2 {
    int left;
    int top;
    int right;
    int bottom;
}
