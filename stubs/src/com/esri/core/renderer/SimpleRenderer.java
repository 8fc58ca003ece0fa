// Stand-in for the map SDK: a renderer that uses one symbol for every graphic.
package com.esri.core.renderer;

import com.esri.core.symbol.Symbol;

/** Holds the one symbol used for all graphics of a layer. */
public class SimpleRenderer {
	private final Symbol symbol;

	public SimpleRenderer(Symbol symbol) {
		this.symbol = symbol;
	}

	public Symbol getSymbol() {
		return symbol;
	}
}
