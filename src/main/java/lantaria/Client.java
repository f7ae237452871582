/*
 * Runs one stock report immediately, then hands a second reporter to a single-thread scheduler
 * that repeats it every 24 hours, starting at 8 AM the next day. The scheduler's thread keeps the
 * program alive after main returns.
 */
package lantaria;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Client {
	public static void main(String[] args) {
	      final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	      StockReporter stockReporter = new StockReporter();
	      // fire once immediately
	      stockReporter.run();
	      // fire once a day since tomorrow 8AM
	      StockReporter stockReporterSchedule = new StockReporter();
	      Calendar calendar = Calendar.getInstance();
	      Date now = calendar.getTime();
	      // Setting AM_PM to AM and HOUR to 0 moves the calendar to midnight today, so adding one
	      // day and then eight hours gives 8 AM tomorrow.
	      calendar.set(Calendar.AM_PM, Calendar.AM);
	      calendar.set(Calendar.HOUR, 0);
	      calendar.set(Calendar.MINUTE, 0);
	      calendar.set(Calendar.SECOND, 0);
	      calendar.add(Calendar.DAY_OF_MONTH, 1);
	      calendar.add(Calendar.HOUR, 8);
	      Date startDate = calendar.getTime();
	      // The initial delay is in whole seconds. For example, at 20:30 the next start is 08:00,
	      // giving 41400 seconds; the period is 86400 seconds.
	      scheduler.scheduleAtFixedRate(stockReporterSchedule, (startDate.getTime() - now.getTime()) / 1000, 24 * 60 * 60, TimeUnit.SECONDS);
	}

}
