/*
 * Sends the saved error log to a report endpoint on a worker thread and shows the outcome on the
 * main thread. run calls buildReport, which reads the log file and posts it with device details,
 * keeps the reply in result, then posts a ResultDelivery to the main looper, which passes result
 * to onReportResult. buildReport must run before onReportResult, since it sets f, the file deleted
 * on success.
 */
package jp.ne.valrevex.util.andr_applet;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Date;

class ErrorReporter implements Runnable{
	private File f;
	String result;

	protected String buildReport(){
		f = new File(gameView.activity.getFilesDir(), "example_dev_error_log.txt");
		StringBuilder sb=new StringBuilder();
		BufferedReader reader=null;
		try{
			reader=new BufferedReader(new FileReader(f));
			String sLine;
			while((sLine=reader.readLine()) != null) {
				sb.append(sLine);
				sb.append("\n");
			}
			reader.close();

		}catch(Exception eEx){
			if(reader != null) {
				try{
					reader.close();
				}catch(Exception eClose){
				}
			}
			// A missing or unreadable log returns null, which onReportResult shows as the -10
			// alert.
			return null;
		}
		Downloader downloader=new Downloader();
		downloader.setUrl("https://games.example/cgi-bin/tool/error_report_receiver.cgi");
		downloader.setEncoding("UTF-8");
		ObjectMap om=new ObjectMap();
		String sAppName=AppContext.getLocalText().getRawString("tweet_tag");
		// Keeps the text from the second character up to the first space, e.g. "#Game tag" gives
		// "Game"; the tag needs a space after its first character.
		sAppName=sAppName.substring(1,sAppName.indexOf(' '));
		om.put("app_name",sAppName);
		om.put("date",new Date().toString());
		om.put("model",android.os.Build.MODEL);
		om.put("os_version",android.os.Build.VERSION.RELEASE);
		om.put("data",sb.toString());
		return downloader.post(om);
	}
	public void onReportResult(String sStatus) {
		if(sStatus == null) {
			gameView.showAlert(Downloader.getTitle(-10),Downloader.getMessage(-10));
		}else {
			int status = Integer.parseInt(sStatus);

			// This status is the only one that deletes the log file.
			if(status == -99) {
				StringBuilder sb = new StringBuilder();
				sb.append(AppContext.getCommonText().getRawString("thank_you"));
				sb.append(" ");
				sb.append(AppContext.getCommonText().getRawString("check_app_version"));
				gameView.showAlert("", sb.toString());

				f.delete();
			} else {
				gameView.showAlert(Downloader.getTitle(status), Downloader.getMessage(status));
			}
		}
	}

	final SkmGameView gameView;
	ErrorReporter(SkmGameView sgv){
		gameView=sgv;
	}
	@Override
	public void run(){
		Handler mainThreadHandler = new Handler(Looper.getMainLooper());

		result =buildReport();
		mainThreadHandler.post(new ResultDelivery(this));
	}
}
