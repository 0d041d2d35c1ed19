/*
 * Paints a background image as an AWT component sized to that image. On each paint, the image's
 * placement is recomputed from the model: the initial view-to-model matrix times the inverse of
 * the current one, converted to a 2D affine transform.
 */
package jp.garbevo.skit;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * Overlay which provides drawing background images and notes.
 *
 */
public
class BackGroundLayer
extends Component {

  /**
   * Create background layer graphics.
   *
   * @param _image
   * @param _model
   * @return new background layer.
   * @throws IllegalArgumentException if _model is null.
   */
  public static BackGroundLayer create(
      BufferedImage _image,
      ReadOnlySKITModel _model ) {
    // Only the model is checked; a null image fails with NullPointerException at getWidth below.
    if (_model == null) {
      throw new IllegalArgumentException("_model == null");
    }

    return new BackGroundLayer(
        _image,
        _model,
        _image.getWidth(),
        _image.getHeight());
  }

  private static
  AffineTransform toAffineTransform( TransformMatrix _mat ) {
    // Entries (0,0), (1,0), (0,1), (1,1) fill the linear part and (0,3), (1,3) the translation, in
    // AffineTransform's m00, m10, m01, m11, m02, m12 order; other entries are ignored.
    return new AffineTransform(
        _mat.get(0, 0), _mat.get(1, 0),
        _mat.get(0, 1), _mat.get(1, 1),
        _mat.get(0, 3), _mat.get(1, 3));
  }

  @Override
  public
  void paint( Graphics _g ) {
    Graphics2D g = (Graphics2D) _g;
    this.drawBackGroundImage(g);
  }

  private
  void drawBackGroundImage( Graphics2D _g ) {
    TransformMatrix mat = m_model.getInitialViewToModel();
    TransformMatrix invMat = m_model.getViewToModel().inverse();

    mat = mat.product(invMat);
    _g.drawImage(m_image, toAffineTransform(mat), null);
  }

  private
  BackGroundLayer(
      BufferedImage _image,
      ReadOnlySKITModel _model,
      int _width,
      int _height ) {
    m_image = _image;
    m_model = _model;
    this.setSize(_width, _height);
  }
  private final BufferedImage m_image;
  private final ReadOnlySKITModel m_model;
}
