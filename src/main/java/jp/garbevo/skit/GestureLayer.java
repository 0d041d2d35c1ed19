/*
 * Builds a transparent AWT container that turns recognized gesture events into animated overlay
 * children. When the class is initialized, it loads one SVG symbol for each gesture type and
 * direction, plus one PNG image for each command kind, from an images directory under the working
 * directory, and keeps each in a static field. addGesture picks the symbol and command image that
 * match the event's type. It wraps them with the event's spline curve in a GestureAnimationData,
 * adds that as a child component and returns it. An I/O failure while loading is logged and leaves
 * the affected field null rather than stopping class initialization.
 */
package jp.garbevo.skit;

import java.awt.Color;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import jp.garbevo.jflib.GestureEvent;
import jp.garbevo.jflib.GestureEvent.GestureType;
import jp.garbevo.jftk.curve.SplineCurve;

import org.apache.batik.dom.svg.SAXSVGDocumentFactory;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.Document;

import static jp.garbevo.jflib.GestureEvent.GestureType.*;

/**
 * Instances come only from create, because the constructor is private; the container keeps no
 * per-gesture state of its own beyond its child components.
 */
public class GestureLayer extends Container {

    /**
     * This value and the gradation below are passed to GestureAnimationData.create on every
     * addGesture call, with gradation given before fps.
     */
    private static final int GESTURE_ANIMATION_FPS = 5;         //ジェスチャのアニメーションfps
    private static final int GESTURE_ANIMATION_GRADATION = 3;   //ジェスチャのアニメーション濃度階調

    /**
     * Resolves to the working directory plus images and a separator. For a working directory
     * /home/app, new File(".").getAbsoluteFile() is /home/app/., whose parent is /home/app, giving
     * /home/app/images/. It must stay declared above the document and image fields: it is not a
     * compile-time constant and static initializers run in textual order, so if it were moved
     * below them the loaders would see null and build paths that start with null.
     */
    private static final String IMAGE_DIRECTORY_PATH = new File(".").getAbsoluteFile().getParent() + File.separator + "images" + File.separator;

    /**
     * ジェスチャー削除線Deleteを表すSVG画像を格納したSVGDocument
     */
    private static final Document SYMBOL_L_DELETE_D_SVG_DOCUMENT = readSVGDocument(L_SCRATCH_D);
    /**
     * Each L_SCRATCH field is loaded through readSVGDocument, which turns the type into a file
     * name via getSymbolSVGFileName; a field stays null if that read raised an IOException.
     */
    private static final Document SYMBOL_L_DELETE_DL_SVG_DOCUMENT = readSVGDocument(L_SCRATCH_DL);
    private static final Document SYMBOL_L_DELETE_DR_SVG_DOCUMENT = readSVGDocument(L_SCRATCH_DR);
    private static final Document SYMBOL_L_DELETE_L_SVG_DOCUMENT = readSVGDocument(L_SCRATCH_L);
    private static final Document SYMBOL_L_DELETE_R_SVG_DOCUMENT = readSVGDocument(L_SCRATCH_R);
    private static final Document SYMBOL_L_DELETE_U_SVG_DOCUMENT = readSVGDocument(L_SCRATCH_U);
    private static final Document SYMBOL_L_DELETE_UL_SVG_DOCUMENT = readSVGDocument(L_SCRATCH_UL);
    private static final Document SYMBOL_L_DELETE_UR_SVG_DOCUMENT = readSVGDocument(L_SCRATCH_UR);

    /**
     * The R_SCRATCH set covers the same eight directions as the L_SCRATCH set but reads
     * scratch_rv1 to scratch_rv8 instead of scratch1 to scratch8.
     */
    private static final Document SYMBOL_R_DELETE_D_SVG_DOCUMENT = readSVGDocument(R_SCRATCH_D);
    private static final Document SYMBOL_R_DELETE_DL_SVG_DOCUMENT = readSVGDocument(R_SCRATCH_DL);
    private static final Document SYMBOL_R_DELETE_DR_SVG_DOCUMENT = readSVGDocument(R_SCRATCH_DR);
    private static final Document SYMBOL_R_DELETE_L_SVG_DOCUMENT = readSVGDocument(R_SCRATCH_L);
    private static final Document SYMBOL_R_DELETE_R_SVG_DOCUMENT = readSVGDocument(R_SCRATCH_R);
    private static final Document SYMBOL_R_DELETE_U_SVG_DOCUMENT = readSVGDocument(R_SCRATCH_U);
    private static final Document SYMBOL_R_DELETE_UL_SVG_DOCUMENT = readSVGDocument(R_SCRATCH_UL);
    private static final Document SYMBOL_R_DELETE_UR_SVG_DOCUMENT = readSVGDocument(R_SCRATCH_UR);

    /**
     * ジェスチャー削除線Deleteを表すPNG画像を格納したBufferedImage
     */
    private static final BufferedImage COMMAND_DELETE_IMAGE = readGestureCommandImage(R_SCRATCH_D);

    /**
     * ジェスチャー往復線Revereを表すSVG画像を格納したSVGDocument
     */
    private static final Document SYMBOL_F_REVERCE_D_SVG_DOCUMENT = readSVGDocument(F_REVERCE_D);
    /**
     * F_REVERCE and R_REVERCE each cover the same eight directions. getSymbolSVGFileName sends
     * R_REVERCE_R, U, UL and UR to direction files without the _rv suffix, and the matching
     * F_REVERCE types to files with it, so changing which picture a field shows means editing that
     * switch, not these fields.
     */
    private static final Document SYMBOL_F_REVERCE_DL_SVG_DOCUMENT = readSVGDocument(F_REVERCE_DL);
    private static final Document SYMBOL_F_REVERCE_DR_SVG_DOCUMENT = readSVGDocument(F_REVERCE_DR);
    private static final Document SYMBOL_F_REVERCE_L_SVG_DOCUMENT = readSVGDocument(F_REVERCE_L);
    private static final Document SYMBOL_F_REVERCE_R_SVG_DOCUMENT = readSVGDocument(F_REVERCE_R);
    private static final Document SYMBOL_F_REVERCE_U_SVG_DOCUMENT = readSVGDocument(F_REVERCE_U);
    private static final Document SYMBOL_F_REVERCE_UL_SVG_DOCUMENT = readSVGDocument(F_REVERCE_UL);
    private static final Document SYMBOL_F_REVERCE_UR_SVG_DOCUMENT = readSVGDocument(F_REVERCE_UR);

    private static final Document SYMBOL_R_REVERCE_D_SVG_DOCUMENT = readSVGDocument(R_REVERCE_D);
    private static final Document SYMBOL_R_REVERCE_DL_SVG_DOCUMENT = readSVGDocument(R_REVERCE_DL);
    private static final Document SYMBOL_R_REVERCE_DR_SVG_DOCUMENT = readSVGDocument(R_REVERCE_DR);
    private static final Document SYMBOL_R_REVERCE_L_SVG_DOCUMENT = readSVGDocument(R_REVERCE_L);
    private static final Document SYMBOL_R_REVERCE_R_SVG_DOCUMENT = readSVGDocument(R_REVERCE_R);
    private static final Document SYMBOL_R_REVERCE_U_SVG_DOCUMENT = readSVGDocument(R_REVERCE_U);
    private static final Document SYMBOL_R_REVERCE_UL_SVG_DOCUMENT = readSVGDocument(R_REVERCE_UL);
    private static final Document SYMBOL_R_REVERCE_UR_SVG_DOCUMENT = readSVGDocument(R_REVERCE_UR);

    /**
     * ジェスチャー往復線Revereを表すPNG画像を格納したBufferedImage
     */
    private static final BufferedImage COMMAND_REVERCE_IMAGE = readGestureCommandImage(R_REVERCE_D);

    /**
     * ジェスチャーRedoを表すSVG画像を格納したSVGDocument
     */
    private static final Document SYMBOL_REDO_SVG_DOCUMENT = readSVGDocument(REDO);

    /**
     * ジェスチャーRedoを表すPNG画像を格納したBufferedImage
     */
    private static final BufferedImage COMMAND_REDO_IMAGE = readGestureCommandImage(REDO);

    /**
     * ジェスチャーUndoを表すSVG画像を格納したSVGDocument
     */
    private static final Document SYMBOL_UNDO_SVG_DOCUMENT = readSVGDocument(UNDO);

    /**
     * ジェスチャーUndoを表すPNG画像を格納したBufferedImage
     */
    private static final BufferedImage COMMAND_UNDO_IMAGE = readGestureCommandImage(UNDO);

    /**
     * ジェスチャー分割を表すSVG画像を格納したSVGDocument
     */
    private static final Document SYMBOL_DIVIDE_SVG_DOCUMENT = readSVGDocument(SEPARATE);

    /**
     * ジェスチャー分割を表すPNG画像を格納したBufferedImage
     */
    private static final BufferedImage COMMAND_SEPARATE_IMAGE = readGestureCommandImage(SEPARATE);

    /**
     * ジェスチャー認識失敗を表すSVG画像を格納したSVGDocument
     */
    private static final Document SYMBOL_UNKNOWN_DOCUMENT = readSVGDocument(UNKNOWN);

    /**
     * ジェスチャー認識失敗を表すPNG画像を格納したBufferedImage
     */
    private static final BufferedImage COMMAND_UNKNOWN_IMAGE = readGestureCommandImage(UNKNOWN);

    /**
     * Static factory and the only way to get an instance. Width and height must both be at least
     * 1, so a zero or negative size throws IllegalArgumentException before any component is built.
     * The first use of the class, this call included, triggers the static loading of every image
     * file.
     */
    public static GestureLayer create(int _width, int _height) {
        if(_width <= 0) {
            throw new IllegalArgumentException("_width <= 0");
        }
        if(_height <= 0) {
            throw new IllegalArgumentException("_height <= 0");
        }

        return new GestureLayer(_width, _height);
    }

    /**
     * The size is set once here; nothing in this class changes it later or derives it from the
     * children.
     */
    private GestureLayer(int _width, int _height) {
        this.setBackground(new Color(0, 0, 0, 0));
        this.setSize(_width, _height);
    }

    /**
     * Maps the event's type to its symbol document and command image, then builds the animation
     * from the event's curve with gradation 3 and 5 fps. It attaches the animation as a child of
     * this container and returns that same object. A null event throws NullPointerException, and
     * if type() returns null the enum switch also throws NullPointerException.
     */
    public AnimationData addGesture(GestureEvent _gesture) {
        if(_gesture == null) {
            throw new NullPointerException("_gesture is null.");
        }

        Document svgDoc;
        BufferedImage command;
        // Every L_SCRATCH or R_SCRATCH type, in any of the eight directions, shares
        // COMMAND_DELETE_IMAGE, and every F_REVERCE or R_REVERCE type shares
        // COMMAND_REVERCE_IMAGE; only the symbol document varies with direction. For example,
        // R_SCRATCH_UL gives SYMBOL_R_DELETE_UL_SVG_DOCUMENT together with the delete command
        // image.
        switch(_gesture.type()) {
            case R_SCRATCH_D:
                svgDoc = SYMBOL_R_DELETE_D_SVG_DOCUMENT;
                command = COMMAND_DELETE_IMAGE;
                break;

            case R_SCRATCH_DL:
                svgDoc = SYMBOL_R_DELETE_DL_SVG_DOCUMENT;
                command = COMMAND_DELETE_IMAGE;
                break;


            case R_SCRATCH_DR:
                svgDoc = SYMBOL_R_DELETE_DR_SVG_DOCUMENT;
                command = COMMAND_DELETE_IMAGE;
                break;

            case R_SCRATCH_L:
                svgDoc = SYMBOL_R_DELETE_L_SVG_DOCUMENT;
                command = COMMAND_DELETE_IMAGE;
                break;

            case R_SCRATCH_R:
                svgDoc = SYMBOL_R_DELETE_R_SVG_DOCUMENT;
                command = COMMAND_DELETE_IMAGE;
                break;

            case R_SCRATCH_U:
                svgDoc = SYMBOL_R_DELETE_U_SVG_DOCUMENT;
                command = COMMAND_DELETE_IMAGE;
                break;

            case R_SCRATCH_UL:
                svgDoc = SYMBOL_R_DELETE_UL_SVG_DOCUMENT;
                command = COMMAND_DELETE_IMAGE;
                break;

            case R_SCRATCH_UR:
                svgDoc = SYMBOL_R_DELETE_UR_SVG_DOCUMENT;
                command = COMMAND_DELETE_IMAGE;
                break;

            case L_SCRATCH_D:
                svgDoc = SYMBOL_L_DELETE_D_SVG_DOCUMENT;
                command = COMMAND_DELETE_IMAGE;
                break;

            case L_SCRATCH_DL:
                svgDoc = SYMBOL_L_DELETE_DL_SVG_DOCUMENT;
                command = COMMAND_DELETE_IMAGE;
                break;


            case L_SCRATCH_DR:
                svgDoc = SYMBOL_L_DELETE_DR_SVG_DOCUMENT;
                command = COMMAND_DELETE_IMAGE;
                break;

            case L_SCRATCH_L:
                svgDoc = SYMBOL_L_DELETE_L_SVG_DOCUMENT;
                command = COMMAND_DELETE_IMAGE;
                break;

            case L_SCRATCH_R:
                svgDoc = SYMBOL_L_DELETE_R_SVG_DOCUMENT;
                command = COMMAND_DELETE_IMAGE;
                break;

            case L_SCRATCH_U:
                svgDoc = SYMBOL_L_DELETE_U_SVG_DOCUMENT;
                command = COMMAND_DELETE_IMAGE;
                break;

            case L_SCRATCH_UL:
                svgDoc = SYMBOL_L_DELETE_UL_SVG_DOCUMENT;
                command = COMMAND_DELETE_IMAGE;
                break;

            case L_SCRATCH_UR:
                svgDoc = SYMBOL_L_DELETE_UR_SVG_DOCUMENT;
                command = COMMAND_DELETE_IMAGE;
                break;

            case F_REVERCE_D:
                svgDoc = SYMBOL_F_REVERCE_D_SVG_DOCUMENT;
                command = COMMAND_REVERCE_IMAGE;
                break;

            case F_REVERCE_DL:
                svgDoc = SYMBOL_F_REVERCE_DL_SVG_DOCUMENT;
                command = COMMAND_REVERCE_IMAGE;
                break;


            case F_REVERCE_DR:
                svgDoc = SYMBOL_F_REVERCE_DR_SVG_DOCUMENT;
                command = COMMAND_REVERCE_IMAGE;
                break;

            case F_REVERCE_L:
                svgDoc = SYMBOL_F_REVERCE_L_SVG_DOCUMENT;
                command = COMMAND_REVERCE_IMAGE;
                break;

            case F_REVERCE_R:
                svgDoc = SYMBOL_F_REVERCE_R_SVG_DOCUMENT;
                command = COMMAND_REVERCE_IMAGE;
                break;

            case F_REVERCE_U:
                svgDoc = SYMBOL_F_REVERCE_U_SVG_DOCUMENT;
                command = COMMAND_REVERCE_IMAGE;
                break;

            case F_REVERCE_UL:
                svgDoc = SYMBOL_F_REVERCE_UL_SVG_DOCUMENT;
                command = COMMAND_REVERCE_IMAGE;
                break;

            case F_REVERCE_UR:
                svgDoc = SYMBOL_F_REVERCE_UR_SVG_DOCUMENT;
                command = COMMAND_REVERCE_IMAGE;
                break;

            case R_REVERCE_D:
                svgDoc = SYMBOL_R_REVERCE_D_SVG_DOCUMENT;
                command = COMMAND_REVERCE_IMAGE;
                break;

            case R_REVERCE_DL:
                svgDoc = SYMBOL_R_REVERCE_DL_SVG_DOCUMENT;
                command = COMMAND_REVERCE_IMAGE;
                break;


            case R_REVERCE_DR:
                svgDoc = SYMBOL_R_REVERCE_DR_SVG_DOCUMENT;
                command = COMMAND_REVERCE_IMAGE;
                break;

            case R_REVERCE_L:
                svgDoc = SYMBOL_R_REVERCE_L_SVG_DOCUMENT;
                command = COMMAND_REVERCE_IMAGE;
                break;

            case R_REVERCE_R:
                svgDoc = SYMBOL_R_REVERCE_R_SVG_DOCUMENT;
                command = COMMAND_REVERCE_IMAGE;
                break;

            case R_REVERCE_U:
                svgDoc = SYMBOL_R_REVERCE_U_SVG_DOCUMENT;
                command = COMMAND_REVERCE_IMAGE;
                break;

            case R_REVERCE_UL:
                svgDoc = SYMBOL_R_REVERCE_UL_SVG_DOCUMENT;
                command = COMMAND_REVERCE_IMAGE;
                break;

            case R_REVERCE_UR:
                svgDoc = SYMBOL_R_REVERCE_UR_SVG_DOCUMENT;
                command = COMMAND_REVERCE_IMAGE;
                break;

            case UNDO:
                svgDoc = SYMBOL_UNDO_SVG_DOCUMENT;
                command = COMMAND_UNDO_IMAGE;
                break;

            case REDO:
                svgDoc = SYMBOL_REDO_SVG_DOCUMENT;
                command = COMMAND_REDO_IMAGE;
                break;

            case SEPARATE:
                svgDoc = SYMBOL_DIVIDE_SVG_DOCUMENT;
                command = COMMAND_SEPARATE_IMAGE;
                break;

            // UNKNOWN and any GestureType constant not listed above fall back to the unknown
            // symbol and command image, so svgDoc and command are assigned on every path.
            case UNKNOWN:
            default:
                svgDoc = SYMBOL_UNKNOWN_DOCUMENT;
                command = COMMAND_UNKNOWN_IMAGE;
                break;

        }

        SplineCurve fsc = _gesture.fsc();

        // The static documents and images are passed by reference, so every animation of the same
        // type receives the same Document and BufferedImage objects; either one is null if its
        // file failed to load.
        GestureAnimationData data = GestureAnimationData.create(fsc, svgDoc, command, GESTURE_ANIMATION_GRADATION, GESTURE_ANIMATION_FPS);

        // Adding the animation as a child is what places it in this layer; the object returned
        // below is this same instance.
        this.add(data);

        return data;
    }

    /**
     * Loads one symbol through Batik's SAXSVGDocumentFactory, using the XML parser class that
     * XMLResourceDescriptor reports, from a file URI built from IMAGE_DIRECTORY_PATH and the name
     * chosen by getSymbolSVGFileName. A new factory is created on every call. On IOException it
     * logs at SEVERE and returns null. Other exceptions are not caught here; when the call comes
     * from a static field initializer, an unchecked one surfaces as ExceptionInInitializerError.
     */
    public static Document readSVGDocument(GestureType _type) {

        String parser = XMLResourceDescriptor.getXMLParserClassName();
        SAXSVGDocumentFactory factory = new SAXSVGDocumentFactory(parser);
        Document doc = null;

        try {
            // toURI turns the path into a file URI, escaping characters such as spaces, because
            // createDocument takes a URI string rather than a plain file path.
            doc = factory.createDocument(new File(IMAGE_DIRECTORY_PATH + getSymbolSVGFileName(_type)).toURI().toString());
        } catch (IOException ex) {
            Logger.getLogger(GestureLayer.class.getName()).log(Level.SEVERE, null, ex);
        }

        return doc;
    }

    /**
     * Reads a PNG command image with ImageIO from IMAGE_DIRECTORY_PATH plus the name from
     * getCommandImageFileName. ImageIO.read returns null when no registered reader recognizes the
     * file, and an unreadable file raises IOException, which is logged at SEVERE; in both cases
     * the result is null.
     */
    private static BufferedImage readGestureCommandImage(GestureType _type) {
        BufferedImage image = null;
        try {
            // イメージを取得
            image = ImageIO.read(new File(IMAGE_DIRECTORY_PATH + getCommandImageFileName(_type)));
        } catch (IOException ex) {
            Logger.getLogger(GestureLayer.class.getName()).log(Level.SEVERE, null, ex);
        }
        return image;
    }

    /**
     * Gives each of the 32 directional types, and UNDO, REDO and SEPARATE, a distinct SVG file
     * name; anything else, UNKNOWN included, gets unknown.svg. The numeric suffixes do not follow
     * the order of the direction names: R_SCRATCH_D uses scratch_rv8, while R_SCRATCH_DR uses
     * scratch_rv1.
     */
    private static String getSymbolSVGFileName(GestureType _type) {
        String symbolImageFileName;
        switch(_type){
            case R_SCRATCH_D:
                symbolImageFileName = "scratch_rv8.svg";
                break;

            case R_SCRATCH_DL:
                symbolImageFileName = "scratch_rv7.svg";
                break;


            case R_SCRATCH_DR:
                symbolImageFileName = "scratch_rv1.svg";
                break;

            case R_SCRATCH_L:
                symbolImageFileName = "scratch_rv6.svg";
                break;

            case R_SCRATCH_R:
                symbolImageFileName = "scratch_rv2.svg";
                break;

            case R_SCRATCH_U:
                symbolImageFileName = "scratch_rv4.svg";
                break;

            case R_SCRATCH_UL:
                symbolImageFileName = "scratch_rv5.svg";
                break;

            case R_SCRATCH_UR:
                symbolImageFileName = "scratch_rv3.svg";
                break;

            case L_SCRATCH_D:
                symbolImageFileName = "scratch8.svg";
                break;

            case L_SCRATCH_DL:
                symbolImageFileName = "scratch7.svg";
                break;


            case L_SCRATCH_DR:
                symbolImageFileName = "scratch1.svg";
                break;

            case L_SCRATCH_L:
                symbolImageFileName = "scratch6.svg";
                break;

            case L_SCRATCH_R:
                symbolImageFileName = "scratch2.svg";
                break;

            case L_SCRATCH_U:
                symbolImageFileName = "scratch4.svg";
                break;

            case L_SCRATCH_UL:
                symbolImageFileName = "scratch5.svg";
                break;

            case L_SCRATCH_UR:
                symbolImageFileName = "scratch3.svg";
                break;

            case R_REVERCE_D:
                symbolImageFileName = "direction_rv3.svg";
                break;

            case R_REVERCE_DL:
                symbolImageFileName = "direction_rv2.svg";
                break;

            case R_REVERCE_DR:
                symbolImageFileName = "direction_rv4.svg";
                break;

            case R_REVERCE_L:
                symbolImageFileName = "direction_rv1.svg";
                break;

            case R_REVERCE_R:
                symbolImageFileName = "direction5.svg";
                break;

            case R_REVERCE_U:
                symbolImageFileName = "direction7.svg";
                break;

            case R_REVERCE_UL:
                symbolImageFileName = "direction8.svg";
                break;

            case R_REVERCE_UR:
                symbolImageFileName = "direction6.svg";
                break;

            case F_REVERCE_D:
                symbolImageFileName = "direction3.svg";
                break;

            case F_REVERCE_DL:
                symbolImageFileName = "direction2.svg";
                break;

            case F_REVERCE_DR:
                symbolImageFileName = "direction4.svg";
                break;

            case F_REVERCE_L:
                symbolImageFileName = "direction1.svg";
                break;

            case F_REVERCE_R:
                symbolImageFileName = "direction_rv5.svg";
                break;

            case F_REVERCE_U:
                symbolImageFileName = "direction_rv7.svg";
                break;

            case F_REVERCE_UL:
                symbolImageFileName = "direction_rv8.svg";
                break;

            case F_REVERCE_UR:
                symbolImageFileName = "direction_rv6.svg";
                break;

            case UNDO:
                symbolImageFileName = "undo.svg";
                break;

            case REDO:
                symbolImageFileName = "redo.svg";
                break;

            case SEPARATE:
                symbolImageFileName = "divide.svg";
                break;

            case UNKNOWN:
            default:
                symbolImageFileName = "unknown.svg";
                break;
        }
        return symbolImageFileName;
    }

    /**
     * Only R_SCRATCH_D, R_REVERCE_D, UNDO, REDO and SEPARATE have their own command image; every
     * other type, such as L_SCRATCH_D or F_REVERCE_D, falls through to command_unknown.png. That
     * is why the delete and reverse command fields are loaded with R_SCRATCH_D and R_REVERCE_D
     * specifically: passing another scratch or reverse type would load the unknown image instead.
     */
    private static String getCommandImageFileName(GestureType _type) {
        String commandImageFileName;
        switch (_type){
            case R_SCRATCH_D:
                commandImageFileName="command_delete.png";
                break;

            case R_REVERCE_D:
                commandImageFileName="command_reverse.png";
                break;

            case UNDO:
                commandImageFileName="command_undo.png";
                break;

            case REDO:
                commandImageFileName="command_redo.png";
                break;

            case SEPARATE:
                commandImageFileName="command_separate.png";
                break;

            case UNKNOWN:
            default:
                commandImageFileName="command_unknown.png";
                break;
        }
        return commandImageFileName;
    }
}
