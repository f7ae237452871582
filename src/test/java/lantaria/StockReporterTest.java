/*
 * Each test gets a GreenMail SMTPS server, started before it and stopped after it. The first test
 * serves two CSV quote rows from a local HTTP server on port 18081 and records the query it
 * receives. It then runs Client.main and checks the request query, plus the recipient, subject and
 * tab-separated table of the single mail. The second test calls run with no quote server listening
 * and expects no mail.
 */
package lantaria;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.icegreen.greenmail.util.DummySSLSocketFactory;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.sun.net.httpserver.HttpServer;
import jakarta.mail.internet.MimeMessage;
import java.net.InetSocketAddress;
import java.security.Security;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StockReporterTest {
	private final GreenMail greenMail = new GreenMail(ServerSetupTest.SMTPS);

	@BeforeEach
	void startMail() {
		// Trusts GreenMail's certificate for the SSLSocketFactory default that the reporter takes.
		Security.setProperty("ssl.SocketFactory.provider", DummySSLSocketFactory.class.getName());
		// Registers the mailbox and its login and password, so SMTP authentication with these
		// credentials succeeds.
		greenMail.setUser("reporter@mail.example", "reporter@mail.example", "YOUR_PASSWORD");
		greenMail.start();
	}

	@AfterEach
	void stopMail() {
		greenMail.stop();
	}

	@Test
	void mainMailsTheQuotesAtOnce() throws Exception {
		// A one-element array lets the handler lambda record the query, since a lambda can only
		// capture effectively final locals.
		final String[] query = new String[1];
		HttpServer quotes = HttpServer.create(new InetSocketAddress(18081), 0);
		quotes.createContext("/d/quotes.csv", exchange -> {
			query[0] = exchange.getRequestURI().getRawQuery();
			byte[] body = "\"AAPL\",198.50,+1.25,\"+0.63%\",0.48,30.12,6.59\n\"MSFT\",410.10,-2.00,\"-0.49%\",0.72,35.40,11.80\n".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		quotes.start();
		try {
			Client.main(new String[0]);
		} finally {
			// Stopping in finally frees port 18081 even when main throws.
			quotes.stop(0);
		}
		// The raw query keeps '+' and the field codes unencoded, so this checks the exact request
		// form.
		assertEquals("s=AAPL+MSFT&f=sl1c1p2yre", query[0]);
		MimeMessage[] mails = greenMail.getReceivedMessages();
		assertEquals(1, mails.length);
		assertEquals("trader@mail.example", mails[0].getAllRecipients()[0].toString());
		assertEquals("Stock Information", mails[0].getSubject());
		assertEquals("Dear trader, \n\n\tSymbol\tPrice\tChange\t%\tDiv\tP/E\tEPS\n"
				+ "\t=====================================================\n"
				+ "\tAAPL\t198.50\t+1.25\t+0.63%\t0.48\t30.12\t6.59\n"
				+ "\tMSFT\t410.10\t-2.00\t-0.49%\t0.72\t35.40\t11.80",
				mails[0].getContent().toString().replace("\r\n", "\n"));
	}

	@Test
	void runSendsNothingWhenQuotesCannotBeFetched() {
		// No HTTP server is running, so the quote fetch fails and the mailbox must stay empty.
		new StockReporter().run();
		assertEquals(0, greenMail.getReceivedMessages().length);
	}
}
