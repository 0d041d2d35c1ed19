package jp.garbevo.jftk.snapper;

import jp.garbevo.jftk.Sigmoid;

public final class MFGSSnapper extends IFGSSnapper {

	public static MFGSSnapper create(Sigmoid _true, Sigmoid _false, int _gridNum) {
		return new MFGSSnapper();
	}
}
