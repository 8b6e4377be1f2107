package com.belvenix.mail;

import com.belvenix.base.Base;
import com.belvenix.base.Config;
import com.belvenix.log.Logger;
import com.belvenix.naming.DNS;
import com.belvenix.util.DataTools;
import com.sun.mail.smtp.SMTPMessage;

import org.apache.oro.text.perl.Perl5Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

/**
 * @class MailMessage
 * A representation of a message in RFC 822 format. This class is a convenient
 * and simple interface to javax.mail.Message.
 */

public class MailMessage extends Base {

	/**
	 * Subject prefix specified in the configuration (if any)
	 */
	private static final String subjectPrefix = config.getString("mail.subjectPrefix");

	private static Logger log = new Logger(MailMessage.class.getName());

	protected Session session;	
	protected SMTPMessage message;
	
	/* Recipients of the mail message */
	protected Map recipients;

	/* Headers to add to the outgoing message */
	protected Map headers;

	/* Subject for the outgoing message */
	protected String subject;
	
	/* Message sender */
	protected String sender;
	
	/* Message reply-to */
	protected String replyTo;

	/* Body of the outgoing message */
	protected StringWriter body;

	/* Priority of the message (added as the X-Priority header) */
	protected String priority;
	
	/* A list of data sources as attachments */
	protected List attachments;

	static {
		// set a default port, host, timeout, and sendpartial on config system if not already set
		config.setIfNull("mail.system.mail.smtp.port", "25");
		// These only fill keys left unset. The mail.system subtree becomes the session properties
		// in initMessage, so these appear there as mail.smtp.*. The timeout is in milliseconds:
		// 2000 bounds the connect wait at two seconds per host tried.
		config.setIfNull("mail.system.mail.smtp.host", "localhost");
		config.setIfNull("mail.system.mail.smtp.connectiontimeout", "2000");
		config.setIfNull("mail.system.mail.smtp.sendpartial", "true");
	}
	
	/**
	 * Create an empty message
	 */
	public MailMessage() {
		initAttachments();
		reset();
	}
	
    private final void initAttachments() {
        attachments = new ArrayList();
    }
    
	/**
	 * Set the sender's address to the specified string.
	 * @param sender	Sender's string-form email address.
	 */
	public void setFrom(String sender) {
		// trim string
		if (sender != null) {
			// A null argument leaves the current sender as it was rather than clearing it.
			this.sender = sender.trim();
		}
	}

	/**
	 * Set the reply-to address.
	 * @param replyTo
	 */
	public void setReplyTo(String replyTo) {
		// trim string
		if (replyTo != null)
			this.replyTo = replyTo.trim();
	}
	
	/**
	 * Set the subject to the given string.
	 * @param subject	Subject line.
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}
	
	/**
	 * Add the specified header. Can be used to set the encoding, reply-to,
	 * priority, or any other header.
	 * @param field
	 * @param value
	 */
	public void addHeader(String field, String value) {
		// Headers are kept one value per field: adding the same field again replaces the earlier
		// value.
		headers.put(field, value);
	}
	
	/**
	 * Add many headers to the mail message
	 * @param headers
	 */
	public void addHeaders(Map headers) {
		DataTools.mapMerge(headers, this.headers);
	}
	
	/**
	 * Add a single recipient
	 * @param recipient
	 */
	public void addRecipient(String recipient) {
		addRecipient(recipient, Message.RecipientType.TO);
	}
	
	/**
	 * Add a single recipient
	 * @param recipient
	 */
	public void setRecipient(String recipient) {
		addRecipient(recipient);
	}
	
	/**
	 * Add recipients list
	 * @param recipients
	 */
	public void addRecipients(List recipients) {
		addRecipients(recipients, Message.RecipientType.TO);
	}

	/**
	 * Add recipient(s). You can separate multiple addresses with a comma.
	 * @param recipients
	 */
	public void addRecipients(String recipients) {
		addRecipients(recipients, Message.RecipientType.TO);
	}

	/**
	 * Add recipient of the mail
	 * @param recipient
	 * @param type
	 */
	public void addRecipient(String recipient, Message.RecipientType type) {
		if (recipient == null) return;
		// Recipients are keyed by trimmed address. Adding an address twice keeps one entry, and
		// the last type wins: adding it as TO and then as CC sends it as CC only.
		recipients.put(recipient.trim(), type);
	}

	/**
	 * Add recipients list
	 * @param recipients
	 * @param type
	 */
	public void addRecipients(List recipients, Message.RecipientType type) {
		if (recipients == null) return;
		for (Iterator re = recipients.iterator(); re.hasNext(); ) {
			String recipient = (String)re.next();
			addRecipient(recipient, type);
		}
	}
		
	/**
	 * Add this list of strings as recipients
	 * @param recipients
	 * @param type
	 */
	public void addRecipients(String recipients, Message.RecipientType type) {
		if (recipients == null) return;
		// Each comma-separated piece is trimmed and added. StringTokenizer skips the empty piece
		// between two adjacent commas.
		StringTokenizer rt = new StringTokenizer(recipients, ",");
		while (rt.hasMoreTokens())
			addRecipient((String)rt.nextElement(), type);
	}

	/**
	 * Set the body of the message to the given string; overrides any previous body.
	 * @param newBody	New body.
	 */
	public void setBody(String newBody) {
		// A null body is ignored and the previous body is kept; pass "" to empty it.
		if (newBody == null) return;
		body = new StringWriter();
		body.write(newBody);
	}

	/**
	 * Add an attachment to this message. The DataSource will contain the filename
	 * and content type for the attachment.
	 * @param ds	DataSource (could be ByteArrayMailDataSource or InputStreamMailDataSource).
	 */
	public void addAttachment(DataSource ds) {
		attachments.add(ds);
	}
	
	/**
	 * Set the priority
	 * @param priority
	 */
	public void setPriority(String priority) {
		this.priority = priority;
	}

	/**
	 * Get a writer representing the body.
	 * @return Writer object representing the message body.
	 */
	public Writer getBodyWriter() {
		// Created on first use. This writer and setBody share one buffer until the next setBody or
		// reset.
		if (body == null)
			body = new StringWriter();
		return body;
	}

	/**
	 * Build the actual javax.mail Message out of this object
	 * @throws SenderNotSetException If the sender is not set.
	 * @throws RecipientNotSetException If no recipients have been set.
	 * @throws SubjectNotSetException If the message subject has not been set.
	 * @throws Exception If an error occurs during the conversion.
	 */
	void buildMessage()
		throws Exception
	{

		// make sure message is initialized
		if (message == null) {
			// The hosts are probed for each message: reset after a send drops the built one.
			initMessage();
		}
	
		// process the message text
		processMessageText();
		
		// processMessageText runs before these checks so that subclasses can fill in sender,
		// subject and recipients from templates first.
		if (sender == null)
			throw new SenderNotSetException("Must specify the sender");

		if (recipients.size() == 0)
			throw new RecipientNotSetException("Must specify a recipient");

		// The subject is required. A configured mail.subjectPrefix is then joined with no
		// separator: "[app] " and "Alert" give "[app] Alert".
		if (subject == null)
			throw new SubjectNotSetException("Must set a subject");
			
		// add prefix (to the built message's subject only: a send tried again after a failure
		// prefixes it once)
		String prefixedSubject = subject;
		if (subjectPrefix != null)
			prefixedSubject = subjectPrefix + subject;
	
		// add the headers
		if (headers.size() > 0) {	
			// Custom headers go in before From and Subject are set, so setSubject replaces any
			// Subject added here. X-Priority is added alongside any X-Priority already present.
			for (Iterator e = headers.keySet().iterator(); e.hasNext(); ) {
				String field = (String)e.next();
				String value = (String)headers.get(field);
				message.addHeader(field, value);
			}
		}

		// set the sender and reply-to addresses
		message.setFrom(new InternetAddress(sender));
		
		if (replyTo != null) {
			Address[] work = new Address[1];
			work[0] = new InternetAddress(replyTo);
			message.setReplyTo(work);
		}

		// add the recipients
		for (Iterator i = recipients.keySet().iterator(); i.hasNext(); ) {
			String mail = (String)i.next();
			Message.RecipientType type = (Message.RecipientType)recipients.get(mail);
			// Each address is added on its own under its recorded type.
			message.addRecipients(type, new InternetAddress[] {
							new InternetAddress(mail)
						}); 
		}
		
		message.setSubject(prefixedSubject);
		
		if (priority != null) {
			message.addHeader("X-Priority", priority);
		}
		// The Date header records build time.
		message.setSentDate(new Date());
	}

	/**
	 * Process the message text (for subclasses which may need to process strings,
	 * such as velocity templates)
	 * @throws Exception If there is any problem processing
	 */	
	void processMessageText()
		throws Exception
	{
		return;		// no-op in superclass
	}
		
    /**
     * Probes the MX candidates for the configured host in key order and keeps the session of the
     * first one that accepts a connection. Throws when the lookup is empty or no host connects.
     */
    private final void initMessage() throws Exception {

    	// Create and configure a Properties holder for the main smtp host and alternates
    	Properties defaultProps = Config.buildProperties(config.getSubtree("mail.system"));

		// We're going to do a DNS.mxLookup for the incoming String which we label as the "main host"
		String hostProp = defaultProps.getProperty("mail.smtp.host");
		// The values of this map are lists of host names, as the loops below read them. The
		// TreeMap orders the keys naturally, so the smallest key is tried first.
		Map mxMap = DNS.mxMapForList(hostProp);
		if (mxMap == null || mxMap.isEmpty()) {
			log.error("No SMTP host list was returned for", hostProp);
			throw new Exception("No SMTP host list was returned");			
		}

		// now sort the server list by priority
		TreeMap treemap = new TreeMap(mxMap);

		// props falls back to defaultProps for every key, so setting mail.smtp.host below
		// overrides only the host.
		Properties props = new Properties(defaultProps);	

		boolean connected = false;

		// iterate over all the priority levels
		for (Iterator i = treemap.values().iterator(); i.hasNext();) {
			List hosts = (List) i.next();
			// iterate over all host within a priority until you find a working smtp host
			for (Iterator ii = hosts.iterator(); ii.hasNext();) {
				String host = (String)ii.next();
				host = host.trim();
				// set the host prop to the specific host you're trying (see javax.mail docs)
				log.info(new StringBuffer().append("trying to connect to ").append(host).toString());
				props.setProperty("mail.smtp.host", host);
				// now try to get a transport object and connect to the host 
				try {
					// check to see if you need authentication on the mail server
					// and create the session accordingly
					boolean authEnabled = !"false".equals(props.getProperty("mail.smtp.auth", "false"));
					// Authentication is on for any mail.smtp.auth value other than exactly
					// "false", including "no" or "0".
					String smtpUser = props.getProperty("mail.smtp.user", null);
					final String smtpPassword = props.getProperty("mail.smtp.password", null);
					if (authEnabled) {
						// confirm username and password
						if ((smtpUser == null) || (smtpPassword == null)) {
							log.warn("SMTP authentication enabled, but mail.smtp.user or mail.smtp.password are not set. Disabling authentication.");
							session = Session.getInstance(props);
						} else {
							Authenticator auth = new Authenticator() {
							    protected final PasswordAuthentication getPasswordAuthentication() {
							        return new PasswordAuthentication(smtpUser, smtpPassword);
							    }
							};
							session = Session.getInstance(props, auth);
						}
					} else {
						session = Session.getInstance(props);
					}

					// This connection only tests the host and is closed once it answers.
					// Transport.send in send() opens its own connection.
					Transport transport = session.getTransport("smtp");
					transport.connect();

					if (transport != null && transport.isConnected()) {
						connected = true;
						transport.close();
					}
				} catch (MessagingException me) {}
				// A MessagingException from one host moves on to the next host. Both loops stop at
				// the first connected host, so later priority levels are not tried.
				if (connected) break;
			}
			if (connected) break;
		}

		if (!connected) {
			log.error("no smtp servers available, I tried", hostProp);
			throw new Exception("no SMTP servers available");
		}
		message = new SMTPMessage(session);
 	}
	

	/**
	 * Send this mail message. The message is reset after it has been sent.
	 * @throws SenderNotSetException If the sender is not set.
	 * @throws RecipientNotSetException If no recipients have been set.
	 * @throws SubjectNotSetException If the message subject has not been set.
	 * @throws Exception General process exception.
	 */
	public void send()
		throws Exception
	{
		// Building first validates sender, recipients and subject, and throws before any body or
		// attachment work.
		buildMessage();

		if (body != null)
			body.flush();
		
		// are there attachments?
		if (attachments.size() == 0) {
			// Without attachments the body goes out as plain text. With any attachment, a
			// multipart holds the text as its first part and then each attachment in the order
			// added.
			message.setText(body != null ? body.toString() : "");

		} else {
			Multipart mp = new MimeMultipart();
			
			MimeBodyPart textPart = new MimeBodyPart();
			textPart.setText(body != null ? body.toString() : "");
			mp.addBodyPart(textPart);

			for (Iterator i = attachments.iterator(); i.hasNext(); ) {
				DataSource mds = (DataSource)i.next();
				MimeBodyPart part = new MimeBodyPart();
				part.setDataHandler(new DataHandler(mds));
				part.setFileName(mds.getName());
				mp.addBodyPart(part);
			}
			message.setContent(mp);
		}

		// send the message
		Transport.send(message);
		
		// Reset runs only after a successful send. If Transport.send throws, the recipients, body
		// and attachments remain.
		reset();
	}
	
	/**
	 * Reset this message
	 */
	public void reset() {
		// replyTo, priority and session are not cleared and carry over to the next message; the
		// built message is dropped, so the next send builds a new one.
		sender = null;
		recipients = new HashMap();
		headers = new HashMap();
		subject = null;
		body = null;
		attachments = new ArrayList();
		message = null;
	}
	
	/**
	 * Parse this String containing a RFC822 format mail message and set the
	 * From:, To:, Cc:, Bcc:, Subject:, and body of the MailMessage using the
	 * contents of the mail message here.
	 * @param message
	 * @throws IOException
	 */
	public void parse(String message) throws IOException {
		// There is no header/body split: any line starting with From:, Subject:, To:, Cc: or Bcc:
		// is read as a header, wherever it appears. All other lines go to the body.
		Perl5Util regex = new Perl5Util();
		String to = "";
		String cc = "";
		String bcc = "";
		
    	// The previous body is discarded, but recipients are added to the existing ones, not
    	// replaced.
    	BufferedReader mr = new BufferedReader( new StringReader(message) );
    	
    	// start with a new message body
    	body = new StringWriter();
    	
    	try {
			String line;
			while ( (line = mr.readLine()) != null) {	
				if (regex.match("m/^From:/m", line)) {
					// Takes everything after "From:": "From: Ann <a@b>" yields "Ann <a@b>", which
					// InternetAddress parses later.
					if (regex.match("m/^From:\\s*(\\S+.*)$/m", line))
						setFrom(regex.group(1));
					else if (regex.match("m/^From:.*<([^>]+)>/m", line))
						setFrom(regex.group(1));
				} else if (regex.match("m/^Subject:/m", line)) {
					// An empty Subject: line leaves the subject unchanged and is dropped.
					if (regex.match("m/^Subject:\\s*(\\S+.*)$/m", line)
							&& (regex.groups() > 0)) {
						setSubject(regex.group(1));	
					}
				} else if (regex.match("m/^To:/m", line)
								&& regex.match("m/^To:\\s*(\\S+.*)$/m", line)) {
					// A To:, Cc: or Bcc: line with nothing after it fails the combined test above
					// and is written to the body instead.
					if (regex.groups() > 0) {
						to = regex.group(1);
						if (to.length() != 0) {
							StringTokenizer st = new StringTokenizer(to, ",");
							while (st.hasMoreTokens())
								addRecipient(st.nextToken());
						}
					}
				} else if (regex.match("m/^Cc:/m", line)
								&& regex.match("m/^Cc:\\s*(\\S+.*)$/m", line)) {
					if (regex.groups() > 0) {
						cc = regex.group(1);
						if (cc.length() != 0) {
							StringTokenizer st = new StringTokenizer(cc, ",");
							while (st.hasMoreTokens())
								addRecipient(st.nextToken(), Message.RecipientType.CC);
						}
					}
				} else if (regex.match("m/^Bcc:/m", line)
							&& regex.match("m/^Bcc:\\s*(\\S+.*)$/m", line)) {
					if (regex.groups() > 0) {
						bcc = regex.group(1);
						if (bcc.length() != 0) {
							StringTokenizer st = new StringTokenizer(bcc, ",");
							while (st.hasMoreTokens())
								addRecipient(st.nextToken(), Message.RecipientType.BCC);
						}
					}
				} else {
					// Lines are rejoined with CRLF, whatever line ending the input used.
					body.write(line + "\r\n");
				}
			}
		} catch (IOException ioe) {
			String error = "Error parsing mail message";
			log.error (error, ioe);
			throw ioe;
		}
    }

	
}
