/*
 * Runs on the main looper and hands the reporter's stored result to onReportResult.
 */
package jp.ne.valrevex.util.andr_applet;

class ResultDelivery implements Runnable{
	final ErrorReporter reporter;
	ResultDelivery(ErrorReporter er){
		reporter=er;
	}
	@Override
	public void run() {
		reporter.onReportResult(reporter.result);
	}
}
