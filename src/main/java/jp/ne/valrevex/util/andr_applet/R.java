package jp.ne.valrevex.util.andr_applet;

/**
 * Raw image resource numbers that ViewIds reads; res/values/public.xml pins the same numbers.
 */
public final class R {
	public static final class id {
		public static final int A = 2131558488;
		public static final int B = 2131558489;
		public static final int C = 2131558490;
		public static final int D = 2131558491;
		public static final int E = 2131558492;
		public static final int F = 2131558493;
		public static final int G = 2131558494;
		public static final int H = 2131558495;
	}
}
