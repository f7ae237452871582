/*
 * Returns fixed SMTP login credentials whenever the mail session requests authentication.
 */
package lantaria;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

final class MailAuthenticator extends Authenticator {
	@Override
	protected final PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication("reporter@mail.example","YOUR_PASSWORD");
	}
}
