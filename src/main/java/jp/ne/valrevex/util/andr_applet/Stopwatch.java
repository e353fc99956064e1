/*
 * Sums running time in wall-clock milliseconds. start records a mark, and each accumulate adds the
 * time since that mark to elapsedMillis and moves the mark to now. stop only clears the running
 * flag, so time after the last accumulate is not counted. reset clears the total without stopping.
 */
package jp.ne.valrevex.util.andr_applet;

/**
 * ストップウォッチ
 * 
 */
public class Stopwatch
{
	/** 経過時間(ミリ秒) */
	private long elapsedMillis;

	/** 開始時間 */
	private long lastStartMillis;

	/** 経過時間を繰り上げ中か */
	private boolean running;
	public static long now()
	{
		return System.currentTimeMillis();
	}

	/**
	 * 開始時刻を収録
	 * 
	 */
	public void start()
	{
		// A stopwatch already running keeps its start time.
		if (!running)
		{
			running = true;
			lastStartMillis = System.currentTimeMillis();
		}
	}
	/**
	 * 経過時間を0にリセット
	 * 
	 */
	public void reset()
	{
		elapsedMillis = 0;
	}
	/**
	 * 前回記録した時刻からの経過時間を加算
	 * 
	 */
	public void accumulate()
	{
		if (running)
		{
			long currentTimeMillis = System.currentTimeMillis();
			long diff = currentTimeMillis - lastStartMillis;
			// A clock set backwards gives a negative difference, which is dropped while the mark
			// still moves to the current time.
			if (0 < diff)
			{
				elapsedMillis += diff;
			}
			lastStartMillis = currentTimeMillis;
		}
	}
	public void stop()
	{
		running = false;
	}
}
