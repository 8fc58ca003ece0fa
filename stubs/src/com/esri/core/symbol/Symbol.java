// Stand-in for the map SDK: base of the symbols graphics are drawn with.
package com.esri.core.symbol;

/** Base class of the symbols; the stand-in does not draw them. */
public abstract class Symbol {
}
