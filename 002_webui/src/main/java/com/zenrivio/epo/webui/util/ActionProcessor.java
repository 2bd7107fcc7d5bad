package com.zenrivio.epo.webui.util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

import org.apache.commons.digester.Digester;
import org.xml.sax.SAXException;

public final class ActionProcessor {

    // Members

    /**
     * The singleton action processor for this application.
     */
    private static ActionProcessor actionProcessor = null;

    // Constructors

    /**
     * Construct a new action processor.
     */
    private ActionProcessor() {
        super();
    }

    // Accessors

    /**
     * Accessor for the singleton action processor.
     *
     * @return the action processor
     */
    public static synchronized ActionProcessor singleton() {
        // The synchronized method ensures only one instance is ever created.
        if (ActionProcessor.actionProcessor == null) {
            ActionProcessor.actionProcessor = new ActionProcessor();
        }
        return ActionProcessor.actionProcessor;
    }

    // Operations

    /**
     * Load an <code>ActionMap</code> from an XML file.
     *
     * @param configPath The path to the XML file.
     * @return ActionMap The Action map loaded from the xml file.
     * @exception IOException
     * @exception SAXException
     */
    public ActionMap loadActionMap(final String configPath) throws IOException, SAXException {
        // Resolved through this class's class loader, so the path is relative to the classpath
        // root. A missing resource gives null instead of an exception.
        URL configUrl = getClass().getClassLoader().getResource(configPath);
        if (configUrl != null) {
            return this.loadActionMap(configUrl);
        }
        return null;
    }

    /**
     * Load an <code>ActionMap</code> from an XML file.
     *
     * @param configUrl URL for the XML file.
     * @return ActionMap The Action map loaded from the xml file.
     * @exception IOException
     * @exception SAXException
     */
    public ActionMap loadActionMap(final URL configUrl) throws IOException, SAXException {
        // The reader uses the platform default charset, not any encoding declared in the XML.
        InputStreamReader streamReader = new InputStreamReader(configUrl.openStream());
        return this.loadActionMap(streamReader);
    }

    /**
     * Load an <code>ActionMap</code> from a Reader.  The xml inside the Reader will
     * be parsed for action map content.
     *
     * @param reader reader to open the URL to parse
     * @return ActionMap The Action map loaded from the Reader.
     * @exception IOException
     * @exception SAXException
     */
    public ActionMap loadActionMap(final Reader reader) throws IOException, SAXException {
        Digester digester = new Digester();
        String mapPath = "action-map";

        // The map created for the root element is the object digester.parse returns.
        digester.addObjectCreate(mapPath, com.zenrivio.epo.webui.util.ActionMap.class);
        digester.addCallMethod(mapPath, "setVersion", 1,
                               new Class[] {java.lang.Double.class});
        // The version attribute is converted to Double before setVersion is called.
        digester.addCallParam(mapPath, 0, "version");

        String actionPath   = mapPath + "/action";
        String namePath     = actionPath + "/name";
        String classPath    = actionPath + "/class";

        digester.addObjectCreate(actionPath, com.zenrivio.epo.webui.util.Action.class);
        // This fires when the action element ends, after the name and class rules have set their
        // values. addAction copies those values at that moment, so this ordering matters.
        digester.addSetNext(actionPath, "addAction");

        digester.addCallMethod(namePath, "setActionName", 1);
        digester.addCallMethod(namePath, "setActionName", 1);
        // The body text of the name element becomes the argument.
        digester.addCallParam(namePath, 0);

        digester.addCallMethod(classPath, "setActionClass", 1);
        digester.addCallParam(classPath, 0);

        return (ActionMap) digester.parse(reader);
    }
}
