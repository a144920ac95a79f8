/*
 * Holds the inputs of a combined light show: play order and mesh address, the raw JSON strings,
 * and the parsed effects with their shared device orders.
 */
package fendevex.lightshow;

public class DiyRhythmParamComb {
	/**
	 * 0:随机循环
	 * 1:随机暂停
	 * 2:随机关闭
	 * 3:顺序循环
	 * 4:顺序暂停
	 * 5:顺序关闭
	 *
	 */
	public static class PlayOrder{
		public final static int RANDOM_LOOP = 0;
		public final static int RANDOM_PAUSE = 1;
		public final static int RANDOM_OFF = 2;
		public final static int SEQUENCE_LOOP = 3;
		public final static int SEQUENCE_PAUSE = 4;
		public final static int SEQUENCE_OFF = 5;
	}
	public int playOrder;
	public int meshAddr;
	
	public String jsonData;
	public String jsonEffectList;
	
	public int direction;
	public DiyRhythmParam[] effectList;

	public DiyRhythmParam.DiyRhythmDeviceOrder[] deviceOrders;
}
