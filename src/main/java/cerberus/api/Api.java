/*
 * Sends one named call to a remote HTTP service and turns its XML reply into a map for callers to
 * read. getMethod builds the request URL from a base address, the method name and name=value
 * parameters, connects with a Cerberus/version User-Agent, and parses the reply with DOM. From the
 * root element it takes the status text, an error code and message, and the name/text pairs found
 * under the element named after the method. Any failure is logged and returned to the caller as
 * null instead of being thrown.
 */
package cerberus.api;

import cerberus.Cerberus;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Api extends Thread implements Runnable {

    /**
     * The method name is appended straight after the trailing "method=", so every parameter must
     * bring its own leading '&'.
     */
    private static final String data_url = "https://api.plugin-service.example/index.php?method=";

    /**
     * Returns a map with keys status, errorCode, errorMessage and response (a Map<String,String>),
     * or null when the URL is malformed, the connection fails or the reply cannot be parsed.
     * Callers pass each parameter as "&name=value".
     */
    public Map<String, ?> getMethod(final String method, final String... params) {

        // A cerberus.api system property, when set, replaces the default base address.
        String uri = System.getProperty("cerberus.api", data_url) + method;

        final Map<String, String> Results = new HashMap<String, String>();

        URL xmlUrl;        
        try {
            if (params.length > 0) {
                for (int r = 0; r < params.length; r++) {
                    // "&name=value": the value is URL-encoded
                    final int value = params[r].indexOf('=') + 1;
                    // Only the text after the first '=' is encoded, with spaces first turned into
                    // '-', so "&reason=grief spam" appends "&reason=grief-spam". A parameter with
                    // no '=' gives value 0, and the whole string is encoded.
                    uri = uri + params[r].substring(0, value) + URLEncoder.encode(params[r].substring(value).replace(" ", "-"), "UTF-8");
                }
            }

            xmlUrl = new URL(uri);
            URLConnection connection = xmlUrl.openConnection();
            connection.addRequestProperty("User-Agent", "Cerberus/" + Cerberus.getVersion());
            connection.connect();
            try {
                InputStream in = connection.getInputStream();
                try {
                    final DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
                    domFactory.setValidating(false);
                    domFactory.setNamespaceAware(false);
                    // keep the parser from resolving external entities and DTDs
                    domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    domFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                    final DocumentBuilder builder = domFactory.newDocumentBuilder();
                    Document doc = builder.parse(in);
                    doc.getDocumentElement().normalize();
                    // Stays "failed" unless the reply has a status element, so callers can compare
                    // it without a null check.
                    String status = "failed";
                    String errorCode = null;
                    String errorMessage = null;
                    final NodeList childApi = doc.getDocumentElement().getChildNodes();
                    // Only direct children of the root are examined, and element names are matched
                    // ignoring case.
                    for (int i = 0; i < childApi.getLength(); i++) {
                        final Node itemApi = childApi.item(i);
                        if (itemApi.getNodeName().equalsIgnoreCase("status")) {
                            status = itemApi.getTextContent();
                        } else if (itemApi.getNodeName().equalsIgnoreCase("error")) {
                            // Code and message are read two levels below error (error, then any
                            // child, then code or message); if several children carry them, the
                            // last one read wins.
                            final NodeList childMethodError = itemApi.getChildNodes();
                            for (int k = 0; k < childMethodError.getLength(); k++) {
                                final Node methodErrorNode = childMethodError.item(k);
                                final NodeList childerror = methodErrorNode.getChildNodes();
                                for (int j = 0; j < childerror.getLength(); j++) {
                                    final Node errorid = childerror.item(j);
                                    if (errorid.getNodeName().equalsIgnoreCase("code")) {
                                        errorCode = errorid.getTextContent();
                                    } else if (errorid.getNodeName().equalsIgnoreCase("message")) {
                                        errorMessage = errorid.getTextContent();
                                    }
                                }
                            }
                        } else if (itemApi.getNodeName().equalsIgnoreCase(method)) {
                            final NodeList childMethod = itemApi.getChildNodes();
                            for (int n = 0; n < childMethod.getLength(); n++) {
                                final Node itemMethod = childMethod.item(n);
                                if (itemMethod.getNodeName().equalsIgnoreCase("response")) {
                                    final NodeList childResponse = itemMethod.getChildNodes();
                                    for (int m = 0; m < childResponse.getLength(); m++) {
                                        final Node response = childResponse.item(m);
                                        // Each child of response becomes a name-to-text entry, so
                                        // a later child with the same name overwrites an earlier
                                        // one; whitespace between elements appears as #text nodes
                                        // and is stored as well.
                                        Results.put(response.getNodeName(), response.getTextContent());
                                    }
                                }
                            }
                        }
                    }
                    final Map<String, Object> Data = new HashMap<String, Object>();
                    Data.put("status", status);
                    Data.put("errorCode", errorCode);
                    Data.put("errorMessage", errorMessage);
                    Data.put("response", Results);
                    in.close();
                    return Data;
                } catch (final Exception ex) {
                    Cerberus.getlog().write("unable to load XML: " + ex);
                    return null;
                }
            } catch (IOException e) {
                Cerberus.getlog().write(e.toString());
                return null;
            }
        } catch (MalformedURLException e) {
            Cerberus.getlog().write(e.toString());
            return null;
        } catch (IOException e) {
            Cerberus.getlog().write(e.toString());
            return null;
        }
    }
}
