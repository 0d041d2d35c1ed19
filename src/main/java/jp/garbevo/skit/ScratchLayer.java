/*
 * Provides a Component overlay with a fully transparent background that shows ink while the left
 * mouse button is dragged. mousePressed records the start point. Each mouseDragged draws a white
 * segment from the previous point into m_scratchedForeground and repaints only that segment's
 * area. mouseReleased draws the last segment and then replaces the scratch image with a fresh copy
 * of m_foreground, so the ink vanishes on release. paint only copies the scratch image, and m_preX
 * and m_preY carry the last point from one event to the next.
 */
package jp.garbevo.skit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.event.MouseInputListener;

public class ScratchLayer extends Component implements MouseInputListener {

	/**
	 * 入力されたインクの幅
	 */
	private static final float INPUTS_WIDTH = 2.0f;

	/**
	 * 入力されたインクの色
	 */
	private static final Color INPUTS_COLOR = Color.white;

	/**
	 * 入力したインクのストローク
	 */
	private static final Stroke INPUTS_STROKE = new BasicStroke(INPUTS_WIDTH);

	/**
	 * このレイヤーの背景
	 */
	private final BufferedImage m_foreground;

	/**
	 * インクを描き込んでいる画像
	 */
	private BufferedImage m_scratchedForeground;

	/**
	 * 直前のマウス位置のX座標
	 */
	private int m_preX;

	/**
	 * 直前のマウス位置のY座標
	 */
	private int m_preY;

	/**
	 * このクラスを生成します。
	 * 
	 * @param _width
	 * @param _height
	 * @return クラス
	 */
	public static ScratchLayer create(final int _width, final int _height) {

		if (_width <= 0) {
			throw new IllegalArgumentException("_width <= 0");
		}
		if (_height <= 0) {
			throw new IllegalArgumentException("_height <= 0");
		}

		final BufferedImage image = ImageCreater.createTransparentImage(_width, _height);
		return new ScratchLayer(image);
	}

	/**
	 * このクラスを生成します。
	 * 
	 * @param _foreground
	 */
	private ScratchLayer(final BufferedImage _foreground) {
		m_foreground = _foreground;
		// The scratch image starts as a copy, so ink drawn into it leaves m_foreground untouched,
		// ready to be copied again when mouseReleased clears the ink.
		m_scratchedForeground = ImageCreater.copyImage(_foreground);
		setBackground(new Color(0, 0, 0, 0));
		setSize(_foreground.getWidth(), _foreground.getHeight());
	}

	/** {@inheritDoc} */
	@Override
	public void paint(final Graphics _g) {
		_g.drawImage(m_scratchedForeground, 0, 0, null);
	}

	/** {@inheritDoc} */
	public void mousePressed(final MouseEvent me) {
		// getModifiers must equal BUTTON1_MASK exactly, so a press with Shift, Ctrl or another
		// button held is ignored.
		if (InputEvent.BUTTON1_MASK == me.getModifiers()) {
			// 左クリックのみ対応
			m_preX = me.getX();
			m_preY = me.getY();
		}
	}

	/** {@inheritDoc} */
	public void mouseReleased(final MouseEvent me) {
		if (InputEvent.BUTTON1_MASK == me.getModifiers()) {
			// 左クリックのみ対応
			drawLine(m_preX, m_preY, me.getX(), me.getY());
			// Copying the untouched foreground discards all ink of this stroke, and the full
			// repaint shows the cleared layer.
			m_scratchedForeground = ImageCreater.copyImage(m_foreground);

			repaint();
		}
	}

	/** {@inheritDoc} */
	public void mouseDragged(final MouseEvent me) {
		if (InputEvent.BUTTON1_MASK == me.getModifiers()) {
			// 左クリックのみ対応
			drawLine(m_preX, m_preY, me.getX(), me.getY());
			repaintDirtyArea(m_preX, m_preY, me.getX(), me.getY());
			// The current point becomes the start of the next segment, chaining the segments into
			// one continuous line.
			m_preX = me.getX();
			m_preY = me.getY();
		}
	}

	/** {@inheritDoc} */
	public void mouseClicked(final MouseEvent me) {
	}

	/** {@inheritDoc} */
	public void mouseEntered(final MouseEvent me) {
	}

	/** {@inheritDoc} */
	public void mouseExited(final MouseEvent me) {
	}

	/** {@inheritDoc} */
	public void mouseMoved(final MouseEvent me) {
	}

	private void drawLine(final int _preX, final int _preY, final int _x, final int _y) {
		// A Graphics2D is created for each segment and disposed right after, so no drawing state
		// carries over between events.
		final Graphics2D g = m_scratchedForeground.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setStroke(INPUTS_STROKE);
		g.setColor(INPUTS_COLOR);
		g.drawLine(_preX, _preY, _x, _y);
		g.dispose();
	}

	private void repaintDirtyArea(final int _preX, final int _preY, final int _x, final int _y) {
		final int x = Math.min(_preX, _x);
		final int y = Math.min(_preY, _y);
		final int w = Math.max(_preX, _x) - x;
		final int h = Math.max(_preY, _y) - y;
		// The segment's bounding rectangle is grown on every side by half the 2-pixel stroke,
		// rounded up to 1; e.g. (10, 20) to (4, 25) repaints x 3, y 19, width 8, height 7.
		final int strokeRadius = (int) Math.ceil(INPUTS_WIDTH / 2);
		repaint(x - strokeRadius, y - strokeRadius, w + strokeRadius * 2, h + strokeRadius * 2);
	}
}
