package com.belvenix.mail;

import com.belvenix.log.Logger;
import com.belvenix.util.DataTools;
import com.belvenix.velocity.Velocity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.mail.Message;

/**
 * Mail message allowing use of templates
 *
*/
public class TemplatedMailMessage extends MailMessage {

	private static Logger log = new Logger(TemplatedMailMessage.class.getName());

	/**
	 * Config key prefix. When set, its subtree is merged into the template maps, and configRoot +
	 * ".template" names a fallback template file.
	 */
	String configRoot;

	/** Data that will be merged with the template **/
	private java.util.Map contextMap;	
	
	/** Text of the message body of the mail **/
	private String messageTemplate;
	
	/** Filename of the template to use **/
	private String templateFile;
	
	/** Parse the message? (currently not used) **/
	private boolean parseMessage;
	
	/** Merge the message? (currently not used) **/
	private boolean mergeVariables;
	
	public void setContextMap(java.util.Map value) {
		contextMap = value;
	}
	
	public java.util.Map getContextMap() {
		return contextMap;
	}
	
	public void setMessageTemplate(String value) {
		messageTemplate = value;
	}
	
	public String getMessageTemplate() {
		return messageTemplate;
	}
	
	public void setTemplateFile(String value) {
		templateFile = value;
	}
	
	public String getTemplateFile() {
		return templateFile;
	}
	
	public void setParseMessage(boolean value) {
		parseMessage = value;
	}
	
	public boolean getParseMessage() {
		return parseMessage;
	}
	
	public void setMergeVariables(boolean value) {
		mergeVariables = value;
	}
	
	public boolean getMergeVariables() {
		return mergeVariables;
	}
	
	/**
	 * Add one recipient of the mail
	 * @param recipient
	 */
	public void addRecipient(String recipient) {
		addRecipient(recipient, Message.RecipientType.TO);
	}

	/**
	 * Add single recipient
	 * @param recipient
	 */
	public void setRecipient(String recipient) {
		addRecipient(recipient);
	}
	
	
	/**
	 * @param recipients
	 */
	public void addRecipients(java.util.List recipients) {
		addRecipients(recipients, Message.RecipientType.TO);
	}
	
	
	/**
	 * Builds the message from what the setters gave, unless a buildMessage variant that takes
	 * templates has built it already, so send() does not build it a second time.
	 * @throws Exception
	 */
	public void buildMessage() throws Exception {
		if (message == null) super.buildMessage();
	}

	
	/**
	 * Does nothing.
	 * @throws Exception
	 */
	public void buildMessage(Map userTemplateMap) throws Exception {}

	/**
	 * Parse the preset template file and set the subject and body of the message
	 * @param templateMap
	 * @param template
	 * @throws Exception
	 */
	public void buildMessage(Map templateMap, String template)
		throws Exception 
	{
		// get the configuration prefix if any
		if (configRoot != null) {
			log.debug(new StringBuffer().append("Using prefix: ").append(configRoot).toString());		
			Map configTemplateMap = config.getSubtree(configRoot);
			// Config values under configRoot become available to the template alongside the
			// caller's values.
			templateMap = com.belvenix.util.DataTools.orderedMapUnion(templateMap, configTemplateMap);
		}

		if (log == null) {
			System.out.println("log is null");
		} else {
			log.debug("Template map", templateMap);
		}

		// get template filedir
		String templateRoot = config.getPath("mail.templateRoot");
		// Without mail.templateRoot nothing is merged or parsed. The message then holds only what
		// was already set.
		if (templateRoot != null) {
		
			// now get the filename of the template by starting with the default
			String templateFile = new StringBuffer().append(templateRoot).append('/').toString();
		
			// if a specific template is passed
			if (template != null) {
				// A template passed in takes priority over configRoot.template. For example, root
				// "/mail" and "alert.vm" give "/mail/alert.vm".
				templateFile = new StringBuffer().append(templateFile).append(template).toString();
			} else if (configRoot != null) {		
				// use the configured template if it exists
				templateFile = new StringBuffer().append(templateFile).append(config.getPath(new StringBuffer().append(configRoot).append(".template").toString())).toString();
			}
		
			log.info("Template filename", templateFile);
		
			// now process the template
			String mess = mergeTemplate(templateFile, templateMap);
		
			// now parse it with the mail parser to set headers and such
			super.parse(mess);
		} else {
			// Either way, the base build below calls this class's processMessageText. That
			// evaluates sender, subject and recipients against contextMap, not templateMap.
			log.warn("Template filename not found - mail.templateRoot not set");
		}
		// let the super do the rest (recipient)
		super.buildMessage();
	}
	
	/**
	 * Build a message using several templates concatenating them together
	 * @param templateMap Values merged into every template
	 * @param templates A list of Strings containing filenames.
	 * @throws Exception
	 */
	public void buildMessage(Map templateMap, java.util.List templates)
		throws Exception 
	{
		// get the configuration prefix if any
		if (configRoot != null) {
			log.debug(new StringBuffer().append("Using prefix: ").append(configRoot).toString());
			Map configTemplateMap = config.getSubtree(configRoot);
			templateMap = com.belvenix.util.DataTools.orderedMapUnion(templateMap, configTemplateMap);
		}

		log.debug("Template map", templateMap);

		// get template filedir
		String templateDir = new StringBuffer().append(config.getPath("mail.templateRoot")).append('/').toString();
		StringBuffer contents = new StringBuffer();
		
		Iterator e = templates.iterator();

		for (; e.hasNext(); ) {

			String templateFile = new StringBuffer().append(templateDir).append((String)e.next()).toString();
		
			log.debug("Template filename", templateFile);
		
			// now process the template
			String mess = mergeTemplate(templateFile, templateMap);
			// Merged templates are joined with no separator. A template that does not end in a
			// newline has its last line fused with the first line of the next one. Only the joined
			// text is parsed, so a later From or Subject line replaces an earlier one, while
			// recipients accumulate.
			contents.append(mess);
		}

		log.info(new StringBuffer().append("Message assembled from templates:").append(templates).toString());

		// now parse it with the mail parser to set headers and such
		super.parse(contents.toString());
		// let the super do the rest (recipient)
		super.buildMessage();
	}	

	/**
	 * Build a message using several templates concatenating them together with
	 * a different template map applied to each template. Template maps are
	 * processed in the same order as templates.
	 * @param templateMaps One map per template
	 * @param templates A list of Strings containing filenames.
	 * @throws Exception
	 */
	public void buildMessage(java.util.List templateMaps, java.util.List templates)
		throws Exception {
			
		// if not the same size, throw an exception
		if (templateMaps.size() != templates.size()) {
			throw new IOException("Number of template maps does not match number of template files");
		}
		
		// get template filedir
		String templateDir = new StringBuffer().append(config.getPath("mail.templateRoot")).append('/').toString();
		StringBuffer contents = new StringBuffer();
		
		Map configTemplateMap = null;
		if (configRoot != null) {
			log.debug(new StringBuffer().append("Using prefix: ").append(configRoot).toString());
			configTemplateMap = config.getSubtree(configRoot);
		}
		
		Iterator mapEnum = templateMaps.iterator();
		Iterator fileEnum = templates.iterator();
		
		// Maps and files are paired by position: maps [m1, m2] with files [a, b] merge a with m1
		// and b with m2.
		for (; mapEnum.hasNext();) {
		
			Map templateMap = (Map)mapEnum.next();
			templateMap = com.belvenix.util.DataTools.orderedMapUnion(templateMap, configTemplateMap);
		
			log.debug("Template map", templateMap);

			String templateFile = new StringBuffer().append(templateDir).append((String)fileEnum.next()).toString();
		
			log.debug("Template filename", templateFile);
		
			// now process the template
			String mess = mergeTemplate(templateFile, templateMap);
			contents.append(mess);
		}
		
		log.info(new StringBuffer().append("Message assembled from templates:").append(templates).toString());
		
		// now parse it with the mail parser to set headers and such
		super.parse(contents.toString());
		// let the super do the rest (recipient)
		super.buildMessage();
	}

	/**
	 * Looks for template merge stuff in the senders and recipients and resolves them.
	 * Sets values for subject and body, doing all template merging on them.
	 */
	void processMessageText()
		throws Exception
	{
		// do any template processing here, per msg instead of per recipient
		
		// make sure we have a context map
		if (contextMap == null) {
			contextMap = new HashMap();
		}
		
		// make sure both messageTemplate and templateFile aren't set
		if ((messageTemplate != null) 
				&& (templateFile != null))
			log.warn("Both messageTemplate and templateFile are set, ignoring templateFile");
				
		// first, set the message text - must be set this way
		if (messageTemplate != null) {
			// parse it with the mail parser to set headers and such
			parse(mergeTemplateString(messageTemplate, contextMap));

		} else if (templateFile != null) {
			// messageTemplate wins when both are set. parse replaces the body but adds to the
			// recipients, and this runs again on every build.
			parse(mergeTemplate(templateFile, contextMap));

		} else if (body == null) {
			// With no template and no body, an empty body is set.
			setBody("");
		}
		
		// Sender, reply-to, subject and each recipient are themselves evaluated as templates
		// against contextMap. This comes after the parse above, so values taken from a parsed
		// template are evaluated too.
		if (contextMap == null) return;
		
		// now merge the template context for the sender
		if (sender != null)
			sender = Velocity.evaluateAsString(sender, contextMap);
		
		// merge template context for the reply-to
		if (replyTo != null)
			replyTo = Velocity.evaluateAsString(replyTo, contextMap);
			
		// merge template context for the subject	
		if (subject != null)
			subject = Velocity.evaluateAsString(subject, contextMap);
			
		// now move on to the recipients
		Map temp = new HashMap();
		// Recipients are rekeyed by their evaluated address. Two entries that evaluate to the same
		// address collapse into one, and the one visited last decides the type.
		for (Iterator i = recipients.keySet().iterator(); i.hasNext();) {
			String key = (String)i.next();
			String newKey = Velocity.evaluateAsString(key, contextMap);
			temp.put(newKey, recipients.get(key));
		}
		// A new map replaces the old one instead of editing it, because keys change while
		// iterating.
		recipients = temp;
	}


	/**
	 * Static convenience method to set the template and configuration, set the
	 * headers and templated message, the build and send the message and rest the
	 * mail object. Uses no configuration root.
	 * @param templateMap
	 * @param template
	 */
	public static void send(Map templateMap, String template) {
	
		// build message without a config root
		send(null, templateMap, template);
	
	}
	
	/**
	 * Static convenience method to set the template and configuration, set the
	 * headers and templated message, the build and send the message and rest the
	 * mail object.
	 * @param configRoot
	 * @param templateMap
	 * @param template
	 */
	public static void send(String configRoot, Map templateMap, String template) {

		// Every failure, including a missing sender or recipient, is logged and not rethrown. The
		// caller gets no result or exception.
		try {
			// create the message
			TemplatedMailMessage msg = new TemplatedMailMessage(configRoot);
			// build the message
			msg.buildMessage(templateMap, template);
			// send the message
			msg.send();
		} catch (java.io.IOException ioe) {
			log.error ("Unable to send templated mail "+template+" with templateMap"+templateMap.toString(), ioe);
		} catch (java.lang.Exception e) {
			log.error ("Unable to send templated mail "+template+" with templateMap"+templateMap.toString(), e);
		}
	}
	
	/**
	 * Set the headers and build the template using several templates concatenated together,
	 * send the message, and reset the mail object. Uses no configuration root.
	 * @param templateMap	Values merged into every template
	 * @param templates List of filenames of templates.
	 */
	public static void send(Map templateMap, java.util.List templates)
		 {
			 
		send(null, templateMap, templates);
	
	}
	
	/**
	 * Set the headers and build the template using several templates concatenated together,
	 * send the message, and reset the mail object.
	 * @param configRoot	Configuration root; must specify from, to, subject
	 * @param templateMap	Values merged into every template
	 * @param templates List of filenames of templates.
	 */
	public static void send(String configRoot, Map templateMap, java.util.List templates)
	 {
			 
		// Failures are logged, not rethrown, as in the single-template send.
		try {
			// create the message
			TemplatedMailMessage msg = new TemplatedMailMessage(configRoot);
			// build the message
			msg.buildMessage(templateMap, templates);
			// send the message
			msg.send();
		} catch (java.io.IOException ioe) {
			log.error ("Unable to send templated mail "+templates.toString()+" with templateMap"+templateMap.toString(), ioe);
		} catch (java.lang.Exception ee) {
			log.error ("Unable to send templated mail "+templates.toString()+" with templateMap"+templateMap.toString(), ee);
		}
	}
	
	/**
	 * Set the headers and build the template using several templates concatenated together,
	 * send the message, and reset the mail object. Uses no configuration root.
	 * Each template map is paired with a template; there must be one map per
	 * template and they will be processed in order.
	 * @param templateMaps	Each will be combined with the property configuration
	 * @param templates List of filenames of templates.
	 */
	public static void send(java.util.List templateMaps, java.util.List templates)
	 {
			 
		send(null, templateMaps, templates);
	
	}
	
	/**
	 * Set the headers and build the template using several templates concatenated together,
	 * send the message, and reset the mail object.
	 * Each template map is paired with a template; there must be one map per
	 * template and they will be processed in order.
	 * @param configRoot	Configuration root; must specify from, to, subject
	 * @param templateMaps	Each will be combined with the property configuration
	 * @param templates List of filenames of templates.
	 */
	public static void send(String configRoot, java.util.List templateMaps, java.util.List templates)
	 {
	
		// Failures are logged, not rethrown; a size mismatch between maps and templates ends up
		// here too.
		try {
			// create the message
			TemplatedMailMessage msg = new TemplatedMailMessage(configRoot);
			// build the message
			msg.buildMessage(templateMaps, templates);
			// send the message
			msg.send();
		} catch (java.io.IOException ioe) {
			log.error ("Unable to send templated mail "+templates.toString()+" with templateMap"+templateMaps.toString(), ioe);
		} catch (java.lang.Exception ee) {
			log.error ("Unable to send templated mail "+templates.toString()+" with templateMap"+templateMaps.toString(), ee);
		}
	}
	
	/**
	 * Static convenience method to send mail from the system (alerts from logs, etc).
	 * Uses no configuration root. Sets the system values 'from', 'helpdeskAddress',
	 * and 'URLPrefix' in the included map. Calls the 3-arg version of sendSystemMail()
	 * @param templateMap Include any properties needed for the mail here
	 * @param template	Filename of the template to use.
	 */
	public static void sendSystemMail(Map templateMap, String template) {
		sendSystemMail(null, templateMap, template);
	}
	
	/**
	 * Static convenience method to send mail from the system (alerts from logs, etc).
	 * Uses the configuration root to determine properties. Sets the system values
	 * 'from', 'helpdeskAddress', and 'URLPrefix' in the included map, and adds the
	 * configured mail.params that are not already present.
	 * @param configRoot Config root to use
	 * @param templateMap Include any properties needed for the mail here
	 * @param template	Filename of the template to use.
	 */
	public static void sendSystemMail(String configRoot, Map templateMap, String template) {
		// add system-wide defaults
		templateMap.put("from", config.getString("mail.systemFromAddress"));
		// These three keys overwrite any caller values, and the caller's map itself is changed.
		// mail.params entries only fill keys that are still missing.
		templateMap.put("helpdeskAddress", config.getString("mail.helpdeskAddress"));
		templateMap.put("URLPrefix", config.getString("mail.URLPrefix"));
		DataTools.putAllNotPresent(templateMap, config.getSubtree("mail.params"));
		send(configRoot, templateMap, template);
	}
	
	/**
	 * Static convenience method to send mail from the system (alerts from logs, etc).
	 * Uses no configuration root. Sets the system values 'from', 'helpdeskAddress',
	 * and 'URLPrefix' in the included map. Calls the 3-arg version of sendSystemMail()
	 * @param templateMap Include any properties needed for the mail here
	 * @param templates List of filenames of templates to use.
	 */
	public static void sendSystemMail(Map templateMap, java.util.List templates) {
		sendSystemMail(null, templateMap, templates);
	}
	
	
	/**
	 * Static convenience method to send mail from the system (alerts from logs, etc).
	 * Uses the configuration root to determine properties. Sets the system values
	 * 'from', 'helpdeskAddress', and 'URLPrefix' in the included map.
	 * @param configRoot Config root to use
	 * @param templateMap Include any properties needed for the mail here
	 * @param templates List of filenames of templates to use.
	 */
	public static void sendSystemMail(String configRoot, Map templateMap, java.util.List templates) {	
		// add system-wide defaults
		templateMap.put("from", config.getString("mail.systemFromAddress"));
		// Unlike the single-template variant, mail.params is not added here.
		templateMap.put("helpdeskAddress", config.getString("mail.helpdeskAddress"));
		templateMap.put("URLPrefix", config.getString("mail.URLPrefix"));
		send(configRoot, templateMap, templates);
	}
	
	
	/**
	 * Static convenience method to send mail from the system (alerts from logs, etc).
	 * Uses no configuration root. Sets the system values 'from', 'helpdeskAddress',
	 * and 'URLPrefix' in each of the templateMaps. Calls the 3-arg version of sendSystemMail().
	 * @param templateMaps Include any properties needed for the mail here
	 * @param templates List of filenames of templates to use.
	 */
	public static void sendSystemMail(java.util.List templateMaps, java.util.List templates) {	
		sendSystemMail(null, templateMaps, templates);
	}
	
	/**
	 * Static convenience method to send mail from the system (alerts from logs, etc).
	 * Uses the configuration root to determine properties. Sets the system values
	 * 'from', 'helpdeskAddress', and 'URLPrefix' in each of the templateMaps.
	 * @param configRoot Config root to use
	 * @param templateMaps Include any properties needed for the mail here
	 * @param templates List of filenames of templates to use.
	 */
	public static void sendSystemMail(String configRoot, java.util.List templateMaps, java.util.List templates) {	
		// add system-wide defaults
		for (Iterator e = templateMaps.iterator(); e.hasNext();) {
			Map map = (Map)e.next();
			// Every map gets the same three values, overwriting what the caller set.
			map.put("from", config.getString("mail.systemFromAddress"));
			map.put("helpdeskAddress", config.getString("mail.helpdeskAddress"));
			map.put("URLPrefix", config.getString("mail.URLPrefix"));
		}
		send(configRoot, templateMaps, templates);
	}
	
	
	
    /**
     * Takes a template file path; mergeTemplateString takes the template text itself.
     */
    public static String mergeTemplate(String templateFile, Map contextMap) throws Exception {
    	return Velocity.evaluateTemplateFileAsString(templateFile, contextMap);
    }
	
    public static String mergeTemplateString(String template, Map contextMap) throws Exception {
    	return Velocity.evaluateAsString(template, contextMap);
    }

    private final void initFields() {
            
        parseMessage = true;
        mergeVariables = true;
        
    }
	
    public TemplatedMailMessage() {
        this(null);
    }
    
    /**
     * The parameter is the config root.
     */
    public TemplatedMailMessage(String configRoot) {
        initFields();
        this.configRoot = configRoot;    
    }
    
	
}
