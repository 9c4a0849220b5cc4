/*
 * Plain holder for a text string and two int bounds, start and end.
 */
package com.fennelin.ps.lockscreen.util;

class TextSpanInfo {
    int start;
    int end;
    String text;
}
