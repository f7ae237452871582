/*
 * Loads settings from config.properties on the classpath once, when the reporter is constructed.
 * Each run fetches a CSV quote feed over HTTP for the configured symbols and turns it into a
 * tab-separated text table. It then mails that table over SMTP with SSL to the configured
 * recipients. Every failure is printed and swallowed, so run returns normally and a periodic
 * scheduled task stays scheduled.
 */
package lantaria;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Properties;
import java.util.Scanner;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class StockReporter implements Runnable {
	private Properties config;
	public StockReporter() {
	      this.config = new Properties();
	      InputStream inputStream = null;
	      try {
	            inputStream = StockReporter.class.getResourceAsStream("/config.properties");
	            // A read error is only printed, which leaves config empty or partly filled for
	            // every later run.
	            config.load(inputStream);
	      } catch (IOException ioException) {
	            ioException.printStackTrace();
	      } finally {
	            try {
	                  if (inputStream != null) inputStream.close();
	            } catch (IOException ioException) {
	                  ioException.printStackTrace();
	            }
	      }
	}
	@Override
	public void run() {
		try {
			// Splits on a comma followed by any whitespace, so "AAPL, MSFT,GOOG" becomes AAPL,
			// MSFT and GOOG, which are then joined as AAPL+MSFT+GOOG for the s query parameter.
			final Iterable<String> symbols = Splitter.onPattern(",(\\s)*").split(config.getProperty("Symbol").trim());
			final String symbolsString = Joiner.on("+").join(symbols);
			final HttpGet get = new HttpGet(config.getProperty("QuoteUrl", "http://finance.yahoo.com/d/quotes.csv") + "?s=" + symbolsString + "&f=sl1c1p2yre");
	        final HttpClient client = new DefaultHttpClient();
	        final String result;
	        try {
	        	final HttpResponse response = client.execute(get);
	        	final InputStream instream = response.getEntity().getContent();
	        	// The \A delimiter matches only at the start of input, so next() returns the whole
	        	// body as one token. An empty body throws instead, and the outer catch handles
	        	// that.
	        	final Scanner s = new Scanner(instream).useDelimiter("\\A");
	        	result = s.next();
	        	s.close();
	        	instream.close();
	        } finally {
	        	// Closes the connection too, so the response stream is released on failure as well.
	        	client.getConnectionManager().shutdown();
	        }
	        
            // The header has seven columns, but data rows are written with however many fields
            // each CSV record holds.
            String fields[] = new String[]{"Symbol", "Price", "Change", "%", "Div", "P/E", "EPS"};
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < fields.length; i++) {
                  sb.append("\t").append(fields[i]);
            }
            sb.append("\n");
            sb.append("\t=====================================================\n");
            final StringReader st = new StringReader(result);
            // Each CSV record becomes one tab-prefixed row, and quoted fields are unquoted by the
            // EXCEL format.
            for (CSVRecord record : CSVFormat.EXCEL.parse(st)) {
            	for (int i = 0; i < record.size(); i++) {
            		sb.append("\t").append(record.get(i));
            	}
            	sb.append("\n");
            }
            final String message = sb.toString();

          //email part
    		final Properties props = new Properties();
    		// The same port is used for the SMTP port and the SSL socket factory, so the
    		// connection is SSL from the first byte.
    		final String smtpPort = config.getProperty("SmtpPort", "465");
    		props.put("mail.smtp.host", config.getProperty("SmtpHost", "smtp.gmail.com"));
    		props.put("mail.smtp.socketFactory.port", smtpPort);
    		props.put("mail.smtp.socketFactory.class",
    				"javax.net.ssl.SSLSocketFactory");
    		props.put("mail.smtp.auth", "true");
    		props.put("mail.smtp.port", smtpPort);
    		Session session = Session.getInstance(props,
    			new MailAuthenticator()
    		);
     
    		// Mail errors are caught here, separately from fetch and parse errors, and the report
    		// text is simply not delivered.
    		try {
    			Message mail = new MimeMessage(session);
    			mail.setFrom(new InternetAddress("no-reply@gmail.com"));
    			mail.setRecipients(Message.RecipientType.TO,
            		InternetAddress.parse(config.getProperty("To").trim()));
    			mail.setSubject("Stock Information");
    			mail.setText("Dear trader, \n\n" + message);
    			Transport.send(mail);
         
    		} catch (Exception e) {
    			e.printStackTrace();
    		}

		} catch (Exception e) {
			// Catches everything from fetching and parsing, including a missing Symbol or To
			// setting.
			e.printStackTrace();
		}
	}
}
