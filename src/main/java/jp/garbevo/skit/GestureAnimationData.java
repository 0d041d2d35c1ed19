/*
 * Builds a one-off fade-in, fade-out overlay for a recognised gesture. A translucent rendering of
 * the gesture curve, an optional SVG symbol centred within it, and a command bitmap under the
 * symbol are drawn once into a transparent ARGB image sized to cover all three. The component is
 * placed at that image's origin in view coordinates, and startAnimation runs a Swing timer whose
 * ticks call updateScene to step an alpha counter up to its peak and back down. paint draws the
 * cached image at the current opacity, and when the counter finishes the timer stops and the
 * component removes itself from its parent.
 */
package jp.garbevo.skit;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Timer;

import jp.garbevo.jftk.curve.ParametricEvaluable;
import jp.garbevo.jftk.curve.SplineCurve;
import jp.garbevo.jftk.transform.TransformMatrix;

import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.ImageTranscoder;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/***
 * 入力されたジェスチャーのアニメーションデータです.
 * 認識した結果シンボルとコマンドデータを透かし表示します.
 */
public class GestureAnimationData extends Component implements ActionListener, AnimationData
{
    /***
     * ビットマップイメージへの出力用クラス.
     */
    private static class BufferedImageTranscoder extends ImageTranscoder
    {
        /**
         * The image is ARGB, so areas the SVG leaves unpainted stay transparent over the gesture.
         */
        @Override
        public BufferedImage createImage(int _width, int _height)
        {
            return new BufferedImage(_width, _height, BufferedImage.TYPE_INT_ARGB);
        }

        /**
         * The rendered image is kept here instead of being written anywhere, which is why
         * transcode is given a null output; getBufferedImage returns null until a transcode has
         * written an image.
         */
        @Override
        public void writeImage(BufferedImage _img, TranscoderOutput _output)
        {
            m_img = _img;
        }

        public BufferedImage getBufferedImage()
        {
            return m_img;
        }

        private BufferedImage m_img = null;
    }

    /***
     * ビットマップデータを作成して, その透かしを表示するアニメーションを生成します.
     *
     * @param _fsc 曲線
     * @param _svgDoc 透かし表示するシンボルのSVGドキュメント
     * @param _command 透かし表示するコマンドのビットマップデータ
     * @param _gradation フェードアウトするグレーションの最大数
     * @param _fps 1秒あたりのグレーション数
     */
    public static GestureAnimationData create(SplineCurve _fsc, Document _svgDoc, BufferedImage _command, int _gradation, int _fps)
    {
        // _gradation must exceed 1 because paint divides by _gradation - 1; _svgDoc may be null,
        // and then no symbol is drawn.
        if (_fsc == null)
            throw new NullPointerException("_fsc is null.");
        if (_gradation <= 1)
            throw new IllegalArgumentException("_gradation <= 1");
        if (_fps <= 0)
            throw new IllegalArgumentException("_fps <= 0");

        return new GestureAnimationData(_fsc, _svgDoc, _command, _gradation, _fps);
    }

    /***
     * コンストラクタ.
     * ビットマップデータを作成して, その透かしを表示するアニメーションを生成します.
     *
     * @param _fsc 曲線
     * @param _svgDoc 透かし表示するシンボルのSVGドキュメント
     * @param _command 透かし表示するコマンドのビットマップデータ
     * @param _gradation フェードアウトするグレーションの最大数
     * @param _fps 1秒あたりのグレーション数
     */
    private GestureAnimationData(SplineCurve _fsc, Document _svgDoc, BufferedImage _command, int _gradation, int _fps)
    {
        m_gradation = _gradation;
        // The tick period is in whole milliseconds, rounded, so 30 fps gives 33 ms.
        m_animator = new Timer((int) Math.round(1000.0 / _fps), this);
        m_alpha = 0;

        // The image is drawn in its own local space: the curve is shifted by minus the area's
        // origin and the component is placed at that origin. With the area at (100, 40), a curve
        // point at (130, 60) is drawn at (30, 20) in the image and lands back at (130, 60) on
        // screen.
        final Rectangle repaintArea = calcRepaintArea(_fsc, _command);
        final TransformMatrix mat = TransformMatrix.translation(-repaintArea.x, -repaintArea.y, 0);
        m_image = createImage(_fsc.transform(mat), _svgDoc, _command, repaintArea);

        setBackground(new Color(0, 0, 0, 0));
        setLocation(repaintArea.x, repaintArea.y);
        setSize(repaintArea.width, repaintArea.height);
    }

    /***
     * 透かしデータを描画します.
     *
     * @param _g Graphics2D
     */
    @Override
    public void paint(Graphics _g)
    {
        Graphics2D g = (Graphics2D) _g;

        // getAlpha returns 0 to _gradation - 1, so this opacity runs from 0.0 to 1.0; with 5
        // gradations, a level of 2 gives 0.5.
        final float alpha = (float) getAlpha() / (m_gradation - 1);
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        g.drawImage(m_image, 0, 0, null);
    }

    /***
     * ジェスチャーの透かし用ビットマップデータを生成します.
     *
     * @param _fsc 曲線データ
     * @param _svgDoc SVGドキュメント
     * @param _command コマンドのビットマップデータ
     * @param _repaintArea 再描画領域
     * @return アニメーションの元となるBufferedImage
     */
    private static BufferedImage createImage(SplineCurve _fsc, Document _svgDoc, BufferedImage _command, Rectangle _repaintArea)
    {
        BufferedImage image = ImageCreater.createTransparentImage(
                _repaintArea.width, _repaintArea.height);
        Graphics2D g = image.createGraphics();

        int svgWidth = 0;
        int svgHeight = 0;
        if (_svgDoc != null)
        {
            // Only attributes on the document's direct children are read, and for an SVG document
            // those include the root element.
            final String width = pickOutNamedNodeValue(_svgDoc, "width");
            final String height = pickOutNamedNodeValue(_svgDoc, "height");
            // Everything but digits and the decimal point is stripped and the value rounded to
            // whole pixels, so "120px" becomes 120 and "50.5" 51. A value with no digits leaves an
            // empty string, which parseDouble rejects with NumberFormatException.
            if (width != null)
                svgWidth = (int) Math.round(Double.parseDouble(width.replaceAll("[^0-9.]", "")));
            if (height != null)
                svgHeight = (int) Math.round(Double.parseDouble(height.replaceAll("[^0-9.]", "")));
        }

        // Symbol placement and scale both work from a square of side min(width, height) centred in
        // the curve's bounds.
        final Rectangle gestureFragmentArea = calcGestureFragmentArea(_fsc);
        final Point imagePosition = calcImagePosition(gestureFragmentArea.width, gestureFragmentArea.height);
        final double scalingRatio = calcImageScalingRatio(
                svgWidth, svgHeight, gestureFragmentArea.width, gestureFragmentArea.height);

        // Note:ジェスチャーの描画
        g.setStroke(GESTURE_FRAGMENT_STROKE);
        g.setColor(GESTURE_FRAGMENT_COLOR);
        // The curve is drawn first, so the symbol and command drawn afterwards cover it where they
        // overlap.
        SKITPanelHelper.drawFragment(g, _fsc);

        // Note:SVGデータのBufferedImage化、描画
        int symbolHeight = 0;
        if (_svgDoc != null)
        {
            // This is the symbol's scaled size; for example, a 120-pixel square and a 60 x 30 SVG
            // give a ratio of 2 and a 120 x 60 symbol.
            final int symbolWidth = (int) Math.round(svgWidth * scalingRatio);
            symbolHeight = (int) Math.round(svgHeight * scalingRatio);

            BufferedImageTranscoder imageTranscoder = new BufferedImageTranscoder();
            final TranscoderInput input = new TranscoderInput(_svgDoc);
            imageTranscoder.addTranscodingHint(PNGTranscoder.KEY_WIDTH, (float) symbolWidth);
            imageTranscoder.addTranscodingHint(PNGTranscoder.KEY_HEIGHT, (float) symbolHeight);
            try
            {
                // A transcoding failure is logged rather than thrown, so creation goes on to draw
                // the command.
                imageTranscoder.transcode(input, null);
            }
            catch (TranscoderException ex)
            {
                Logger.getLogger(GestureAnimationData.class.getName()).log(Level.SEVERE, null, ex);
            }
            final BufferedImage svgImage = imageTranscoder.getBufferedImage();
            g.drawImage(svgImage, imagePosition.x, imagePosition.y, symbolWidth, symbolHeight, null);
        }

        // Note:コマンドの描画
        final int commandWidth = _command.getWidth();
        final int commandHeight = _command.getHeight();
        // The command sits directly under the symbol at the same x; with no SVG, symbolHeight
        // stays 0 and the command starts at the square's top.
        g.drawImage(_command, imagePosition.x, imagePosition.y + symbolHeight, commandWidth, commandHeight, null);

        g.dispose();
        return image;
    }

    /***
     * 再描画領域を計算します.
     *
     * @param _fsc 描画するフラグメント曲線
     * @param _command コマンドのビットマップデータ
     * @return 再描画領域
     */
    private static Rectangle calcRepaintArea(SplineCurve _fsc, BufferedImage _command)
    {
        // The width is the wider of curve and command, and the height stacks the command's height
        // on the curve's. That leaves room for the command under the symbol, which itself fits
        // inside the curve's bounds.
        final Rectangle fscArea = calcGestureFragmentArea(_fsc);
        return new Rectangle(fscArea.x, fscArea.y,
                Math.max(fscArea.width, _command.getWidth()),
                fscArea.height + _command.getHeight());
    }

    /***
     * ジェスチャーのフラグメント曲線が描画される領域を計算します.
     *
     * @param _fsc 描画するフラグメント曲線
     * @return ジェスチャーのフラグメント曲線が描画される領域
     */
    private static Rectangle calcGestureFragmentArea(SplineCurve _fsc)
    {
        double minX, maxX, minY, maxY;
        minX = minY = Double.POSITIVE_INFINITY;
        maxX = maxY = Double.NEGATIVE_INFINITY;

        // There is one sample per 0.01 of parameter range, with at least 2, so a range of length
        // 1.0 gives 100 samples. Each sample is widened by its fuzziness, so the box covers the
        // fuzzy stroke and not just the centre line.
        final int num = Math.max((int) Math.ceil(_fsc.range().length() / 0.01), 2);
        final jp.garbevo.jftk.Point[] points = _fsc.evaluateAll(num, ParametricEvaluable.EvaluationType.TIME);
        for (jp.garbevo.jftk.Point p : points)
        {
            final double fuzziness = p.fuzziness();
            minX = Math.min(p.x() - fuzziness, minX);
            maxX = Math.max(p.x() + fuzziness, maxX);
            minY = Math.min(p.y() - fuzziness, minY);
            maxY = Math.max(p.y() + fuzziness, maxY);
        }

        // The origin is floored and the far edge is ceiled. For example, minX 10.4 and maxX 30.2
        // give x = 10 and width 21.
        return new Rectangle((int) Math.floor(minX), (int) Math.floor(minY),
                (int) (Math.ceil(maxX) - Math.floor(minX)), (int) (Math.ceil(maxY) - Math.floor(minY)));
    }

    /***
     * 画像の配置位置を計算します.
     *
     * @param _width ジェスチャーのフラグメント曲線が描画される領域の幅
     * @param _height ジェスチャーのフラグメント曲線が描画される領域の高さ
     * @return 画像描画位置
     */
    private static Point calcImagePosition(int _width, int _height)
    {
        // Centres a square of side min(width, height); a 200 x 120 area gives size 120 and
        // position (40, 0).
        final int size = Math.min(_width, _height);

        final int x = (_width - size) / 2;
        final int y = (_height - size) / 2;

        return new Point(x, y);
    }

    /***
     * 画像の拡縮比を計算します.
     *
     * @param _svgWidth SVGの幅
     * @param _svgHeight SVGの高さ
     * @param _width ジェスチャーのフラグメント曲線が描画される領域の幅
     * @param _height ジェスチャーのフラグメント曲線が描画される領域の高さ
     * @return 画像の拡縮比
     */
    private static double calcImageScalingRatio(int _svgWidth, int _svgHeight, int _width, int _height)
    {
        // Taking the smaller ratio fits the whole SVG inside the square and keeps its aspect
        // ratio; a zero SVG dimension makes its ratio infinite, so the other ratio decides.
        final int size = Math.min(_width, _height);
        final double widthScalingRatio = (double) size / _svgWidth;
        final double heightScalingRatio = (double) size / _svgHeight;

        return Math.min(widthScalingRatio, heightScalingRatio);
    }

    /***
     * ドキュメント直下のノードから指定した名前の属性値を取り出します.
     *
     * @param _svgDoc SVGドキュメント
     * @param _named 属性名
     * @return 属性値(見つからなければnull)
     */
    private static String pickOutNamedNodeValue(Document _svgDoc, String _named)
    {
        String nodeValue = null;

        final NodeList nodes = _svgDoc.getChildNodes();
        final int nodesLength = nodes.getLength();
        // Each match overwrites the previous one, so if several children carry the attribute, the
        // last one wins. Children without attributes, such as text or comment nodes, return null
        // and are passed over.
        for (int i = 0; i < nodesLength; ++i)
        {
            final NamedNodeMap attrs = nodes.item(i).getAttributes();
            if(attrs != null)
            {
                final Node namedItem = attrs.getNamedItem(_named);
                if (namedItem != null)
                    nodeValue = namedItem.getNodeValue();
            }
        }

        return nodeValue;
    }

    /***
     * アニメーションを開始します.
     */
    @Override
    public void startAnimation()
    {
        m_animator.start();
    }

    /***
     * 描画時の透明度を取得します.
     *
     * @return 透明度
     */
    private int getAlpha()
    {
        final int alpha = m_alpha;
        final int gradation = m_gradation - 1;
        // Maps the counter range 0 to 2(g - 1) onto a rise and fall; with g = 5, m_alpha values 0
        // through 8 give 0, 1, 2, 3, 4, 3, 2, 1, 0.
        return Math.min(alpha, gradation) - Math.max(alpha - gradation, 0);
    }

    /***
     * タイマーのイベントから, レイヤを更新します.
     */
    @Override
    public void actionPerformed(ActionEvent _ae)
    {
        // When updateScene reports the end, the timer is stopped before the component detaches
        // itself, and getParent() is dereferenced, so the component must be in a container by
        // then.
        if (updateScene())
            repaint();
        else
        {
            m_animator.stop();
            getParent().remove(this);
        }
    }

    /***
     * レイヤを更新します.
     */
    @Override
    public boolean updateScene()
    {
        // The counter climbs from 0 to 2(g - 1) by one step per tick, and the next tick returns
        // false. With 5 gradations that is eight steps, so at 33 ms per tick the whole fade takes
        // about 0.3 s.
        if (m_alpha < 2 * (m_gradation - 1))
        {
            ++m_alpha;
            return true;
        }
        else
            return false;
    }

    /** アニメーション用タイマー */
    private final Timer m_animator;
    /** 透かし */
    private final BufferedImage m_image;

    /** アニメーション上のグレーションの数 */
    private final int m_gradation;
    /** アニメーションのタイミングごとのα値 */
    private int m_alpha;

    /** ジェスチャーのフラグメント曲線の色 */
    private static final Color GESTURE_FRAGMENT_COLOR = new Color(1.0f, 0.0f, 0.0f, 0.2f);
    /** ジェスチャーのフラグメント曲線を描画するのに使用するストローク */
    private static final Stroke GESTURE_FRAGMENT_STROKE = new BasicStroke(1.0f);
}
