/*
 * Hit-tests a point against shapes. Each primitive of a shape is converted to Bezier pieces and
 * sampled into a polyline, and the point is tested against each segment of that polyline.
 * searchPickedShape scans all the shapes for the closest hit, while isPicked stops at the first
 * hit on one shape.
 */
package jp.garbevo.jflib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.BezierCurve;
import jp.garbevo.jftk.curve.ParametricEvaluable;
import jp.garbevo.jftk.curve.primitive.PrimitiveCurve;

/**
 * マウス位置にある図形の特定と判定を行うクラス<br>
 */

public class PickingJudge {
	
	/**
	 * マウス位置の点に対して閾値内で一番近い図形を特定する。
	 * @param _point マウスのカーソルの位置<br>
	 * @param _shapes 候補となる図形のリスト<br>
	 * @param _threshold 点との距離の閾値[dot]とする<br>
	 * @return 図形(見つからない場合はnull)<br>
	 */
	public static Shape searchPickedShape(Point _point, List<Shape> _shapes, double _threshold){
		
		// If nothing hits, or the shape list is empty, null is returned.
		Shape pickedShape = null;
		double min = Double.MAX_VALUE;
		
		for(Shape shape : _shapes){
			List<PrimitiveCurve> primitives = shape.primitives();
			
			for(PrimitiveCurve primitive : primitives){
				List<Point> evaluatedPoints = new ArrayList<>();
				for(BezierCurve bezier : primitive.convert()){
					//ベジェ曲線を評価点列に変換する
					evaluatedPoints.addAll(Arrays.asList(bezier.evaluateAll(100, ParametricEvaluable.EvaluationType.TIME)));
				}
				

				// A primitive whose Bezier pieces yield no points makes this get throw
				// IndexOutOfBoundsException.
				Point pre = evaluatedPoints.get(0);
				
				//隣接する評価点の区間ごとに判定する(最後の区間は含まない)
				for(int i = 1; i < evaluatedPoints.size()-1; i++){
					Point cur = evaluatedPoints.get(i);
						
					double dist = cur.distance(pre);
					
					// With a and b the point's distances to the segment ends and d the segment
					// length, this is ((a+b)^2 - d^2)/4, the squared semi-minor axis of the
					// ellipse that has the segment ends as foci and passes through the point. For
					// ends (0,0) and (6,0) and point (3,4), a = b = 5 and (100 - 36)/4 = 16, so it
					// is a hit only when the threshold exceeds 4.
					double parameter = (Math.pow(_point.distance(cur) + _point.distance(pre), 2) - dist*dist)/4;
			
					
					boolean hit = (parameter < _threshold*_threshold);
					
					if(hit){
						//ヒットしていたら一番値が小さい(一番近い)ものを選ぶ
						if(min > parameter){
							min = parameter;
							pickedShape = shape;
						}
					}
					pre = cur;
				}
			}
		}
		return pickedShape;
	}
	
	public static boolean isPicked(Point _point, Shape _shape, double _threshold){
		List<PrimitiveCurve> primitives = _shape.primitives();
		for(PrimitiveCurve primitive : primitives){
			List<Point> evals = new ArrayList<>();
			for(BezierCurve b : primitive.convert()){
				evals.addAll(Arrays.asList(b.evaluateAll(100, ParametricEvaluable.EvaluationType.TIME)));
			}
			Point pre = evals.get(0);
			
			for(int i=1; i < evals.size()-1; i++){
				Point cur = evals.get(i);
				
				double dist = cur.distance(pre);
				
				double p = (Math.pow(_point.distance(cur) + _point.distance(pre), 2) - dist*dist)/4;
				
				boolean hit = (p < _threshold*_threshold);
				
				// Any hit returns at once, without looking for a closer segment.
				if(hit){return true;}
				
				pre = cur;
			}
		}
		return false;
	}
	
	
	private PickingJudge(){
		throw new UnsupportedOperationException();
	}
}
