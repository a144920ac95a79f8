// Stand-in for EasyFloat (com.github.princekin-f:EasyFloat), which no registry here serves:
// where a dragged float view settles when released.
package com.lzf.easyfloat.enums;

public enum SidePattern {
    /** Free while dragged; on release it moves to the nearer of the left and right edges. */
    RESULT_HORIZONTAL
}
