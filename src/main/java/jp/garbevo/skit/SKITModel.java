/*
 * Turns pen strokes and taps into changes to a shape database. putPoints fits a curve to the input
 * points and maps it into model coordinates. It then either draws, by blending with existing hot
 * and active shapes or identifying a new shape, or reads the stroke as a gesture that removes,
 * separates, inverts, undoes or redoes. Every database change is wrapped in a Command run through
 * History: execute applies the added and removed lists, unexecute swaps them, and both fire events
 * through the inherited dispatcher. picking moves shapes between the inactive and active sets, or
 * passes them through learning. The view transform, grid and feature points are held state whose
 * setters fire change events.
 */
package jp.garbevo.skit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.garbevo.jflib.Command;
import jp.garbevo.jflib.FSCITask;
import jp.garbevo.jflib.GestureEvent;
import jp.garbevo.jflib.GestureRecognizer;
import jp.garbevo.jflib.History;
import jp.garbevo.jflib.PickingJudge;
import jp.garbevo.jflib.Shape;
import jp.garbevo.jflib.parameter.FSCIParameter;
import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.SplineCurve;
import jp.garbevo.jftk.fragmentation.Fragment;
import jp.garbevo.jftk.fragmentation.IdentificationFragment;
import jp.garbevo.jftk.snapper.GridSpace;
import jp.garbevo.jftk.transform.TransformMatrix;

public class SKITModel extends SKITEventDispatcher
    implements ReadWriteSKITModel, InputOnlySKITModel {

    /**
     * Holds the shapes in hot, active and inactive sets; each Command below changes it and fires
     * the matching event right after, so listeners see the updated state.
     */
    private final ShapeDatabase m_database;
    /**
     * Every database change made by this class goes through here, so undo and redo can replay it.
     */
    private final History m_history;
    private final FSCITask m_fsci;
    private final GestureRecognizer m_recog;
    
    /**
     * Kept alongside the current transform so isChangedViewToModelMatrix and getInitialViewToModel
     * can refer back to the starting value.
     */
    private final TransformMatrix m_initialMatViewToModel;
    private final GridSpace m_initialGridSpace;
    /**
     * Applied to each stroke and picked point before it is compared against model-space shapes.
     */
    private TransformMatrix m_matViewToModel;
    private GridSpace m_gridSpace;
    /**
     * Null means no points are set.
     */
    private Point[] m_featurePoints;
    
    /**
     * A value of -1 means no index is chosen; resetFeaturePoints restores -1 to both indexes.
     */
    private int m_pivotIndex = -1;
    private int m_selectedIndex = -1;

    /**
     * Builds every collaborator and passes it to the constructor. The FSCI parameter gets 1 /
     * (_ppi / 2.54), the length of one device pixel in centimetres, because an inch is 2.54 cm;
     * for example, 96 ppi gives about 37.8 pixels per cm and so about 0.0265 cm per pixel.
     */
    public static SKITModel create(TransformMatrix _viewToModel,
            GridSpace _gridSpace, double _ppi, String _lei, String _fnn) {
        
        // create FSCITask
        final FSCIParameter parameter = new FSCIParameter.Builder().build(1 / (_ppi / 2.54));
        final FSCITask fsci = FSCITask.create(parameter);
        
        // create shape database
        final ShapeDatabase database = ShapeDatabase.create();
        
        // create history
        final History history = History.create(20);
        
        // The gesture model is loaded from a fixed absolute path, so creation depends on that file
        // existing on the host.
        final GestureRecognizer recog = GestureRecognizer.create("/Library/SKIT/etc/gesture.model");
   
        return new SKITModel(fsci, database, history, recog, _viewToModel, _gridSpace);
    }
    
    
    /**
     * Protected, so instances come from create or a subclass. The initial and current transform
     * and grid start as the same objects, so isChangedViewToModelMatrix returns false until
     * setViewToModel stores a different matrix.
     */
    protected SKITModel(FSCITask _fsci, ShapeDatabase _database, History _history, GestureRecognizer _recog, TransformMatrix _viewToModel, GridSpace _gridSpace) {
        // Initialize data members.
        m_fsci = _fsci;
        m_database = _database;
        m_history = _history;
        m_recog = _recog;
        m_matViewToModel = _viewToModel;
        m_initialMatViewToModel = _viewToModel;
        m_gridSpace = _gridSpace;
        m_initialGridSpace = _gridSpace;
    }

    /**
     * Handles one finished stroke: either draw mode, which adds or blends shapes, or gesture mode,
     * which edits the shapes or the history.
     */
    public void putPoints(final Point[] _points) {
        
        // Holds the model's lock, which picking also takes, so a stroke and a pick cannot
        // interleave their reads of the database and their history entries.
        synchronized(this) {
            // Strokes of two or fewer points are dropped silently, before any curve fitting or
            // event.
            if (_points.length <= 2) {
                return;
            }
            // Any exception from fitting, recognition or a command drops the whole stroke and goes
            // to the handler below.
            try {
                
                // 入力点列からFSCを生成する。
                final SplineCurve fsc = m_fsci.createFsc(_points);
                if (fsc != null) { // FSC生成に失敗している可能性もあるのでnull判定。
                    // Viewの座標系からModelの座標系にFSCを変換。
                    final SplineCurve transformedFSC = fsc.transform(m_matViewToModel);
                    
                    // Drawing versus gesture is decided on the model-space curve; gesture handling
                    // below still has both curves available.
                    if (m_fsci.isDrawing(transformedFSC)) {
                        // ブレンディングの対象となる形状の候補をHot、Activeから抽出。
                        final List<IdentificationFragment> targetList = m_fsci.createBlendTargetList(m_database.hotAndActiveShapes(), transformedFSC, 0.5);
                        
                        // Declared final so the anonymous Command can capture them; both branches
                        // must assign them exactly once.
                        final List<Shape> added;
                        final List<Shape> removed;
                        // A non-empty target list means the stroke overlaps existing shapes
                        // closely enough to blend; the 0.5 passed above is the matching threshold.
                        if (targetList.size() > 0) {
                            // ブレンディングの対象になる場合はblending技能を実行。
                            final FSCITask.UpdatingDataSet blendingResult = m_fsci.overSketching(m_database.hotAndActiveShapes(), targetList, transformedFSC, m_gridSpace);
                            
                            added = blendingResult.addedShapes();
                            removed = blendingResult.removedShapes();
                        } else {
                            // ブレンディングの対象にならない場合は通常の認識を行う。
                            final List<Fragment> fragments = Arrays.asList(m_fsci.fragmentation(transformedFSC));
                            // Identification gives one shape for the whole stroke, so the added
                            // list always has exactly one element here.
                            final Shape recognize = m_fsci.identify(fragments, m_gridSpace);
                            final List<Shape> recognizes = new ArrayList<>();
                            recognizes.add(recognize);
                            added = recognizes;
                            // A fresh stroke removes nothing, so undoing it only takes the new
                            // shape back out.
                            removed = new ArrayList<>();
                        }
                        
                        // 認識したものをHistoryに登録（undo, redoしたい時は登録されたcommandで行う）。
                        m_history.execute(new Command() {
                            // Applied once by m_history.execute and again on each redo; the
                            // database is updated before the event, so listeners read the new
                            // sets.
                            public void execute() {
                                m_database.addAndRemoveActiveShapes(added, removed);
                                fireActiveShapesEvent(added.toArray(new Shape[added.size()]),
                                        removed.toArray(new Shape[removed.size()]));
                            }
                            // Exact mirror of execute: the lists swap roles so the database
                            // returns to its state before the stroke.
                            public void unexecute() {
                                m_database.addAndRemoveActiveShapes(removed, added);
                                fireActiveShapesEvent(removed.toArray(new Shape[removed.size()]),
                                        added.toArray(new Shape[added.size()]));
                            }
                        });

                    } else { // 認識モード
                        
                        // The recognizer receives the curve in view coordinates and the raw
                        // points, unlike the handlers below, which get the model-space curve.
                        final GestureEvent gesture = m_recog.recognize(fsc, _points);
                        
                        // The 16 scratch directions all map to removal and the 16 reverse
                        // directions all map to inversion; undo and redo act on the history
                        // directly, without adding an entry.
                        switch(gesture.type()) {
                            case L_SCRATCH_DL:
                            case L_SCRATCH_DR:
                            case L_SCRATCH_D:
                            case L_SCRATCH_UL:
                            case L_SCRATCH_UR:
                            case L_SCRATCH_U:
                            case L_SCRATCH_L:
                            case L_SCRATCH_R:
                            case R_SCRATCH_DL:
                            case R_SCRATCH_DR:
                            case R_SCRATCH_D:
                            case R_SCRATCH_UL:
                            case R_SCRATCH_UR:
                            case R_SCRATCH_U:
                            case R_SCRATCH_L:
                            case R_SCRATCH_R:
                                System.out.println("scratch");
                                handleScratchGesture(transformedFSC);
                                break;
                            case SEPARATE:
                                System.out.println("tick");
                                handleTickGesture(transformedFSC);
                                break;
                            case UNDO:
                                System.out.println("undo");
                                undo();
                                break;
                            case REDO:
                                System.out.println("redo");
                                redo();
                                break;
                                
                            case F_REVERCE_DL:
                            case R_REVERCE_DL:
                            case F_REVERCE_DR:
                            case R_REVERCE_DR:
                            case F_REVERCE_U:
                            case R_REVERCE_U:
                            case F_REVERCE_UL:
                            case R_REVERCE_UL:
                            case F_REVERCE_UR:
                            case R_REVERCE_UR:
                            case F_REVERCE_L:
                            case R_REVERCE_L:
                            case F_REVERCE_R:
                            case R_REVERCE_R:
                            case F_REVERCE_D:
                            case R_REVERCE_D:
                                System.out.println("slash");
                                handleSlashGesture(transformedFSC);
                                break;
                                
                            default:
                                System.out.println("unknown");
                                break;
                                
                        }
                        
                        // Fired for every recognized gesture, unknown ones included, after the
                        // matching handler has run.
                        fireGestureEvent(gesture);
                        
                    }
                }
            } catch (Exception e) {
                // The offending input points are written out before logging, so the failing stroke
                // can be replayed later.
                PointIOUtility.writePoints(_points);
                Logger.getLogger(FSCITask.class.getName()).log(Level.SEVERE, null, e);
            }
        }
    }
    
    /**
     * Separates hot and active shapes crossed by a tick. An entry is recorded only when something
     * is removed, so a result that only adds shapes is discarded.
     */
    private void handleTickGesture(SplineCurve _fsc) {
        final FSCITask.UpdatingDataSet result = FSCITask.separate(m_database.hotAndActiveShapes(), _fsc, 0.5);
        final List<Shape> added = result.addedShapes();
        final List<Shape> removed = result.removedShapes();
        
        if (!removed.isEmpty()) {
            m_history.execute(new Command() {
                public void execute() {
                    m_database.addAndRemoveActiveShapes(added, removed);
                    fireActiveShapesEvent(added.toArray(new Shape[added.size()]),
                            removed.toArray(new Shape[removed.size()]));
                }
                public void unexecute() {
                    m_database.addAndRemoveActiveShapes(removed, added);
                    fireActiveShapesEvent(removed.toArray(new Shape[removed.size()]),
                            added.toArray(new Shape[added.size()]));
                }
            });
        }
    }
    
    /**
     * Inverts hot and active shapes crossed by the stroke, recording a history entry only when at
     * least one shape is removed.
     */
    private void handleSlashGesture(SplineCurve _fsc) {
        final FSCITask.UpdatingDataSet result = FSCITask.invert(m_database.hotAndActiveShapes(), _fsc, 0.5);
        final List<Shape> added = result.addedShapes();
        final List<Shape> removed = result.removedShapes();
        
        if (!removed.isEmpty()) {
            m_history.execute(new Command() {
                public void execute() {
                    m_database.addAndRemoveActiveShapes(added, removed);
                    fireActiveShapesEvent(added.toArray(new Shape[added.size()]),
                            removed.toArray(new Shape[removed.size()]));
                }
                public void unexecute() {
                    m_database.addAndRemoveActiveShapes(removed, added);
                    fireActiveShapesEvent(removed.toArray(new Shape[removed.size()]),
                            added.toArray(new Shape[added.size()]));
                }
            });
        }
    }
    
    /**
     * Removes hot and active shapes crossed by the scratch; if nothing is removed, no command runs
     * and the history is unchanged.
     */
    private void handleScratchGesture(SplineCurve fsc) {
        
        final FSCITask.UpdatingDataSet result = FSCITask.remove(m_database.hotAndActiveShapes(), fsc, 0.5);
        final List<Shape> added = result.addedShapes();
        final List<Shape> removed = result.removedShapes();
        
        if (!removed.isEmpty()) {
            m_history.execute(new Command() {
                public void execute() {
                    m_database.addAndRemoveActiveShapes(added, removed);
                    fireActiveShapesEvent(added.toArray(new Shape[added.size()]),
                            removed.toArray(new Shape[removed.size()]));
                }
                public void unexecute() {
                    m_database.addAndRemoveActiveShapes(removed, added);
                    fireActiveShapesEvent(removed.toArray(new Shape[removed.size()]),
                            added.toArray(new Shape[added.size()]));
                }
            });
        }
        
    }
    
    /**
     * Getters below delegate straight to the database and return whatever lists it returns.
     */
    public List<Shape> getShapes() {
        return m_database.allShapes();
    }
    
    public List<Shape> getHotShapes() {
        return m_database.hotShapes();
    }
    
    public List<Shape> getActiveShapes() {
        return m_database.activeShapes();
    }
    
    public List<Shape> getInactiveShapes() {
        return m_database.inactiveShapes();
    }

    public Point[] getFeaturePoints() {
        // No points are set before the first setFeaturePoints and after resetFeaturePoints.
        return m_featurePoints == null ? new Point[0] : m_featurePoints.clone();
    }
    
    public int getPivotPointIndex() {
        return m_pivotIndex;
    }
    
    public int getSelectedPointIndex() {
        return m_selectedIndex;
    }

    
    public TransformMatrix getInitialViewToModel() {
        return m_initialMatViewToModel;
    }
    
    public GridSpace getInitialGridSpace() {
        return m_initialGridSpace;
    }
    
    public TransformMatrix getViewToModel() {
        return m_matViewToModel;
    }
    
    public GridSpace getGridSpace() {
        return m_gridSpace;
    }
    
    /**
     * No lock is taken, so the new matrix applies to the next stroke or pick that reads the field.
     */
    public void setViewToModel(TransformMatrix _mat) {
        m_matViewToModel = _mat;
        fireTransformEvent(_mat);
    }
    
    public void setGridSpace(GridSpace _gridSpace) {
        m_gridSpace = _gridSpace;
        fireGridEvent(_gridSpace);
    }
    
    /**
     * The caller's array is cloned so later changes to it do not reach the model; listeners are
     * given the stored copy.
     */
    public void setFeaturePoints(Point[] _points) {
        m_featurePoints = _points.clone();
        fireFeaturePointsEvent(m_featurePoints);
    }
    
    /**
     * Both indexes are stored as given and reported in one event.
     */
    public void setRegardPointIndexes(int _pivotIndex, int _selectedIndex) {
        m_pivotIndex = _pivotIndex;
        m_selectedIndex = _selectedIndex;
        fireRegardPointIndexEvent(_pivotIndex, _selectedIndex);
    }

    /**
     * Listeners of the feature-points event must accept null, which this method sends.
     */
    public void resetFeaturePoints() {
        m_featurePoints = null;
        m_pivotIndex = -1;
        m_selectedIndex = -1;
        fireFeaturePointsEvent(m_featurePoints);
        fireRegardPointIndexEvent(m_pivotIndex, m_selectedIndex);
    }
    
    /**
     * Relies on TransformMatrix.equals, so a matrix equal in value to the initial one counts as
     * unchanged.
     */
    public boolean isChangedViewToModelMatrix() {
        return !(m_initialMatViewToModel.equals(m_matViewToModel));
    }
    
    
    /**
     * Also reached from the UNDO gesture inside putPoints, while the model's lock is held.
     */
    public void undo() {
        m_history.undo();
    }
    
    public void redo() {
        m_history.redo();
    }
    
    public void cancelLearning() {
        m_fsci.cancelLearning();
    }
    
    /**
     * A tap: picks an inactive shape to reactivate. If nothing is picked, it either reactivates
     * everything or learns and deactivates the current shapes.
     */
    public void picking(Point _point, double _lpd, double _threshold) {
        synchronized(this) {
            
            // 座標系をModelに変換。
            final Point point = _point.transform(m_matViewToModel);
            // ピック判定の閾値算出。
            final double deviceUnit = _threshold / _lpd;
            // The pick radius is _threshold in device units divided by _lpd, then scaled by the
            // matrix's scalarize value; for example, threshold 10 and lpd 2 give 5 device units,
            // and a scalarize of 0.5 gives 2.5 in model units.
            final double threshold = deviceUnit * m_matViewToModel.scalarize();
            // ピック判定。
            final Shape pickedShape = PickingJudge.searchPickedShape(point, m_database.inactiveShapes(), threshold);
            // Only inactive shapes can be picked; a hit moves that single shape to active as one
            // undoable step.
            if (pickedShape != null) { // ピックした形状がある場合はInactive→Active
                final List<Shape> toActive = new ArrayList<>(1);
                toActive.add(pickedShape);
                m_history.execute(new Command() {
                    // Adds to active first, then removes from inactive; unexecute reverses both
                    // the sets and the order.
                    public void execute() {
                        m_database.addAndRemoveActiveShapes(toActive, Collections.<Shape>emptyList());
                        fireActiveShapesEvent(toActive.toArray(new Shape[toActive.size()]),
                                new Shape[0]);

                        m_database.addAndRemoveInactiveShapes(Collections.<Shape>emptyList(), toActive);
                        fireInactiveShapesEvent(new Shape[0], toActive.toArray(new Shape[toActive.size()]));
                    }
                    public void unexecute() {
                        m_database.addAndRemoveInactiveShapes(toActive, Collections.<Shape>emptyList());
                        fireInactiveShapesEvent(toActive.toArray(new Shape[toActive.size()]),
                                new Shape[0]);
                        
                        m_database.addAndRemoveActiveShapes(Collections.<Shape>emptyList(), toActive);
                        fireActiveShapesEvent(new Shape[0], toActive.toArray(new Shape[toActive.size()]));
                    }
                });
            } else {
                // A tap on empty space with no hot or active shapes reactivates every inactive
                // shape.
                if (m_database.hotAndActiveShapes().isEmpty()) {
                    System.out.println("active shapes is empty. ");
                    // Snapshot of the inactive set at tap time, so redo moves the same shapes even
                    // if the set has changed since.
                    final List<Shape> toActive = new ArrayList<>(m_database.inactiveShapes());
                    m_history.execute(new Command() {
                        public void execute() {
                            m_database.addAndRemoveActiveShapes(toActive, Collections.<Shape>emptyList());
                            fireActiveShapesEvent(toActive.toArray(new Shape[toActive.size()]),
                                   new Shape[0]);

                            m_database.addAndRemoveInactiveShapes(Collections.<Shape>emptyList(), toActive);
                            fireInactiveShapesEvent(new Shape[0],
                                    toActive.toArray(new Shape[toActive.size()]));
                        }
                        public void unexecute() {
                            m_database.addAndRemoveInactiveShapes(toActive, Collections.<Shape>emptyList());
                            fireInactiveShapesEvent(toActive.toArray(new Shape[toActive.size()]),
                                    new Shape[0]);

                            m_database.addAndRemoveActiveShapes(Collections.<Shape>emptyList(), toActive);
                            fireActiveShapesEvent(new Shape[0],
                                    toActive.toArray(new Shape[toActive.size()]));
                        }
                    });
                } else {
                    // Otherwise the current hot and active shapes go through learning, and its
                    // result becomes inactive.
                    System.out.println("active shapes is not empty. ");
                    final List<Shape> toInactive = new ArrayList<>(m_database.hotAndActiveShapes());
                    // Learning runs once, here, when the command is built; redo reuses doneShapes
                    // instead of learning again.
                    final List<Shape> doneShapes = m_fsci.learning(toInactive);
                    m_history.execute(new Command() {
                        public void execute() {
                            // The learned shapes are added to inactive while the original shapes
                            // are removed from active, so the two lists can differ; unexecute
                            // undoes each side separately.
                            m_database.addAndRemoveInactiveShapes(doneShapes, Collections.<Shape>emptyList());
                            fireInactiveShapesEvent(doneShapes.toArray(new Shape[doneShapes.size()]),
                                    new Shape[0]);

                            m_database.addAndRemoveActiveShapes(Collections.<Shape>emptyList(), toInactive);
                            fireActiveShapesEvent(new Shape[0],
                                    toInactive.toArray(new Shape[toInactive.size()]));
                        }
                        public void unexecute() {
                            m_database.addAndRemoveActiveShapes(toInactive, Collections.<Shape>emptyList());
                            fireActiveShapesEvent(toInactive.toArray(new Shape[toInactive.size()]),
                                    new Shape[0]);

                            m_database.addAndRemoveInactiveShapes(Collections.<Shape>emptyList(), doneShapes);
                            fireInactiveShapesEvent(new Shape[0],
                                    doneShapes.toArray(new Shape[doneShapes.size()]));
                        }
                    });
                }
            }
        }
    }
 
}
