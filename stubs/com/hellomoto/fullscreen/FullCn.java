// Stand-in for the Motorola (hellomoto) full-screen canvas, which no registry serves:
// the game uses only Canvas members through it, so it is a plain Canvas here.
package com.hellomoto.fullscreen;

import javax.microedition.lcdui.Canvas;

public abstract class FullCn extends Canvas {
}
