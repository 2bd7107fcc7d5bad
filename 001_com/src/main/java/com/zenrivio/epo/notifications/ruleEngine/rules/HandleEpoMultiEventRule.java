package com.zenrivio.epo.notifications.ruleEngine.rules;

import com.zenrivio.epo.notifications.ruleEngine.MessageAdaptorInterface;
import com.zenrivio.epo.notifications.ruleEngine.messages.GenericMessageAdaptor;
import com.zenrivio.epo.notifications.ruleEngine.messages.JDomFixture;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Handle xml data from ePO carrying multiple events.
 * 
 * The XML structure is expected to look like this:
 * 
 * <root> <MachineInfo> Agent specific fields</MachineInfo>
 * <Product ProductName="..."> product specific fields <EventList>
 * <event format="..."> ... </event> </EventList> </Product> </root>
 * 
 * For each event of each product this rule sets a JDomMultiEventFixture into
 * mai, so the subsequent rules see the message as a single event.
 */
public class HandleEpoMultiEventRule extends IsXmlRule {

    private static final Logger m_log = Logger.getLogger( HandleEpoMultiEventRule.class );
    
    final static String EPO_MULTI_EVENT_SIGNATURE = "epoMultipleEventContainer";

    final static String MACHINE_INFO = "MachineInfo";

    final static String PRODUCTS = "Product";

    final static String EVENT_LIST = "EventList";

    final static String EVENT_TAG = "event";

    /**
     * These fields hold the current product and event of the loop, and the inner fixture reads
     * them at call time. Overlapping evaluate calls on one instance would share them.
     */
    private Element productNode = null;

    private Element eventNode = null;

    public boolean evaluate(MessageAdaptorInterface mai, Hashtable closeables) {
	// The message must already be a parsed Document.
	Element rootElement = ((Document) mai.getMessage()).getRootElement();
	String rootElementName = rootElement.getName();
	
	m_log.debug("Check for EPO_MULTI_EVENT_SIGNATURE in " + rootElementName);

	if (rootElementName != null) {
	    try {
		m_log.debug("*****************\n" + mai.getFixture().toString(mai.getMessage()) + "\n*****************");
		// get product node
		List productChildren = rootElement.getChildren(PRODUCTS);
		// A root without Product children is not treated as a multi-event container, so the false
		// rules run.
		if (productChildren.size() == 0)
		    throw new NotMultiEventException();

		m_log.debug("I found these products: " + productChildren);
		// process each product
		Iterator i = productChildren.iterator();
		// A product without an EventList, or without events, aborts the loop. Events of earlier
		// products have then already gone through the true rules before the false rules run.
		while (i.hasNext()) {
		    productNode = (Element) i.next();
		    m_log.debug("Product: " + productNode.getAttributeValue("ProductName"));
		    if (productNode == null)
			throw new NotMultiEventException();
		    // get event node
		    Element eventListElement = productNode.getChild(EVENT_LIST);
		    m_log.debug("I found an eventList: " + eventListElement);
		    if (eventListElement == null)
			throw new NotMultiEventException();

		    List eventChildren = eventListElement.getChildren(EVENT_TAG);
		    m_log.debug("I found events: " + eventChildren);
		    if (eventChildren.size() == 0)
			throw new NotMultiEventException();

		    // process each event
		    Iterator j = eventChildren.iterator();
		    while (j.hasNext()) {
			eventNode = (Element) j.next();
			m_log.debug("Processing event: " + eventNode.getAttribute("format"));
			// A fresh fixture is set for each event. It leaves the document untouched and only
			// redirects reads to the current product and event nodes. Each event goes on in an
			// adaptor of its own, so that the values the rules set on one event (its remapped
			// EventID, category, product family) do not shadow the next event's.
			MessageAdaptorInterface eventMai = new GenericMessageAdaptor();
			eventMai.setMessage(mai.getMessage(), mai.getTimeStamp());
			eventMai.setFixture(new JDomMultiEventFixture());
			if ( m_log.isDebugEnabled() )
			    m_log.debug("..............\n" + eventMai.getFixture().toString(eventMai.getMessage()) + "\n..............");
			doTrueRules(eventMai, closeables);
		    }
		}
		m_log.debug("================= Processing of this message is done =================");
		// Only the individual events go through the true rules; the container message as a whole
		// does not.
		return true;
	    } catch (NotMultiEventException e) {
	    }
	}
	doFalseRules(mai, closeables);
	return false;
    }

    // -----------------------------------------------------------------------
    class NotMultiEventException extends Exception {
    }

    // -----------------------------------------------------------------------
    class JDomMultiEventFixture extends JDomFixture {

	/**
	 * EVENT_SECTION also starts with PRODUCT_SECTION, so it must be tested first. The trailing
	 * dots keep a bare "*.Product" key out of both.
	 */
	final static String PRODUCT_SECTION = "*.Product.";

	final static String EVENT_SECTION = "*.Product.EventList.event.";

	final static String EVENT_TYPE = "*.Product.EventList.event.format";

	/**
	 * Only reads are redirected. put is inherited and writes into the message document from its
	 * root.
	 */
	public Object get(Object msg, Object key) {

	    Object o = null;
	    String strKey = key.toString();

	    m_log.debug("GET: " + strKey);

	    /*	if it is event section, get the content from the event node */
	    if (strKey.startsWith(EVENT_SECTION)) {
		m_log.debug("Process event section: " + strKey.substring(EVENT_SECTION.length()));
		// The key is rebased onto the event node. For example, "*.Product.EventList.event.format"
		// becomes "*.format", where "*" matches the event node and "format" is read as its
		// attribute.
		o = getValueFromElement(eventNode, "*." + strKey.substring(EVENT_SECTION.length()));
	    }
	    /*	if it is product section, get the content from product node */
	    else if (strKey.startsWith(PRODUCT_SECTION)) {
		m_log.debug("Process product section: " + strKey.substring(PRODUCT_SECTION.length()));
		// For example, "*.Product.ProductName" becomes "*.ProductName", which reads the
		// ProductName attribute of the current product.
		o = getValueFromElement(productNode, "*." + strKey.substring(PRODUCT_SECTION.length()));
	    }
	    else
	    {
		/*else perform the super method*/
		o = super.get(msg, key);
	    }
	    return o;
	}

	/**
	 * For XML the second event matcher in the field "*.Product.EventList.event.format".
	 * 
	 * @param mai The message that define this object.
	 * @return String The second marker - the format.
	 */
	public String getSecondMarker(MessageAdaptorInterface mai) {

	    // This resolves to the format attribute of the current event node.
	    String marker = (String) get( mai, EVENT_TYPE );

	    if (marker == null)
		marker = "";

	    return marker;
	}

	// -------------------------------------------------------------------
	/*	Return a document that looks like the original document but with the product and event info */
	private Document createFromVirtualDocument(Document doc) {
	    // The root is cloned so the message document is not altered. The result keeps the root's
	    // non-Product children plus one Product holding an EventList with only the current event.
	    Element docElement = (Element) doc.getRootElement().clone();
	    Document trueDoc = new Document(docElement);

	    /* remove all products and event from the original */
	    docElement.removeChildren(PRODUCTS);

	    /* Add the product from event*/
	    Element productElement = (Element) productNode.clone();
	    productElement.removeChildren(EVENT_LIST);
	    docElement.addContent(productElement);

	    /* Add the event meta data into the new document. */
	    Element eventElement = new Element(EVENT_LIST);
	    eventElement.addContent((Element) eventNode.clone());
	    productElement.addContent(eventElement);

	    return trueDoc;
	}
	
	public String toString( Object msg ) {
		    final ByteArrayOutputStream os = new ByteArrayOutputStream();
		    final XMLOutputter xout = new XMLOutputter();
		    xout.setTextTrim( true );
		    xout.setIndent(" ");
		    xout.setNewlines(true);
		    try {
		       xout.output( createFromVirtualDocument((Document) msg), os);
		    }
		    catch (IOException e) {
			m_log.debug( "this errror should never be displayed...", e );
		    }
		    return os.toString();
		}
    }

}
