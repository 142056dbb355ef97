/*
 * Draws a rounded button with a vertical gradient fill and a two-tone outline. While the pointer
 * is over it, the button adds a lighter band in its upper half and uses orange text. HoverListener
 * sets the hovered flag and repaints; the pressed look comes from the button model. The shapes are
 * painted on a copy of the Graphics, and then the superclass paints the text on top, because its
 * own background fill is turned off.
 */
package tw.com.mivono.nga.ui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JButton;

public class GradientButton extends JButton {

	public final static Color bgTopColor = new Color(255, 239, 213);// 漸層色1
	public final static Color bgBottomColor = new Color(255, 248, 220);// 漸層色2
	public final static Color highlightBottomColor = new Color(255, 239, 213, 255);
	public final static Color highlightTopColor = new Color(255, 255, 240, 255);
	public final static Color normalTextColor = new Color(139, 90, 43);
	public final static Color hoverTextColor = new Color(255, 127, 36);
	/**
	 * Written by HoverListener on enter and exit, and read only while painting.
	 */
	boolean hovered;

	public GradientButton(String text) {
		super(text);
		setFont(new Font("標楷體", Font.PLAIN, 24));
		setBorderPainted(false);
		setFocusPainted(false);
		setContentAreaFilled(false);// 透明背景
		setForeground(normalTextColor);
		addMouseListener(new HoverListener(this));
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g.create();// 複製圖形環境 (不影響原有的渲染屬性)
		Shape shape;// 裁剪區域
		GradientPaint gpBorder;// 外線-漸層物件
		GradientPaint gpHighLight;// 內線-漸層物件
		int h = getHeight();// 按鈕高度
		int w = getWidth();// 按鈕寬度
        float alpha=1;//透明度
        // Everything drawn below, both fill and outlines, is blended at 70% opacity unless the
        // pointer is over the button.
        if(!hovered) alpha=0.7f;
		// 指定抗鋸齒
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		if (getModel().isPressed()) {
			gpBorder = new GradientPaint(0, 0, new Color(100, 100, 100), 0, h - 1,
					new Color(0, 0, 0));
			gpHighLight = new GradientPaint(0, 1, new Color(255, 255, 255, 100), 0,
					h - 3, new Color(0, 0, 0, 50));
		} else {
			gpBorder = new GradientPaint(0, 0, new Color(255, 222, 173), 0, h - 1,
					new Color(100, 100, 100));
			gpHighLight = new GradientPaint(0, 1, new Color(255, 222, 173, 50), 0,
					h - 3, new Color(255, 255, 255, 100));
		}
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
		// ------------------------------------- 繪製背景
		shape = g2d.getClip();// 保存原來的裁剪區域
		// The arc size is half the height, so a 40-pixel-tall button gets 20-pixel arcs. The clip
		// keeps the fill inside the rounded shape.
		g2d.clip(new RoundRectangle2D.Float(0, 0, w - 1, h - 1, h / 2, h / 2));// 裁剪為圓角矩形
		g2d.setPaint(new GradientPaint(0, 0, bgTopColor, 0, h, bgBottomColor, true));// 設定背景漸層狀態
		g2d.fillRect(0, 0, w, h);// 填滿漸層背景

		// ------------------------------------- 繪製內線
		if (hovered) {// 若被滑鼠懸停在按鈕上
			// This clip intersects the rounded background clip, so the band stays in the top half,
			// inset 5 pixels on each side. For a height of 40 it is 19 pixels tall.
			g2d.clip(new RoundRectangle2D.Float(5, 2, w - 10, h / 2 - 1, h / 2,
					h / 2));// 裁剪為圓角矩形
			g2d.setPaint(new GradientPaint(0, 0, highlightTopColor, 0, h / 2,
					highlightBottomColor, true));// 設定內線漸層狀態
			g2d.fillRect(5, 2, w - 10, h / 2);// 填滿內線漸層
			// The text colour set here is the one used by the super.paintComponent call at the
			// end.
			setForeground(hoverTextColor);// 設定字體顏色為亮橘色
		} else {// 滑鼠沒有停留在按鈕上
			setForeground(normalTextColor);// 設定字體顏色為土黃色
		}
		// Restores the saved clip so the outlines drawn next are not cut off.
		g2d.setClip(shape);// 套用回去原來的裁剪區域

		// ------------------------------------- 繪製外線
		g2d.setPaint(gpBorder);
		g2d.drawRoundRect(0, 0, w - 1, h - 1, h / 2, h / 2);// 繪製外框

		// ------------------------------------- 繪製內框
		g2d.setPaint(gpHighLight);
		g2d.drawRoundRect(1, 1, w - 3, h - 3, (h - 2) / 2, (h - 2) / 2);// 繪製內框
		g2d.dispose();
		super.paintComponent(g);
	}
}
