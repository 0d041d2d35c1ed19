/*
 * Builds an immutable bundle of the parameter groups used by the FSCI processing. The Builder's
 * constructor fills every group except time stretching with defaults from BasicParameterSet. Each
 * setter can then replace a default, rejecting null (or an FMP count below 2), and returns the
 * builder so calls can be chained. build validates the device length, creates the time-stretch
 * group from it, and passes the builder to the private constructor, which copies each field once.
 */
package jp.garbevo.jflib.parameter;

/**
 * FSCIにおける各種パラメータセット <br/>
 * セット時にnullでないかチェック <br/>
 * Builderパターンで立ち上げ
 */
public final class FSCIParameter
{
	/**
	 * 時間拡大・縮小に関するパラメータ
	 */
	private final TimeStretchParameter m_timeStretchParameter;
	
	/**
	 * FSCの生成に関するパラメータ
	 */
	private final FSCCreateParameter m_fscCreateParameter;
	
	/**
	 * FSCの分割に関するパラメータ
	 */
	private final FragmentationParameter m_fragmentationParameter;
	
	/**
	 * FMPの生成数
	 */
	private final int m_fmpsNum;
	
	/**
	 * ブレンドに関するパラメータ 
	 */
	private final BlendParameter m_blendParameter;
	
	/**
	 * スナップに関するパラメータ
	 */
	private final SnappingParameter m_snappingParameter;
	
	/**
	 * The getters return the references held in the final fields, so every caller shares the same
	 * group objects.
	 */
	public TimeStretchParameter getTimeStretchParameter(){return m_timeStretchParameter;}
	public FSCCreateParameter getFSCCreateParameter(){return m_fscCreateParameter;}
	public FragmentationParameter getFragmentationParameter(){return m_fragmentationParameter;}
	public int fmpsNum(){return m_fmpsNum;}
	public BlendParameter getBlendParameter(){return m_blendParameter;}
	public SnappingParameter getSnappingParameter(){return m_snappingParameter;}
	
	/**
	 * コンストラクタ
	 * @param _builder 各パラメータ群
	 */
	private FSCIParameter(Builder _builder)
	{
		// Each field is read from the builder only at this point. A later setter call on the same
		// builder reassigns its own field, so an object already built keeps its old groups and the
		// builder can be reused for further builds.
		m_timeStretchParameter = _builder.m_timeStretchParameter;
		m_fscCreateParameter = _builder.m_fscCreateParameter;
		m_fragmentationParameter = _builder.m_fragmentationParameter;
		m_fmpsNum = _builder.m_fmpsNum;
		m_blendParameter = _builder.m_blendParameter;
		m_snappingParameter = _builder.m_snappingParameter;
	}
	
	/**
	 *  FSCIParameterのパラメータ設定をサポート
	 */
	public static class Builder
	{
		/** TimeStretchに関するパラメータ */
		private TimeStretchParameter m_timeStretchParameter;
		
		/** FSCの生成に関するパラメータ */
		private FSCCreateParameter m_fscCreateParameter;
		
		/** フラグメンテーションに関するパラメータ */
		private FragmentationParameter m_fragmentationParameter;
		
		/** FMPの生成数を指定 */
		private int m_fmpsNum;
		
		/** FSCのブレンドに関するパラメータ */
		private BlendParameter m_blendParameter;
		
		/** Snappingに関するパラメータ */
		private SnappingParameter m_snappingParameter;
		
		/** コンストラクタ */
		public Builder()
		{
			// These arguments are positional, so their order must match FSCCreateParameter.create.
			// Routing the value through the setter applies the same null check as a
			// caller-supplied group.
			setFSCCreateParameter(FSCCreateParameter.create(BasicParameterSet.getPointInterpolateSpan(),
																	BasicParameterSet.getPointExtrapolateLength(), BasicParameterSet.getPointExtrapolateSpan(),
																	BasicParameterSet.getSplineInterpolateKnotSpan(), BasicParameterSet.getFscConvertVelocityCoeff(), BasicParameterSet.getFscConvertAccelerationCoeff()));
			// The gesture, divide and redivide TruthValues come first, then the chunk length, time
			// resolution, knot-span resolution and corner threshold.
			setFragmentationParameter(FragmentationParameter.create(BasicParameterSet.getGestureThreshold(), 
																	BasicParameterSet.getDivideThreshold(), BasicParameterSet.getRedivideThreshold(), 
																	BasicParameterSet.getDivideChunkLength(), BasicParameterSet.getDivideTimeResolution(), BasicParameterSet.getDivideKnotSpanResolution(),
																	BasicParameterSet.getCornerThreshold()));
			// The default of 30 passes the setter's lower bound of 2.
			setFmpsNum(BasicParameterSet.getFmpsNum());
			// The three Sigmoid parameters are followed by the double threshold (0.5 by default).
			setBlendParameter(BlendParameter.create(BasicParameterSet.getFiguralOverlappingTrue(),
													BasicParameterSet.getKineticOverlappingTrue(),
													BasicParameterSet.getOverlappingStateTrue(),
													BasicParameterSet.getOverlappingThreshold()));
			// The snap-true Sigmoid comes first and the snap-false Sigmoid second.
			setSnappingParameter(SnappingParameter.create(BasicParameterSet.getSnapTrue(), BasicParameterSet.getSnapFalse()));
		}
		
		/**
		 * 実際に作成する部分
		 * @param _lengthPerDeviceUnit デバイスの1あたりの長さ(初期スパン)
		 * @return 作成された各パラメータセット群を保持するFSCIParameter
		 */
		public final FSCIParameter build(double _lengthPerDeviceUnit)
		{
			// Only NaN and the two infinities are checked here, so any finite value, including 0
			// or a negative value, goes on to TimeStretchParameter.create.
			if(Double.isNaN(_lengthPerDeviceUnit) || Double.isInfinite(_lengthPerDeviceUnit))
				throw new IllegalArgumentException("_lengthPerDeviceUnit is incorrect");
			
			// This always replaces any TimeStretchParameter set earlier through
			// setTimeStretchParameter, so a value set there never reaches the built object.
			setTimeStretchParameter(TimeStretchParameter.create(_lengthPerDeviceUnit,
																BasicParameterSet.getTimeStretchCoeff(), BasicParameterSet.getTimeStretchBaseFuzziness()));
			
			// At this point every reference field is non-null, because the constructor set it or a
			// null-rejecting setter replaced it.
			return new FSCIParameter(this);
		}
		
		/**
		 * TimeStretchに必要なパラメータをセット
		 * @param _timeStretchParameter 時間拡大・縮小のパラメータ群
		 * @return _timeStretchParameterを持つビルダー
		 * @throws IllegalArgumentException _timeStretchParameterがnullの時
		 */
		public final Builder setTimeStretchParameter(TimeStretchParameter _timeStretchParameter)
		{
			// A null argument throws before the field is touched, so the builder keeps its
			// previous value.
			if(_timeStretchParameter == null)
				throw new IllegalArgumentException("TimeStrechParameter is null.");
			// The builder does not copy the argument; it stores the reference the caller passed.
			m_timeStretchParameter = _timeStretchParameter;
			return this;
		}
		
		/**
		 * FSCの生成に必要なパラメータをセット
		 * @param _fscParameter FSCの生成に必要なパラメータ群
		 * @return _fscParameterを持つビルダー
		 * @throws IllegalArgumentException _fscParameter群がnullの時 
		 */
		public final Builder setFSCCreateParameter(FSCCreateParameter _fscParameter)
		{
			// As in the other setters, null throws and leaves the default from the constructor in
			// place.
			if(_fscParameter == null)
				throw new IllegalArgumentException("FuzzySplineCurveParametr is null");
			m_fscCreateParameter = _fscParameter;
			return this;
		}
		
		/**
		 * フラグメンテーション用のパラメータ群をセット
		 * @param _fuzzfragmentationParameter フラグメンテーション用のパラメータ群
		 * @throws IllegalArgumentException _fuzzfragmentationParameter群がnullの時
		 * @return _fuzzfragmentationParameter群を持つBuilder
		 */
		public final Builder  setFragmentationParameter(FragmentationParameter _fuzzfragmentationParameter)
		{
			// A rejected null keeps the FragmentationParameter built from BasicParameterSet.
			if(_fuzzfragmentationParameter == null)
				throw new IllegalArgumentException("FuzzyFragmentationParameter is null.");
			m_fragmentationParameter = _fuzzfragmentationParameter;
			return this;
		}
		
		/**
		 * FMPの生成数のセット
		 * @param _fmpsNum FMPの生成数
		 * @return _fmpsNum数をセットされたBuilder
		 */
		public final Builder setFmpsNum(int _fmpsNum)
		{
			// A count below 2 is rejected: for example, 1 or 0 throws, while 2 is accepted.
			if(_fmpsNum < 2)
				throw new IllegalArgumentException("_fmpsNum:" + _fmpsNum + " must be more than 1");
			m_fmpsNum = _fmpsNum;
			return this;
		}
		
		/**
		 * ブレンドパラメータのセット
		 * @param _blendParameter ブレンドパラメータ
		 * @return _blendParameterを持つBuilder
		 */
		public final Builder setBlendParameter(BlendParameter _blendParameter)
		{
			// A null argument throws, so the default BlendParameter from the constructor remains.
			if(_blendParameter == null)
				throw new IllegalArgumentException("BlendParameter is null");
			m_blendParameter = _blendParameter;
			return this;
		}
		
		/**
		 * スナッピング用パラメータ群のセット
		 * @param _snapping スナッピングパラメータ群
		 * @return _snappingパラメータ群を持つBuilder
		 */
		public final Builder setSnappingParameter(SnappingParameter _snapping)
		{
			// A null argument throws, leaving the earlier SnappingParameter in place for build.
			if(_snapping == null)
				throw new IllegalArgumentException("snapping parameter is null");
			m_snappingParameter = _snapping;
			// Returning the builder lets setter calls be chained ahead of build.
			return this;
		}
	}
}
