package jp.garbevo.jflib.parameter;

import jp.garbevo.jftk.Sigmoid;
import jp.garbevo.jftk.TruthValue;

/**
 * FSCI における基準とするパラメータの集合<br/>
 * 基準とするパラメータを簡単に取得できる．<br/>
 * (パラメータ群を隠蔽することで渡す対象とパラメータ群の分離）
 */
public class BasicParameterSet
{
	/**
	 * 時間拡大・縮小のパラメータ
	 * @return 拡大のための変数
	 */
	public static double getTimeStretchCoeff(){ return TIME_STRETCH_COEFF; }
	
	/**
	 * ファジネス時間拡大・縮小のファジネスを定める定数 
	 * @return 
	 */
	public static double getTimeStretchBaseFuzziness(){ return TIME_STRETCH_BASE_FUZZINESS; }
	
	/**
	 * 線形補間時，前後の点からどの程度離れた位置を補間するか 
	 * @return 
	 */
	public static double getPointInterpolateSpan(){ return POINT_INTERPOLATE_SPAN; }
	
	/**
	 * 左右で多く取っている場合は少なく，そうでないなら多く 
	 * @return 
	 */
	public static double getPointExtrapolateLength(){ return POINT_EXTRAPOLATE_LENGTH; }
	
	/**
	 * 線形補外時，点間の距離 
	 * @return 
	 */
	public static double getPointExtrapolateSpan(){ return POINT_EXTRAPOLATE_SPAN; }
	
	/**
	 * spline補間結び目間の大きさ（単位：IMU時間整数倍） 
	 * この長さ（時間）ごとに結び目（knot）を設定し，スプライン補間する
	 * @return 
	 */
	public static double getSplineInterpolateKnotSpan(){ return SPLINE_INTERPOLATE_KNOT_SPAN; }
	
	/**
	 * FMPのIMU値から速度デルタ推定時に用いる定数
	 * @return 
	 */
	public static double getFscConvertVelocityCoeff(){ return FSC_CONVERT_VELOCITY_COEFF; }
	
	/**
	 * FMPのIMU値から加速度デルタ推定時に用いる定数
	 * @return
	 */
	public static double getFscConvertAccelerationCoeff(){ return FSC_CONVERT_ACCELERATION_COEFF; }

	/**
	 * 軌描画的or入力ゆらぎ許容など複数の場面でのISDとFSDの境界値の基準
	 * @return 
	 */
	public static TruthValue getGestureThreshold(){ return GESTURE_THRESHOLD; }

	/**
	 * ユーザー方向転換判定のISD / FSDの基準
	 * 最急降下法にも利用
	 * @return 
	 */
	public static TruthValue getDivideThreshold(){ return DIVIDE_THRESHOLD; }

	/**
	 * ユーザー方向転換判定の時のさらにスプライン補間点数を上げるしきい値（上記しきい値よりゆるい閾値にすべき）
	 * @return 
	 */
	public static TruthValue getRedivideThreshold(){ return REDIVIDE_THRESHOLD; }

	/**
	 * ユーザー方向転換判定の際に考慮する二点の間隔
	 * @return 
	 */
	public static double getDivideChunkLength(){ return DIVIDE_CHUNK_LENGTH; }

	/**
	 * 折曲点検出時のドラッギングデータ時間解像度 
	 * @return 
	 */
	public static double getDivideTimeResolution(){ return DIVIDE_TIME_RESOLUTION; }

	/**
	 * 折曲点検出時のドラッギングデータ解像度 (3次スプライン前提)
	 * @return 
	 */
	public static int getDivideKnotSpanResolution(){ return DIVIDE_KNOT_SPAN_RESOLUTION; }

	/**
	 * 方向転換を許容する曲率を定める（これを上回るかで方向転換を判定）
	 * @return 
	 */
	public static double getCornerThreshold(){ return CORNER_THRESHOLD; }

	/**
	 * Fmpを作成する個数
	 * @return 
	 */
	public static int getFmpsNum(){ return FMPS_NUM; }

	/**
	 * FiguralPropertyが 1.0 になるALを定めるパラメータ
	 * 
	 * @return
	 */
	public static Sigmoid getFiguralOverlappingTrue(){ return FIGURAL_OVERLAPPING_TRUE; }
	
	/**
	 * KineticPropertyが 1.0 になるALを定めるパラメータ
	 * 
	 * @return
	 */
	public static Sigmoid getKineticOverlappingTrue(){ return KINETIC_OVERLAPPING_TRUE; }
	
	/**
	 * 互いのFSCに対するOverlappingStateが 1.0 になるALを定めるパラメータ
	 * 
	 * @return
	 */
	public static Sigmoid getOverlappingStateTrue(){ return OVERLAPPING_STATE_TRUE; }
	
	/**
	 * 接合処理の対象となるOverlappingStateの最低の値を定める
	 * @return
	 */
	public static double getOverlappingThreshold(){ return OVERLAPPING_THRESHOLD; }

	/**
	 * 接合したいFSC同士が完全に融合するALを定める
	 * 引数：2つのFSCが融合する距離にあるときのALの平均
	 * @return
	 */
	public static Sigmoid getSnapTrue(){ return SNAPPING_TRUE; }
	
	/**
	 * 接合したいFSC同士が融合しなくなるALを定める
	 * 引数：2つのFSCが融合する距離にないときのALの平均
	 * @return
	 */
	public static Sigmoid getSnapFalse(){ return SNAPPING_FALSE; }
	
	/**
	 * 拡大を考慮してILおよびIDの面素数の拡大を行うための変数
	 */
	private static final double TIME_STRETCH_COEFF = (double)1/4;
	
	/**
	 * スプライン補間の時のファジネスを調整するパラメータで，
	 * 拡大するほど，値も大きくする．
	 */
	private static final double TIME_STRETCH_BASE_FUZZINESS = 2.63683;
	
	/**
	 * 線形補間時，前後の点からどの程度離れた位置を補間するか
	 */
	private static final double POINT_INTERPOLATE_SPAN = 0.05;
	
	/**
	 * 左右で多く取っている場合は少なく，そうでないなら多く
	 */
	private static final double POINT_EXTRAPOLATE_LENGTH = 0.3;
	
	/**
	 * 線形補外時，点間の距離
	 */
	private static final double POINT_EXTRAPOLATE_SPAN = 0.05;
	
	/**
	 * spline補間結び目間の大きさ（単位：IMU時間整数倍）
	 * この長さ（時間）ごとに結び目（knot）を設定し，スプライン補間する
	 */
	private static final double SPLINE_INTERPOLATE_KNOT_SPAN = 0.1;

	/**
	 * FMPのIMU値から速度デルタ推定時に用いる定数
	 */
	private static final double FSC_CONVERT_VELOCITY_COEFF = 8.581e-3;

	/**
	 * FMPのIMU値から加速度デルタ推定時に用いる定数
	 */
	private static final double FSC_CONVERT_ACCELERATION_COEFF = 7.742e-3;

	/**
	 * 軌描画的or入力ゆらぎ許容など複数の場面でのISDとFSDの境界値の基準
	 */
	private static final TruthValue GESTURE_THRESHOLD = TruthValue.createTruthValue(0.4,0.6);

    /**
	 * ユーザー方向転換判定のISD / FSDの基準
	 * 最急降下法にも利用
	 */
	private static final TruthValue DIVIDE_THRESHOLD = TruthValue.createTruthValue(0.4,0.6);

	/**
	 * ユーザー方向転換判定の時のさらにスプライン補間点数を上げるしきい値（上記しきい値よりゆるい閾値にすべき）
	 */
	private static final TruthValue REDIVIDE_THRESHOLD = TruthValue.createTruthValue(0.1,0.5);

	/**
	 * ユーザー方向転換判定の際に考慮する二点の間隔
	 */
	private static final double DIVIDE_CHUNK_LENGTH = 0.1;

	/**
	 * 折曲点検出時のドラッギングデータ時間解像度
	 */
	private static final double DIVIDE_TIME_RESOLUTION = 0.025;

	/**
	 * 折曲点検出時のドラッギングデータ解像度
	 * (3次スプライン前提)
	 */
	private static final int DIVIDE_KNOT_SPAN_RESOLUTION = 4;

	/**
	 * 方向転換を許容する曲率を定める（これを上回るかで方向転換を判定）
	 */
	private static final double CORNER_THRESHOLD = 2 * Math.PI / 3;

	/**
	 * Fmpを作成する個数
	 */
	private static final int FMPS_NUM = 30;

	/**
	 * FiguralPropertyが 1.0 になるALを定めるパラメータ
	 */
	private static final Sigmoid FIGURAL_OVERLAPPING_TRUE = Sigmoid.create(Double.MAX_VALUE, -3.3); 
	
	/**
	 * KineticPropertyが 1.0 になるALを定めるパラメータ
	 */
	private static final Sigmoid KINETIC_OVERLAPPING_TRUE = Sigmoid.create(6.6, -3.3); 
	
	/**
	 * 互いのFSCに対するOverlappingStateが 1.0 になるALを定めるパラメータ
	 */
	private static final Sigmoid OVERLAPPING_STATE_TRUE = Sigmoid.create(20.6, -3.3); 
	
	/**
	 * 接合処理の対象となるOverlappingStateの最低の値を定める
	 */
	private static final double OVERLAPPING_THRESHOLD = 0.5; 
	
	/**
	 * 接合したいFSC同士が完全に融合するALを定める
	 * 引数：2つのFSCが融合する距離にあるときのALの平均
	 */
	private static final Sigmoid SNAPPING_TRUE = Sigmoid.create(10.6, -3.3); 
	
	/**
	 * 接合したいFSC同士が融合しなくなるALを定める
	 * 引数：2つのFSCが融合する距離にないときのALの平均
	 */
	private static final Sigmoid SNAPPING_FALSE = Sigmoid.create(-6.6, 3.3);
}
