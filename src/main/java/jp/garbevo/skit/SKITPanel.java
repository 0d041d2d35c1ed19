/*
 * Builds the sketching panel. create derives the view-to-model transform and a grid whose origin
 * sits at the snapped view centre, makes the model and its mouse controller, then stacks the
 * drawing layers over a background image. Mouse, key and multi-touch controllers are each given
 * the one model. A listener registered last turns each model event into a repaint, and turns
 * gesture events into animations on the gesture layer. paintComponent clears the panel to dark
 * grey and sets antialiasing before the child layers draw.
 */
package jp.garbevo.skit;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import jp.garbevo.jflib.GestureEvent;
import jp.garbevo.jflib.Shape;
import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.snapper.GridSpace;
import jp.garbevo.jftk.snapper.IFGSSnapper;
import jp.garbevo.jftk.transform.TransformMatrix;
import jp.garbevo.skit.mulchitouchdevice.MultiTouchDeviceClient;
import jp.garbevo.skit.mulchitouchdevice.MultiTouchModelSpaceController;

public class SKITPanel extends JPanel {
    
    /**
     * The multi-touch device client connects to this port on localhost when the panel is created.
     */
    private static final int MULTI_TOUCH_DEVICE_PORT_NUM = 4911;

    /**
     * The model is created before any layer or controller, because most of them take it as an
     * argument.
     */
    public static SKITPanel create(double _ppi, XMLServer _server, ModelSpaceInfo _mi, ViewportInfo _vi) throws AWTException {
        final TransformMatrix viewToModel = _mi.mappingMatrix();
        final GridSpace gridSpace = createGridSpace(_mi, _vi);
        // SKITModel.create turns the pixels-per-inch value into centimetres per pixel as 1 / (ppi
        // / 2.54). For example, 96 ppi gives about 0.0265.
        final SKITModel model  = SKITModel.create(viewToModel, gridSpace, _ppi, "anchor.lei", "anchor.fnn");
        final InputPointsController mouseController = InputPointsController.create(model, _ppi);

        final int width = _vi.width();
        final int height = _vi.height();
        
        // The background image covers the viewport at its own X and Y position, with the same
        // width and height as the panel.
        final BufferedImage background = ImageCreater.createBackgroundImage(_vi.X(), _vi.Y(), width, height);
        
        final SKITPanel panel = new SKITPanel();
        panel.setPreferredSize(new Dimension(width, height));
        // With no layout manager, the layers are not positioned by the panel.
        panel.setLayout(null);
        
        final GridLayer gridLayer = GridLayer.create(model, width, height);
        final FragmentLayer fragmentLayer = FragmentLayer.create(model, width, height);
        final PrimitiveCurveLayer primitiveCurveLayer = PrimitiveCurveLayer.create(model, width, height);
        final GuideLineLayer guideLineLayer = GuideLineLayer.create(model, width, height);
        final SnappingDataLayer snappingDataLayer = SnappingDataLayer.create(model, width, height);
        final GestureLayer gestureLayer = GestureLayer.create(width, height);
        final ScratchLayer scratchLayer = ScratchLayer.create(width, height);
        final BackGroundLayer backGroundLayer= BackGroundLayer.create(background, model);
        
        // Swing paints the first child on top, so the scratch layer lies over everything and the
        // background layer lies under everything.
        panel.add(scratchLayer);
        panel.add(gestureLayer);
        panel.add(snappingDataLayer);
        panel.add(primitiveCurveLayer);
        panel.add(guideLineLayer);
        panel.add(fragmentLayer);
        panel.add(gridLayer);     
        panel.add(backGroundLayer);
        
        // Both the input controller and the scratch layer receive the same mouse events: one feeds
        // strokes to the model and the other draws them.
        panel.addMouseListener(mouseController);
        panel.addMouseMotionListener(mouseController);
        panel.addMouseListener(scratchLayer);
        panel.addMouseMotionListener(scratchLayer);
        
        final RelativeModelSpaceController relativeModelSpaceController = RelativeModelSpaceController.create(model, _mi, _vi);
        panel.addKeyListener(KeyController.create(model, _server, panel,relativeModelSpaceController,_ppi));
 
        
        // The model-space controller is added as a listener before connect is called, so it is
        // registered before the device client connects.
        final MultiTouchDeviceClient mtdc = new MultiTouchDeviceClient(_vi);
        final MultiTouchModelSpaceController mtmsc = new MultiTouchModelSpaceController(model,panel,relativeModelSpaceController);
        mtdc.addDeviceListener(mtmsc);
        mtdc.connect("localhost", MULTI_TOUCH_DEVICE_PORT_NUM, 0);
        
        // The listener is added only after every layer exists, because it captures the gesture
        // layer.
        model.addSKITEventListener(panel.createSKITEventListener(gestureLayer));

        return panel;
    }
    
    private SKITPanel() {
        
    }
  
    @Override
    public void paintComponent(Graphics _g) {
        Graphics2D g = (Graphics2D)_g;
        // An opaque grey of 0.25 per channel. clearRect fills with this background colour rather
        // than the current paint.
        g.setBackground(new Color(0.25f, 0.25f, 0.25f, 1.0f));

        g.clearRect(0, 0, getWidth(), getHeight());
        
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
        			     RenderingHints.VALUE_ANTIALIAS_ON);
        
    }
    
    /**
     * Builds the grid in two passes. The first grid is used only to snap the view centre. The
     * second keeps its matrix apart from the moved origin, and keeps its fuzziness and factor. For
     * example, a grid matrix whose scale is 4 gives a fuzziness of 1.
     */
    private static GridSpace createGridSpace(ModelSpaceInfo _mi, ViewportInfo _vi) {
        TransformMatrix basedGrid = _mi.gridSpaceMatrix();

        // 初期のFuzzinessはスケール成分の1/4
        final double fuzziness = basedGrid.scalarize()/4.0;
        GridSpace grid = GridSpace.create(basedGrid, fuzziness, _mi.derivationalScaleFactor());
        
        // Viewの中心をグリッドにスナップした位置へGrid座標系の原点を移動する。
        Point center = Point.createXYZ(_vi.width()/2d, _vi.height()/2d, 0d);
        // The centre is in view pixels, so it is mapped into model space before snapping. For
        // example, an 800 by 600 viewport gives the view point (400, 300, 0).
        center = IFGSSnapper.snapBasedGrid(grid, center.transform(_mi.mappingMatrix()));
        double[][] elements = basedGrid.elements();
        // Column 3 is the translation, so only the grid origin moves. Rotation and scale stay as
        // they were.
        elements[0][3] = center.x();
        elements[1][3] = center.y();
        elements[2][3] = center.z();
        
        basedGrid = TransformMatrix.create(elements);
        // The fuzziness and factor are taken from the first grid, so the moved grid keeps the
        // values derived from the unmoved matrix.
        return GridSpace.create(basedGrid, grid.basedFuzziness(), grid.factor());
    }
    
    private SKITEventListener createSKITEventListener(final GestureLayer _gestureLayer) {
        return new SKITEventListener() {
            // One shared Runnable asks for a repaint on the event dispatch thread. Model events
            // may fire on other threads, such as the one that calls putPoints.
            Runnable updater = new Runnable() {
                public void run() { repaint(); }
            };
                
            // Every state-change callback ignores its arguments and simply schedules a full
            // repaint of the panel.
            public void activeShapesChanged(Shape[] _added, Shape[] _removed) {
                SwingUtilities.invokeLater(updater);
            }

            public void inactiveShapesChanged(Shape[] _added, Shape[] _removed) {
                SwingUtilities.invokeLater(updater);
            }

            public void gridSpaceChanged(GridSpace _gridSpace) {
                SwingUtilities.invokeLater(updater);
            }

            public void transformChanged(TransformMatrix _mat) {
                SwingUtilities.invokeLater(updater);
            }

            public void receivedGesture(GestureEvent _gesture) {
                // Unlike the other callbacks, this one runs on the thread that fired the event. It
                // is not handed to the event dispatch thread.
                AnimationData data = _gestureLayer.addGesture(_gesture);
                // The animation is started as soon as the gesture layer has stored the gesture.
                // The layer draws nothing extra for it until that point.
                data.startAnimation();
            }

            public void featurePointsChanged(Point[] _featurePoints) {
                SwingUtilities.invokeLater(updater);
            }

            public void regardPointIndexChanged(int _pivotIndex, int _selectedIndex) {
                SwingUtilities.invokeLater(updater);
            }
        };
    }
}
