/*
 * Imports or exports database content as a file. The request names a data type, where only
 * "exceptions" is accepted and handled by ExceptionsShip, and a format, where only "xml" is
 * accepted and handled by XMLDock. validate gathers every request parameter into m_paramMap as
 * String[] values: it hand-parses the body when it is multipart/form-data and otherwise copies the
 * servlet parameter map, then picks the Shipping and Docks objects. execute must run after
 * validate on the same instance. It reads the action parameter and either feeds the uploaded
 * importFile text to Shipping.Import or streams Shipping.Export output back as an attachment.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.db.SchemaVersionException;
import com.zenrivio.epo.compliance.db.io.Docks;
import com.zenrivio.epo.compliance.db.io.ExceptionsShip;
import com.zenrivio.epo.compliance.db.io.Shipping;
import com.zenrivio.epo.compliance.db.io.XMLDock;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

public class DBIOActionBean extends ActionBeanBase {
    private static final Logger m_log = Logger.getLogger(DBIOActionBean.class.getName());
    /**
     * Set by validate from the "type" parameter and used by execute; null until validate has run
     * on this instance.
     */
    private Shipping m_ship;
    private Docks m_dock;
    /**
     * Page that the action-taken screen links back to after an import or a failure.
     */
    private String m_nextPage = "displayuiconfig.do";
    private final String m_typeParam = "type";
    private final String m_formatParam = "format";
    private final String m_importFileParam = "importFile";
    private final String m_actionParam = "action";
    /**
     * Maps a parameter name to a String[] whose element 0 is the only one ever read. Both the
     * multipart parser and the servlet parameter map fill it in this shape. It is package visible
     * so main can print it.
     */
    HashMap m_paramMap = new HashMap();

    /**
     * Only "xml", with case ignored, maps to a dock; any other value throws ClassNotFoundException
     * carrying a localized message naming the format.
     */
    private Docks getDockFromRequest(String language) throws ClassNotFoundException {
        String format = ((String[]) m_paramMap.get(m_formatParam))[0];
        if (format == null)
            throw new NullPointerException(Resource.getString("dbioactionbean_format_error",
                    language));
        if (format.equalsIgnoreCase("xml")) {
            m_log.debug("XML format known, creating an XMLDock");
            return new XMLDock();
        } else {
            throw new ClassNotFoundException(Resource.formatString(
                    "dbioactionbean_template_unknown_format", format, language));
        }
    }

    /**
     * Same rule for the "type" parameter: only "exceptions", case ignored, yields a Shipping, and
     * anything else is rejected with a localized message.
     */
    Shipping getShipFromRequest(String language) throws ParseException, ClassNotFoundException {
        String type = ((String[]) m_paramMap.get(m_typeParam))[0];
        if (type == null)
            throw new NullPointerException(Resource.getString("dbioactionbean_no_param_type",
                    language));
        if (type.equalsIgnoreCase("exceptions")) {
            m_log.debug("Exception type known, creating and ExceptionsShip");
            return new ExceptionsShip();
        } else {
            throw new ClassNotFoundException(Resource.formatString(
                    "dbioactionbean_template_unsupported_type", type, language));
        }
    }

    /**
     * Parses one multipart section into m_paramMap. Trace it with the section text ` form-data;
     * name="format"`, a blank line, then `xml`. The text after "form-data;" is `name="format"`.
     * The quoted value, with its first and last character removed, becomes paramName "format". The
     * lines after the first empty line become the value, so the map gets "format" → {"xml"}.
     */
    private void parseParameters(String line, String language) throws ParseException, IOException {
        String firstLine, paramName = null, tmpVal;
        final String formDataLine = "form-data;";
        String name, val, sections[], params[];
        int i, x;

		/*
         * DATA EXAMPLE: Content-Disposition: form-data; name="format"
         *
         * xml -------------------
         *
         * Content-Disposition: form-data; name="type"
         *
         * exceptions -------------------
         *
         * Content-Disposition: form-data; name="importFile";
         * filename="C:\Inetpub\wwwroot\webepo\dummy_exp.xml" Content-Type:
         * text/xml
         *
         * (this is where the 4 newlines come from) <dummy-xml>
         * <doesntwork>true</doesntwork> </dummy-xml> -------------------
         */

        // get rid of trailing form headers
        firstLine = "-------------";
        // Everything from the first run of dashes on, which is the next boundary, is cut off, so
        // only this section's own text is parsed.
        x = line.indexOf(firstLine);
        if (x != -1)
            line = line.substring(0, x);

        // locate the form-data header
        x = line.indexOf(formDataLine);
        if (x == -1)
            throw new ParseException(
                    Resource.getString("dbioactionbean_parse_post_error", language), 0);
        // The +1 skips the single space that follows "form-data;" in the header.
        line = line.substring((x + formDataLine.length() + 1)).trim();

        // split the header line from the rest of the section
        sections = line.split("\n", 2);

        // get the parameters here
        line = sections[0];
        // Attributes on the header line are split on ";". The "name" attribute names the section;
        // any other, such as filename, is stored under the text before its "=".
        params = line.split(";");
        for (i = 0; i < params.length; i++) {
            x = params[i].indexOf("=");
            name = params[i].substring(0, x);
            tmpVal = ((new BufferedReader(new StringReader(params[i].substring(x + 1)))))
                    .readLine();
            // Drops one character from each end of the value's first line, which removes the
            // surrounding quotes.
            val = tmpVal.substring(1, (tmpVal.length() - 1));
            if (name.equals("name")) {
                paramName = val;
            } else {
                m_log.debug("Found param: " + name + ", and val: " + val);
                String vals[] = new String[1];
                vals[0] = val;
                m_paramMap.put(name, vals);
            }
        }

        // store the value of the section under its name
        BufferedReader reader = new BufferedReader(new StringReader(sections[1]));
        // Header lines such as Content-Type that follow the first line are skipped by reading up
        // to the first empty line. Everything after it is the value, rejoined with "\n", so
        // uploaded file content keeps its inner line breaks.
        StringBuffer buf = new StringBuffer();
        // skip to the content
        while (((line = reader.readLine()) != null) && line.length() != 0) {
        }

        // retrieve the content
        while ((line = reader.readLine()) != null) {
            line += "\n";
            buf.append(line);
        }
        // trim removes the blank lines and separators left around the value, such as those before
        // and after the uploaded file text.
        line = buf.toString().trim();
        String vals[] = new String[1];
        vals[0] = line;
        m_paramMap.put(paramName, vals);
    }

    public String validate(HttpServletRequest request) throws Exception {
        String language = UserUtil.getLanguageForUser(request);
        String line;
        m_log.debug("Validating request.");
        String contentType = request.getContentType();
        m_log.debug("Content-type is: " + contentType);

        // Any content type containing multipart/form-data takes the hand-parsing path; other
        // requests rely on the container's own parameter parsing.
        if (contentType.indexOf("multipart/form-data") != -1) {
            m_log.debug("Request is encoded as multiplart/form-data");
            StringBuffer dataBuf = new StringBuffer();
            BufferedReader reader = new BufferedReader(request.getReader());
            // The body is read line by line and rejoined with the platform separator held in CRLF,
            // so later parsing sees one kind of line end.
            while ((line = reader.readLine()) != null) {
                dataBuf.append(line);
                dataBuf.append(CRLF);
            }
            m_log.debug("Received data:" + dataBuf);

            // get the top of this data
            line = dataBuf.toString();
            line = scrollToNextSection(line);

            // go through sections
            String tmp;
            // At each pass, line starts just after a Content-Disposition header. If another header
            // follows, the current section ends at the first run of eight dashes; otherwise the
            // rest of the body is the last section. line then moves past the next header, and the
            // loop ends when none is left.
            while (line != null) {
                tmp = scrollToNextSection(line);
                // get sub section
                if (tmp != null) {
                    tmp = line.substring(0, line.indexOf("--------"));
                } else
                    tmp = line;

                parseParameters(tmp, language);
                line = scrollToNextSection(line);
            }

        } else {
            m_log.debug("Request is not encoded... gathering all parameters directly.");
            m_paramMap.putAll(request.getParameterMap());
        }

        if (m_log.isDebugEnabled()) {
            m_log.debug("Received data:");
            Map.Entry e;
            for (Iterator i = m_paramMap.entrySet().iterator(); i.hasNext();) {
                e = (Map.Entry) i.next();
                m_log.debug("KEY: " + e.getKey());
                m_log.debug("VALUE: " + ((String[]) e.getValue())[0]);
            }
        }

        // setup ship/dock information
        m_ship = getShipFromRequest(UserUtil.getLanguageForUser(request));
        m_dock = getDockFromRequest(language);

        return null;
    }

    /**
     * Returns the text starting one character past the next "Content-Disposition:", which skips
     * the space after the colon, or null when no such header remains. For example, "--x
     * Content-Disposition: form-data; ..." gives "form-data; ...".
     */
    public String scrollToNextSection(String line) throws IOException {
        // find the Content-Disposition line
        String disLine = "Content-Disposition:", tmp;
        int x = line.indexOf(disLine);
        if (x != -1)
            tmp = line.substring(x + disLine.length() + 1, line.length());
        else
            tmp = null;

        return tmp;
    }

    private void doImport(String language) throws IOException, SQLException, ParseException,
            SchemaVersionException {
        // A null and an empty importFile value both raise the same localized IOException, which
        // execute turns into the I/O failure page.
        String data;
        // get data to import
        data = ((String[]) m_paramMap.get(m_importFileParam))[0];

        if (data == null)
            throw new IOException(Resource.getString("dbioactionbean_empty_import_data", language));
        if (data.length() == 0) // verify that there is something in the file
            throw new IOException(Resource.getString("dbioactionbean_empty_import_data", language));

        m_log.debug("Received the following document for import: " + CRLF + data);
        m_log.debug("Importing data.");

        // getBytes uses the platform default charset to turn the uploaded text back into bytes for
        // Import.
        m_ship.Import(new ByteArrayInputStream(data.getBytes()), m_dock);

    }

    private String doExport(HttpServletResponse response) throws IOException, SQLException {
        m_log.info("Responding to an export request.");
        m_log.debug("Exporting data.");
        // clean the container and set content attributes
        response.reset();

        // The export is built in memory first, so if Export throws, nothing has been written to
        // the response yet and execute can still report the error.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream(4090);

        m_ship.Export(outStream, m_dock);

        m_log.debug("Exporting the following data: " + CRLF + outStream.toString());

        // set the mime type
        response.setContentType("text/xml");

        // filename is built from the type and format parameters
        String filename = "attachment;filename=" + ((String[]) m_paramMap.get(m_typeParam))[0]
                + "." + ((String[]) m_paramMap.get(m_formatParam))[0];

        m_log.debug("Content-disposition: " + filename);

        response.setHeader("Content-disposition", filename);

        // write out the data and clean the stream
        response.getOutputStream().write(outStream.toByteArray());
        response.flushBuffer();

        return null;
    }

    public String execute(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // Relies on validate having set m_ship and m_dock on this instance. Any action value other
        // than "import" is treated as export. Only parse, I/O and SQL failures become the failure
        // page; other exceptions, such as SchemaVersionException from an import, go to the caller.
        String language = UserUtil.getLanguageForUser(request);
        String nextPage = "actiontaken.jsp";
        String msg = "", title = "";

        // The dock is given the ship's export type before either branch runs, so import and export
        // both see it.
        m_dock.SetExportType(m_ship.getExportType());

        // retrieve action
        String action = ((String[]) m_paramMap.get(m_actionParam))[0];
        try {
            if (action.equals("import")) {
                doImport(language);
                msg = Resource.getString("dbioactionbean_successful_import", language);
                title = Resource.getString("jsputil_action_taken_confirmation", language);
            } else {
                doExport(response);
                // By this point the export branch has already written and flushed the file as the
                // response body.
                nextPage = "ui_config.jsp";
            }
        } catch (ParseException e) {
            title = Resource.getString("jsputil_action_failed", language);
            msg = Resource.getString("dbioactionbean_parse_failed", language);
            m_log.log(Priority.ERROR, e, e);
        } catch (IOException e) {
            title = Resource.getString("jsputil_action_failed", language);
            msg = Resource.formatString("dbioactionbean_io_failed", e.getMessage(), language);
            m_log.log(Priority.ERROR, e, e);
        } catch (SQLException e) {
            title = Resource.getString("jsputil_action_failed", language);
            msg = Resource.formatString("dbioactionbean_sql_failed", e.getMessage(), language);
            m_log.log(Priority.ERROR, e, e);
        }

        // Runs for every outcome, so after an export the page attributes are still set, with an
        // empty title and message.
        SessionUtil.setActionTakenPageAttr(request, title, msg, m_nextPage);
        return nextPage;
    }

    /**
     * <p>
     * Test Application
     */
    public static void main(String[] argv) {
        // Runs the same section walk as validate over the file test.out in the working directory
        // and prints each collected parameter. A null language is passed because no request
        // exists.
        try {
            String line;
            StringBuffer dataBuf = new StringBuffer();
            FileReader fileReader = new FileReader("test.out");
            BufferedReader reader = new BufferedReader(fileReader);
            while ((line = reader.readLine()) != null) {
                dataBuf.append(line);
                dataBuf.append(CRLF);
            }

            DBIOActionBean bean = new DBIOActionBean();
            // get the top of this data
            line = dataBuf.toString();
            line = bean.scrollToNextSection(line);

            // go through sections
            String tmp;
            while (line != null) {
                tmp = bean.scrollToNextSection(line);
                // get sub section
                if (tmp != null) {
                    tmp = line.substring(0, line.indexOf("--------"));
                } else
                    tmp = line;

                bean.parseParameters(tmp, null);
                line = bean.scrollToNextSection(line);
            }

            System.out.println("Received data:");
            Map.Entry e;
            for (Iterator i = bean.m_paramMap.entrySet().iterator(); i.hasNext();) {
                e = (Map.Entry) i.next();
                System.out.println("KEY: " + e.getKey());
                System.out.println("VALUE: " + ((String[]) e.getValue())[0]);
                System.out.println();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the platform line separator; it is used to rejoin body lines and in log output.
     */
    private static final String CRLF = System.getProperty("line.separator");

}
