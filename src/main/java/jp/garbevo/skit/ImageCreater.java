/*
 * Static image helpers that cannot be instantiated. One makes a fully transparent ARGB canvas of a
 * given size. Another captures a rectangle of the screen and darkens every pixel to 45% for use as
 * a background. The last copies an image into a new one of the same size and type.
 */
package jp.garbevo.skit;

import java.awt.AWTException;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

public class ImageCreater {

    /**
     * Throwing here stops the class from being instantiated, even through reflection.
     */
    private ImageCreater() {
        throw new UnsupportedOperationException();
    }

    public static BufferedImage createTransparentImage(int _width, int _height) {
        BufferedImage image = new BufferedImage(_width, _height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();

        // The CLEAR rule writes zero into every channel, alpha included, so the whole rectangle
        // filled below becomes transparent.
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR, 0.0f));
        Rectangle2D.Double rectangle = new Rectangle2D.Double(0, 0, _width, _height);
        g.fill(rectangle);

        g.dispose();

        return image;
    }

    public static BufferedImage createBackgroundImage(
            int _x, int _y, int _width, int _height) throws AWTException {
        Rectangle bound = new Rectangle(_x, _y, _width, _height);

        return createBackgroundImage(bound);
    }

    private static BufferedImage createBackgroundImage(Rectangle _bound) throws AWTException {
        // Creating a Robot can throw AWTException, which is passed to the caller rather than
        // handled here.
        BufferedImage image = new Robot().createScreenCapture(_bound);

        // Darken the captured screen so it can serve as a background
        BufferedImage screened = new BufferedImage(
                _bound.width, _bound.height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < image.getHeight(); ++y) {
            for (int x = 0; x < image.getWidth(); ++x) {
                // The int Color constructor ignores the source alpha, and the float constructor
                // below defaults alpha to 1, so every output pixel is opaque.
                Color c = new Color(image.getRGB(x, y));
                float[] rgb = c.getRGBColorComponents(new float[3]);
                // Each channel is scaled by the same factor, so a channel of 0.8 becomes 0.36 and
                // black stays black.
                float ratio = 0.45f;
                screened.setRGB(x, y, new Color(
                        rgb[0] * ratio, rgb[1] * ratio, rgb[2] * ratio).getRGB());
            }
        }

        return screened;
    }

    public static BufferedImage copyImage(BufferedImage _image) {
        // The copy keeps the source type, and this constructor rejects TYPE_CUSTOM, so images
        // reporting that type cannot be copied this way.
        BufferedImage newImage = new BufferedImage(
                _image.getWidth(), _image.getHeight(), _image.getType());
        Graphics2D g = newImage.createGraphics();
        g.drawImage(_image, 0, 0, null);
        g.dispose();
        return newImage;
    }
}
