/*
 * Command-line tool that sends one plain-text mail over SMTP using JavaMail, taking the host,
 * sender, recipients, subject and body as five arguments in that order.
 */
package dortanor.server.events.utils;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * This class sends mail to a certain mail server
 */

public final class MailSender
{
  
  /**
   * @param args host,from,to,subject,body
   */
  public static void main(String[] args)
  {
      if (args.length != 5)
      {
		  System.out.println("args.length: " + args.length);
		  System.out.print("The command: ");
		  // The arguments are echoed back joined with no separator, to show what was received.
		  for (int i = 0; i < args.length; i++)
		  {
			  System.out.print(args[i]);
		  }
		  System.out.println("");
		  System.out.println("Wrong number of arguments");
		  System.out.println("Usage: MailSender \"MailServer,From,To,Subject,Text\"");
		  return;
      }
      try
      {
          int i = 0;
      	// Setup properties
      	Properties prop = new Properties();
      	prop.put("mail.smtp.host", args[i++]);

      	// Get default session
      	Session session = Session.getDefaultInstance(prop, null);

      	Message msg = new MimeMessage(session);

      	// Set sender + receipient
      	msg.setFrom(new InternetAddress(args[i++]));
      	// Non-strict parsing accepts a comma-separated list of addresses and adds one TO recipient
      	// for each.
      	msg.setRecipients(Message.RecipientType.TO, 
      	                  InternetAddress.parse(args[i++], false));

      	// Set subject and text
      	msg.setSubject(args[i++]);
      	msg.setText(args[i]);

      	// Set time of delivery
      	msg.setSentDate(new Date());

      	// Send
      	Transport.send(msg);
      }
      catch(Exception ex)
      {
          // A failure prints the exception and returns before the success line.
          System.out.println("Failed to send mail " + ex);
      	return;
      }
      System.out.println("Succeed to send mail");
  }
}
