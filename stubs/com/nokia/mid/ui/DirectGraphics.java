/*
 * Stand-in for the phone's Nokia UI API class com.nokia.mid.ui.DirectGraphics, which no package
 * registry serves. Only the members FighterCanvas calls, drawn through MIDP 2.0 Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics
{
	/**
	 * Mirrors the image left to right.
	 */
	public static final int FLIP_HORIZONTAL = 8192;

	protected Graphics graphics;

	DirectGraphics(Graphics g)
	{
		graphics = g;
	}

	/**
	 * Draws the image as it is for manipulation 0, mirrored for FLIP_HORIZONTAL.
	 */
	public void drawImage(Image img, int x, int y, int anchor, int manipulation)
	{
		graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
				manipulation == FLIP_HORIZONTAL ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y, anchor);
	}

	/**
	 * MIDP Graphics has no alpha, so only the colour of the ARGB value is kept.
	 */
	public void setARGBColor(int argbColor)
	{
		graphics.setColor(argbColor & 0xFFFFFF);
	}
}
