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

/**
 * Animation which provides indication of gesture result. Shows for a while and
 * disappear.
 *
 * @see AnimationData
 */
public
class GestureAnimationData
extends Component
implements ActionListener, AnimationData {

  /**
   * Keeps the rasterised SVG in memory; writeImage ignores the output, which is why transcode can
   * be passed null.
   */
  private static
  class BufferedImageTranscoder
  extends ImageTranscoder {

    @Override
    public
    BufferedImage createImage( int _width, int _height ) {
      // ARGB keeps the SVG's transparent areas.
      BufferedImage img = new BufferedImage(_width, _height, BufferedImage.TYPE_INT_ARGB);

      return img;
    }

    @Override
    public
    void writeImage( BufferedImage _img, TranscoderOutput _output ) {
      m_img = _img;
    }

    public
    BufferedImage getBufferedImage() {
      return m_img;
    }
    /**
     * Stays null if transcoding fails before writeImage is reached.
     */
    private BufferedImage m_img = null;
  }

  /**
   * Create indication animation graphics
   *
   * @param _fsc unrecognized gesture fragment
   * @param _svgDoc svg document which express symbols
   * @param _command bitmap data of string
   * @param _gradation gradation of alpha channel
   * @param _fps frame per second
   * @return new animation
   * @throws IllegalArgumentException if _fsc, _svgDoc, or _command is null.
   * @throws IllegalArgumentException if _gradation <= 1
   * @throws IllegalArgumentException if _fps <= 0
   */
  public static GestureAnimationData create(
      SplineCurve _fsc,
      Document _svgDoc,
      BufferedImage _command,
      int _gradation,
      int _fps ) {

    if (_fsc == null) {
      throw new IllegalArgumentException("_fsc is null.");
    }

    if (_svgDoc == null) {
      throw new IllegalArgumentException("_svg is null.");
    }

    if (_command == null) {
      throw new IllegalArgumentException("_command is null.");
    }

    // At least 2 is required because paint divides by _gradation - 1.
    if (_gradation <= 1) {
      throw new IllegalArgumentException("_gradation <= 1");
    }

    if (_fps <= 0) {
      throw new IllegalArgumentException("_fps <= 0");
    }

    return new GestureAnimationData(
        _fsc,
        _svgDoc,
        _command,
        _gradation,
        _fps);
  }
  
  private
  static
  BufferedImage
  createImage(
      SplineCurve _fsc,
      Document _svgDoc,
      BufferedImage _command,
      Rectangle _repaintArea ) {

    // The canvas matches the repaint area; _fsc has already been translated so that the area's
    // top-left corner is the origin.
    BufferedImage image = ImageCreater.createTransparentImage(_repaintArea.width, _repaintArea.height);
    Graphics2D g = image.createGraphics();

    /* svgからwidthとheightを取得 */
    int svgWidth = 0;
    int svgHeight = 0;
    // _svgDoc is never null here, because create rejects it and the constructor is the only
    // caller.
    if (_svgDoc != null) {

      String width = pickOutNamedNodeValue(_svgDoc, "width");
      String height = pickOutNamedNodeValue(_svgDoc, "height");
      if (width != null) {
        // Every non-digit is stripped, so "48px" becomes 48; a decimal point is dropped too, and a
        // value with no digits makes parseInt throw NumberFormatException.
        svgWidth = Integer.parseInt(width.replaceAll("[^0-9]", ""));
      }

      if (height != null) {
        svgHeight = Integer.parseInt(height.replaceAll("[^0-9]", ""));
      }
    }

    // 認識できなかったジェスチャフラグメントを描画する際のレイアウトを求める
    // ジェスチャフラグメントを描画する矩形領域
    Rectangle gestureFragmentArea = calcGestureFragmentArea(_fsc);
    // ジェスチャフラグメントを描画する矩形領域に対する、画像を描画する開始座標
    Point imagePosition = calcImagePosition(gestureFragmentArea.width, gestureFragmentArea.height);
    // ジェスチャフラグメントを描画する矩形領域に対する、画像の拡大率
    double scalingRatio = calcImageScalingRatio(svgWidth, svgHeight, gestureFragmentArea.width, gestureFragmentArea.height);

    // ジェスチャフラグメントと、それを表す記号、文字列の描画
    // ジェスチャフラグメント
    g.setStroke(GESTURE_FRAGMENT_STROKE);
    g.setColor(GESTURE_FRAGMENT_COLOR);
    SKITPanelHelper.drawFragment(g, _fsc);

    //認識したジェスチャフラグメントを表している記号 
    int symbolHeight = 0;
    if (_svgDoc != null) {

      int symbolWidth = (int) Math.round(svgWidth * scalingRatio);
      symbolHeight = (int) Math.round(svgHeight * scalingRatio);

      BufferedImageTranscoder imageTranscoder = new BufferedImageTranscoder();
      TranscoderInput input = new TranscoderInput(_svgDoc);

      // 出力形式の設定
      imageTranscoder.addTranscodingHint(PNGTranscoder.KEY_WIDTH, (float) symbolWidth);
      imageTranscoder.addTranscodingHint(PNGTranscoder.KEY_HEIGHT, (float) symbolHeight);

      // 画像変換
      try {
        // A transcoding failure is only logged, and drawing continues without a symbol image.
        imageTranscoder.transcode(input, null);
      }
      catch (TranscoderException ex) {
        Logger.getLogger(GestureAnimationData.class.getName()).log(Level.SEVERE, null, ex);
      }

      // 取得した画像の描画
      BufferedImage svgImage = imageTranscoder.getBufferedImage();
      g.drawImage(svgImage, imagePosition.x, imagePosition.y, symbolWidth, symbolHeight, null);
    }

    // 認識したストリームの文字列
    int commandWidth = _command.getWidth();
    int commandHeight = _command.getHeight();
    // The command bitmap sits directly below the symbol, starting at the same x.
    g.drawImage(_command, imagePosition.x, imagePosition.y + symbolHeight, commandWidth, commandHeight, null);

    g.dispose();

    return image;
  }

  /**
   * 実際に画像を描画する必要最小限の領域(包括長方形)を求める
   *
   * @param _fsc
   * @param _command
   * @return a rectangle.
   */
  private static Rectangle calcRepaintArea( SplineCurve _fsc, BufferedImage _command ) {

    // The command bitmap is stacked under the fragment box, and the width takes the wider of the
    // two. Example: an 80x50 box with a 120x16 command gives 120x66.
    Rectangle rectangle = calcGestureFragmentArea(_fsc);
    return new Rectangle(rectangle.x, rectangle.y,
        Math.max(rectangle.width, _command.getWidth()),
        rectangle.height + _command.getHeight());
  }

  /**
   * funcion which calculates rectangle of _fsc.
   *
   * @param _fsc
   * @return a rectangle.
   */
  private static Rectangle calcGestureFragmentArea( SplineCurve _fsc ) {

    double minX = Double.POSITIVE_INFINITY;
    double maxX = Double.NEGATIVE_INFINITY;
    double minY = Double.POSITIVE_INFINITY;
    double maxY = Double.NEGATIVE_INFINITY;

    // Samples about every 0.01 of the parameter range, with at least 2 points; a range of length
    // 1.5 gives 150 samples.
    int num = Math.max((int) Math.ceil(_fsc.range().length() / 0.01), 2);
    jp.garbevo.jftk.Point[] points = _fsc.evaluateAll(num, ParametricEvaluable.EvaluationType.TIME);

    for (jp.garbevo.jftk.Point p : points) {

      double fuzziness = p.fuzziness();
      // Each sample is widened by its fuzziness so the box covers the whole fuzzy stroke.
      minX = Math.min(p.x() - fuzziness, minX);
      maxX = Math.max(p.x() + fuzziness, maxX);
      minY = Math.min(p.y() - fuzziness, minY);
      maxY = Math.max(p.y() + fuzziness, maxY);
    }

    // The origin is floored and the size is ceiled to give whole pixels.
    return new Rectangle((int) Math.floor(minX), (int) Math.floor(minY), (int) Math.ceil(maxX - minX), (int) Math.ceil(maxY - minY));
  }

  /**
   * Function which calculates start position of image.
   *
   * @param _width
   * @param _height
   * @return a point.
   */
  private static Point calcImagePosition( int _width, int _height ) {

    // Centres a square whose side is the shorter edge. Example: 100x60 gives a side of 60 at (20,
    // 0).
    int size = Math.min(_width, _height);
    int x = (_width - size) / 2;
    int y = (_height - size) / 2;

    return new Point(x, y);
  }

  /**
   * Function which calculates magnifing power of image.
   *
   * @param _svgWidth
   * @param _svgHeight
   * @param _width
   * @param _height
   * @return scaling ratio.
   */
  private static double calcImageScalingRatio( int _svgWidth, int _svgHeight, int _width, int _height ) {

    int imageHeight = _svgHeight;
    int size = Math.min(_width, _height);
    // Fits the SVG inside the square while keeping its aspect ratio. Example: a 30x20 SVG in a 60
    // square gives min(2.0, 3.0) = 2.0, which is 60x40.
    double widthScalingRatio = (double) size / _svgWidth;
    double heightScalingRatio = (double) size / imageHeight;

    return Math.min(widthScalingRatio, heightScalingRatio);
  }

  private static String pickOutNamedNodeValue( Document _svgDoc, String _named ) {

    String nodeValue = null;
    NodeList nodes = _svgDoc.getChildNodes();

    // Only the document's direct children are scanned; if several carry the attribute, the last
    // one wins.
    for (int i = 0, nodesLength = nodes.getLength(); i < nodesLength; ++i) {

      NamedNodeMap attrs = nodes.item(i).getAttributes();

      if (attrs != null) {

        Node namedItem = attrs.getNamedItem(_named);
        if (namedItem != null) {
          nodeValue = namedItem.getNodeValue();
        }
      }
    }

    return nodeValue;
  }

  @Override
  public void paint( Graphics _g ) {

    Graphics2D g = (Graphics2D) _g;

    // 徐々に透明度を上げていく
    float alpha = (float) this.getAlpha() / (m_gradation - 1);
    g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));

    g.drawImage(m_image, 0, 0, null);
  }

  @Override
  public void startAnimation() {
    // The timer calls actionPerformed every frame until updateScene returns false.
    m_animator.start();
  }

  @Override
  public void actionPerformed( ActionEvent ae ) {

    if (this.updateScene()) {
      repaint();
    }
    else {
      m_animator.stop();
      // When the fade ends, the component removes itself, so it must already be added to a parent
      // before the animation starts.
      getParent().remove(this);
    }
  }

  @Override
  public boolean updateScene() {

    // m_alpha counts from 0 to 2*(gradation-1): the first half fades in and the second half fades
    // out.
    if (m_alpha < 2 * (m_gradation - 1)) {

      ++m_alpha;

      return true;
    }

    return false;
  }

  private int getAlpha() {

    int alpha = m_alpha;
    int gradation = m_gradation - 1;
    // A triangle wave. With gradation 11, m_alpha 4 gives 4, 14 gives 10-4=6, and 20 gives 0.
    return Math.min(alpha, gradation) - Math.max(alpha - gradation, 0);
  }

  private GestureAnimationData(
      SplineCurve _fsc,
      Document _svgDoc,
      BufferedImage _command,
      int _gradation,
      int _fps ) {

    m_gradation = _gradation;
    // Frame delay in ms; 30 fps gives 33 ms.
    m_animator = new Timer((int) Math.round(1000.0 / _fps), this);
    m_alpha = 0;

    // 実際に画像を描画する必要最小限の領域(包括長方形)を求める
    Rectangle repaintArea = calcRepaintArea(_fsc, _command);

    // 外部座標=>スクリーン座標 に移すための変換行列
    TransformMatrix mat = TransformMatrix.translation(-repaintArea.x, -repaintArea.y, 0.0);

    m_image = createImage(_fsc.transform(mat), _svgDoc, _command, repaintArea);

    // setLocationは、親のBoundsを基準に子の位置を設定する
    this.setBackground(new Color(0, 0, 0, 0));
    // Placing the component at the area's origin puts the image back where the fragment was.
    this.setLocation(repaintArea.x, repaintArea.y);
    this.setSize(repaintArea.width, repaintArea.height);
    return;
  }

  private static final Color GESTURE_FRAGMENT_COLOR = new Color(1f, 0f, 0f, 0.2f);
  private static final Stroke GESTURE_FRAGMENT_STROKE = new BasicStroke(1f);
  private final Timer m_animator;
  private final BufferedImage m_image;
  private final int m_gradation;
  private int m_alpha;
}
