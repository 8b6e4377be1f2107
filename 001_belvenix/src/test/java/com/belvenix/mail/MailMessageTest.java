/*
 * Sends messages through MailMessage and TemplatedMailMessage to an in-process GreenMail SMTP
 * server, then reads them back to check headers, recipients and MIME parts. A fresh server is
 * started before and stopped after every test, so each test's received count starts at zero. The
 * cases are a plain multipart message reused for a second send, templates merging addresses,
 * subject and body from a context map, refusal to send without a sender, recipients that merge to
 * one address, and the static send that loads a named template through config.
 */
package com.belvenix.mail;

import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Messages sent to an SMTP server on localhost:3025 (the port in server.properties), read back. */
public class MailMessageTest {

    /**
     * Created and started in start and stopped in stop, so messages from one test never show up in
     * another.
     */
    private GreenMail smtp;

    @Before
    public void start() {
        smtp = new GreenMail(new ServerSetup(3025, "localhost", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
    }

    @After
    public void stop() {
        smtp.stop();
    }

    private MimeMessage[] received(int count) {
        // Waits up to 5000 ms until count messages have arrived in total; the count is cumulative
        // over the test, which is why the second send waits for 4.
        assertTrue(smtp.waitForIncomingEmail(5000, count));
        return smtp.getReceivedMessages();
    }

    @Test
    public void plainMessageWithAttachmentsArrivesWithItsParts() throws Exception {
        MailMessage msg = new MailMessage();
        msg.setFrom("app@val.test");
        msg.setReplyTo("desk@val.test");
        // The comma-separated list adds two TO recipients; with the CC below that makes three, and
        // GreenMail keeps one received copy per recipient, hence three messages.
        msg.addRecipients("ann@val.test, bob@val.test");
        msg.addRecipient("cy@val.test", Message.RecipientType.CC);
        msg.setSubject("Report");
        msg.setPriority("1");
        msg.getBodyWriter().write("See attached.");
        msg.addAttachment(new ByteArrayMailDataSource(new byte[] {1, 2, 3}, "application/octet-stream", "data.bin"));
        msg.addAttachment(new InputStreamMailDataSource(new ByteArrayInputStream("a,b".getBytes()), "text/csv", "rows.csv"));
        msg.send();

        MimeMessage[] in = received(3);
        assertEquals(3, in.length);
        MimeMessage m = in[0];
        assertEquals("Report", m.getSubject());
        assertEquals("app@val.test", m.getFrom()[0].toString());
        assertEquals("desk@val.test", m.getReplyTo()[0].toString());
        assertEquals(2, m.getRecipients(Message.RecipientType.TO).length);
        assertEquals("cy@val.test", m.getRecipients(Message.RecipientType.CC)[0].toString());
        // The priority string is sent unchanged as the X-Priority header.
        assertEquals("1", m.getHeader("X-Priority")[0]);
        Multipart mp = (Multipart) m.getContent();
        // One text part followed by the two attachments, in the order they were added.
        assertEquals(3, mp.getCount());
        assertEquals("See attached.", mp.getBodyPart(0).getContent());
        assertEquals("data.bin", mp.getBodyPart(1).getFileName());
        assertArrayEquals(new byte[] {1, 2, 3}, mp.getBodyPart(1).getInputStream().readAllBytes());
        assertEquals("rows.csv", mp.getBodyPart(2).getFileName());
        assertEquals("a,b", GreenMailUtil.getBody(mp.getBodyPart(2)));

        // reset after the send: the next message goes to its own recipient only
        msg.setFrom("app@val.test");
        msg.addRecipient("dan@val.test");
        msg.setSubject("Again");
        msg.setBody("second");
        msg.send();
        in = received(4);
        assertEquals(4, in.length);
        // One more delivery with a single recipient shows the earlier recipients were not carried
        // over into the second send.
        assertEquals("dan@val.test", in[3].getAllRecipients()[0].toString());
        assertEquals(1, in[3].getAllRecipients().length);
        assertEquals("second", GreenMailUtil.getBody(in[3]));
    }

    /** As DSRequest sends a mail: setters, a context map, a message template, then send. */
    @Test
    public void templatedMessageArrivesMerged() throws Exception {
        TemplatedMailMessage msg = new TemplatedMailMessage();
        // The "$" names are placeholders resolved from the context map when the message is sent.
        msg.setFrom("$shop");
        msg.addRecipients("$email", Message.RecipientType.TO);
        msg.setSubject("Order $id");
        Map ctx = new HashMap();
        ctx.put("shop", "shop@val.test");
        ctx.put("email", "eve@val.test");
        // An Integer in the context is written as 42 in both the subject and the body.
        ctx.put("id", new Integer(42));
        ctx.put("name", "Eve");
        msg.setContextMap(ctx);
        msg.setMessageTemplate("Dear $name,\norder $id ships today.");
        msg.send();

        MimeMessage m = received(1)[0];
        assertEquals("Order 42", m.getSubject());
        assertEquals("shop@val.test", m.getFrom()[0].toString());
        assertEquals("eve@val.test", m.getAllRecipients()[0].toString());
        // The template's newline arrives as CRLF in the mail body, and trim removes any trailing
        // line end.
        assertEquals("Dear Eve,\r\norder 42 ships today.", GreenMailUtil.getBody(m).trim());
    }

    @Test
    public void missingSenderIsRefused() throws Exception {
        MailMessage msg = new MailMessage();
        msg.addRecipient("ann@val.test");
        msg.setSubject("No sender");
        try {
            // Sending without setFrom must throw SenderNotSetException before anything reaches the
            // server.
            msg.send();
            fail("sent without a sender");
        } catch (SenderNotSetException expected) {
        }
        assertEquals(0, smtp.getReceivedMessages().length);
    }

    @Test
    public void recipientsTemplatedToOneAddressGetOneMessage() throws Exception {
        TemplatedMailMessage msg = new TemplatedMailMessage();
        msg.setFrom("shop@val.test");
        // Both placeholders resolve to the same address, so a single delivery with one recipient
        // is expected.
        msg.addRecipients("$owner, $buyer");
        msg.setSubject("Hi");
        Map ctx = new HashMap();
        ctx.put("owner", "fay@val.test");
        ctx.put("buyer", "fay@val.test");
        msg.setContextMap(ctx);
        msg.send();

        MimeMessage[] in = received(1);
        // The pause gives any second copy time to arrive; received(1) alone would pass even if two
        // were sent.
        Thread.sleep(300);
        assertEquals(1, smtp.getReceivedMessages().length);
        assertEquals(1, in[0].getAllRecipients().length);
    }

    /** The static send with a config root: template file and values from mail.templateRoot and config. */
    @Test
    public void configRootTemplateArrives() throws Exception {
        Map values = new HashMap();
        values.put("from", "shop@val.test");
        values.put("to", "gus@val.test");
        values.put("name", "Gus");
        // The cast picks the overload taking a String config root; with null, the template and
        // values come from mail.templateRoot and config, as the comment above says.
        TemplatedMailMessage.send("welcomeMail", values, (String) null);

        MimeMessage m = received(1)[0];
        assertEquals("Welcome Gus", m.getSubject());
        assertEquals("gus@val.test", m.getAllRecipients()[0].toString());
        assertEquals("Good morning, Gus.", GreenMailUtil.getBody(m).trim());
    }
}
