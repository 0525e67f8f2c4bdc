/*
 * Stand-in for the phone's Nokia UI API class com.nokia.mid.ui.FullCanvas, which no package
 * registry serves. Only what FighterCanvas uses: a Canvas that covers the whole screen.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
	protected FullCanvas()
	{
		// Full-screen mode hides the soft key labels of the host, so the soft keys reach
		// keyPressed as -6 (left) and -7 (right).
		setFullScreenMode(true);
	}
}
