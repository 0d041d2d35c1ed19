/*
 * Holds a mutable integer rectangle given as x, y, width and height. The no-argument constructor
 * sets all four to zero. No setter checks its value, so negative sizes are stored as given.
 * XMLServer.receive fills one from received attributes.
 */
package jp.garbevo.skit;

public class ViewportInfo {

    private int m_x;
    private int m_y;
    private int m_width;
    private int m_height;

    public ViewportInfo() {
        m_x = 0;
        m_y = 0;
        m_width = 0;
        m_height = 0;
    }

    public ViewportInfo(final int _x, final int _y, final int _width, final int _height) {
        m_x = _x;
        m_y = _y;
        m_width = _width;
        m_height = _height;
    }

    public int X() {
        return m_x;
    }

    public void setX(final int _x) {
        m_x = _x;
    }

    public int Y() {
        return m_y;
    }

    public void setY(final int _y) {
        m_y = _y;
    }

    public int width() {
        return m_width;
    }

    public void setWidth(final int _width) {
        m_width = _width;
    }

    public int height() {
        return m_height;
    }

    public void setHeight(final int _height) {
        m_height = _height;
    }
}
