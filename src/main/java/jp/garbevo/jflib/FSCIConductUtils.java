/*
 * Static factories that turn the library's parameter objects into configured toolkit components: a
 * curve creator backed by a time-stretching model, fragmenters, a recognizer, blenders, snappers
 * and a reshaper. Each factory reads the values it needs from its parameter objects and passes
 * them, by position, to the component's own create method. Snapper construction goes through two
 * private helpers, which the single-model wrappers and the reshaper factory reuse. The class holds
 * no state and cannot be instantiated, so the factories may be called in any order.
 */
package jp.garbevo.jflib;

import jp.garbevo.jflib.parameter.BlendParameter;
import jp.garbevo.jflib.parameter.FSCCreateParameter;
import jp.garbevo.jflib.parameter.FSCIParameter;
import jp.garbevo.jflib.parameter.FragmentationParameter;
import jp.garbevo.jflib.parameter.SnappingParameter;
import jp.garbevo.jflib.parameter.TimeStretchParameter;
import jp.garbevo.jftk.blend.PointsBlender;
import jp.garbevo.jftk.blend.SplineCurveBlender;
import jp.garbevo.jftk.fragmentation.FuzzyConnerFragmentation;
import jp.garbevo.jftk.fragmentation.FuzzyControlPointFragmentation;
import jp.garbevo.jftk.fuzzysplinecurve.ControlPointsFSCCreater;
import jp.garbevo.jftk.fuzzysplinecurve.FSCCreater;
import jp.garbevo.jftk.fuzzysplinecurve.TimeStretchingModel;
import jp.garbevo.jftk.recognition.SingleReferenceModelRecognizer;
import jp.garbevo.jftk.snapper.IFGSSnapper;
import jp.garbevo.jftk.snapper.MFGSSnapper;
import jp.garbevo.jftk.snapper.SingleModelSnapper;

/**
 * FSCIのインスタンス生成を担当するユーティリティクラス
 */
public class FSCIConductUtils {
	
	/**
	 * ControlPointsFSCCreaterを生成する。
	 * 
	 * @param _timeStretch
	 * 	FSCに変換する際に必要な時間調整のパラメータ
	 * @param _fscCreate
	 * 	FSCに変換する際に必要なパラメータ
	 * @return 生成したControlPointsFSCCreater
	 * @throws NullPointerException
	 * 	_timeStretchか_fscCreateがnullの場合
	 */
	public static ControlPointsFSCCreater createControlPointsFSCCreater(
			TimeStretchParameter _timeStretch, FSCCreateParameter _fscCreate) {
		// Both parameters are checked before any getter runs, so a null fails with a message
		// naming the missing parameter set rather than with a bare exception from inside a getter.
		if (_timeStretch == null) {
			throw new NullPointerException("Parameter of time stretch is null.");
		}
		if (_fscCreate == null) {
			throw new NullPointerException("Parameter when create FSC is null.");
		}
		
		// The time-stretching model is built first because the creator needs it. It takes the
		// three time-stretch values followed by the same six FSC-conversion values that the
		// creator receives again below, so a change to one argument list usually has to be
		// repeated in the other.
		TimeStretchingModel tsm = TimeStretchingModel.create(
				_timeStretch.getTimeStretchCoeff(),
				_timeStretch.getTimeStretchBaseFuzziness(),
				_timeStretch.getLengthPerDeviceUnit(),
				_fscCreate.getPointExtrapolateLength(),
				_fscCreate.getPointExtrapolateSpan(),
				_fscCreate.getPointInterpolateSpan(),
				_fscCreate.getSplineInterpolateKnotSpan(),
				_fscCreate.getFscConvertVelocityCoeff(),
				_fscCreate.getFscConvertAccelerationCoeff());
		
		// The arguments are positional: extrapolate length, extrapolate span, interpolate span,
		// knot span, then the velocity and acceleration coefficients, in the same order as for the
		// model above.
		return ControlPointsFSCCreater.create(
				tsm,
				_fscCreate.getPointExtrapolateLength(),
				_fscCreate.getPointExtrapolateSpan(),
				_fscCreate.getPointInterpolateSpan(),
				_fscCreate.getSplineInterpolateKnotSpan(),
				_fscCreate.getFscConvertVelocityCoeff(),
				_fscCreate.getFscConvertAccelerationCoeff());
	}
	
	/**
	 * FuzzyControlPointFragmentationを生成する。
	 * 
	 * @param _fragmentation
	 *  分断するのに必要なパラメータ
	 * @return 生成したFuzzyControlPointFragmentation
	 * @throws NullPointerException
	 * 	_fragmentationがnullの場合
	 */
	public static FuzzyControlPointFragmentation createControlPointFragmentation(FragmentationParameter _fragmentation) {
		if (_fragmentation == null) {
			throw new NullPointerException("Parameter of fragmentation is null.");
		}
		
		// The values go in as divide threshold, knot-span resolution and gesture threshold, and
		// nothing here checks their ranges.
		return FuzzyControlPointFragmentation.create(
				_fragmentation.getDivideThreshold(),
				_fragmentation.getDivideKnotSpanResolution(),
				_fragmentation.getGestureThreshold());
	}
	
	/**
	 * No null check: a null _p throws NullPointerException from getCornerThreshold, with no
	 * message.
	 */
	public static FuzzyConnerFragmentation createConnerFragmentation(FragmentationParameter _p) {
		return FuzzyConnerFragmentation.create(_p.getCornerThreshold());
	}
	
	/**
	 * The count is passed through unchecked; any range rule is left to the recognizer's own
	 * create.
	 */
	public static SingleReferenceModelRecognizer createSingleReferenceModelRecognizer(int _fmpsNum) {
		return SingleReferenceModelRecognizer.create(_fmpsNum);
	}
	
	/**
	 * SplineCurveBlenderを生成する。
	 * 
	 * @param _blendParameter
	 *  SplineCurveBlenderに必要なパラメータ生成に必要
	 * @param _fscCreateParameter
	 *  SplineCurveBlenderに必要なパラメータ生成に必要
	 * @return 生成したSplineCurveBlender
	 * @throws NullPointerException
	 * 	_blendParameterか_fscCreateParameterがnullの場合
	 */
	public static SplineCurveBlender createSplineCurveBlender(BlendParameter _blendParameter, FSCCreateParameter _fscCreateParameter) {
		if (_blendParameter == null) {
			throw new NullPointerException("Parameter of blend is null.");
		}
		if (_fscCreateParameter == null) {
			throw new NullPointerException("Parameter when create FSC is null.");
		}
		// Unlike the curve-creator factory, this call takes the acceleration coefficient before
		// the velocity coefficient, so the two must not be swapped when editing.
		return SplineCurveBlender.create(
				_blendParameter.getFiguralOverlappingTrue(),
				_blendParameter.getOverlappingStateTrue(),
				_fscCreateParameter.getFscConvertAccelerationCoeff(),
				_fscCreateParameter.getFscConvertVelocityCoeff());
	}
	
	public static PointsBlender createPointsBlender(FSCCreater _fscCreater) {
		if (_fscCreater == null) {
			throw new NullPointerException("Parameter of blend is null.");
		}
		return PointsBlender.create(_fscCreater);
	}
	
	public static SingleModelSnapper createSingleModelIFGSSnapper(SnappingParameter _snapping) {
		if (_snapping == null) {
			throw new NullPointerException("Parameter of snapping is null.");
		}
		
		// The parameter is already checked here, so the helper's own null check cannot fire on
		// this path; the resulting IFGS snapper is then wrapped in a SingleModelSnapper.
		return SingleModelSnapper.create(createIFGSSnapper(_snapping));
	}
	
	/**
	 * MFGSSnapperを用いたSingleModelSnapperを生成する。
	 * 
	 * @param _snapping
	 *  スナッピングに必要なパラメータ
	 * @param _gridNum
	 *  グリッド数
	 * @return 生成したSingleModelSnapper
	 * @throws NullPointerException
	 * 	_snappingがnullの場合
	 */
	public static SingleModelSnapper createSingleModelMFGSSnapper(SnappingParameter _snapping, int _gridNum) {
		if (_snapping == null) {
			throw new NullPointerException("Parameter of snapping is null.");
		}
		
		// This works like the IFGS variant, except that the grid count is forwarded unchecked to
		// the MFGS snapper.
		return SingleModelSnapper.create(createMFGSSnapper(_snapping, _gridNum));
	}
	
	/**
	 * IFGSSnapperを生成する。
	 * 
	 * @param _snapping
	 * 	スナッピングに必要なパラメータ
	 * @return 生成したIFGSSnapper
	 * @throws NullPointerException
	 * 	_snappingがnullの場合
	 */
	private static IFGSSnapper createIFGSSnapper(SnappingParameter _snapping) {
		if (_snapping == null) {
			throw new NullPointerException("Parameter of snapping is null.");
		}
		
		// The snapping parameter supplies only its two values, getTrue first and then getFalse;
		// the MFGS helper passes the same pair in the same order.
		return IFGSSnapper.create(
				_snapping.getTrue(),
				_snapping.getFalse());
	}
	
	/**
	 * MFGSSnapperを生成する。
	 * 
	 * @param _snapping
	 * 	スナッピングに必要なパラメータ
	 * @param _gridNum
	 * 	グリッド数
	 * @return 生成したMFGSSnapper
	 * @throws NullPointerException
	 * 	_snappingがnullの場合
	 */
	private static MFGSSnapper createMFGSSnapper(SnappingParameter _snapping, int _gridNum) {
		if (_snapping == null) {
			throw new NullPointerException("Parameter of snapping is null.");
		}
		
		return MFGSSnapper.create(
				_snapping.getTrue(),
				_snapping.getFalse(),
				_gridNum);
	}
	
	/**
	 * FuzzySplineCurveReshaperを生成する。
	 * 
	 * @param _parameter
	 * 	FSCIのパラメータ
	 * @return 生成したFuzzySplineCurveReshaper
	 * @throws NullPointerException
	 * 	_parameterがnullの場合
	 */
	public static FuzzySplineCurveReshaper createFreeCurveReshaper(FSCIParameter _parameter) {
		if (_parameter == null) {
			throw new NullPointerException("Parameter of FSCI is null.");
		}
		
		// The snapping parameter is taken from the FSCI parameter and handed to the private
		// helper, so a FSCI parameter whose snapping parameter is null fails there with the
		// snapping message, not the FSCI one.
		return FuzzySplineCurveReshaper.create(
				createIFGSSnapper(_parameter.getSnappingParameter()),
				_parameter.fmpsNum());
	}
	
	/**
	 * インスタンス生成させないためのコンストラクタ
	 */
	private FSCIConductUtils() {
		// Throwing here, rather than only keeping the constructor private, also stops
		// instantiation through reflection.
		throw new UnsupportedOperationException("can not create instance.");
	}

}
