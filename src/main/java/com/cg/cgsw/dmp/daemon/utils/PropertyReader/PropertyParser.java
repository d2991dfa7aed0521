package com.cg.cgsw.dmp.daemon.utils.PropertyReader;

import com.cg.cgsw.dmp.daemon.Properties;
import com.cg.cgsw.utilities.logger.Logger;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PropertyParser extends Properties {
	public static final String PROPERTY_PATH = RELATIV_DMPPATH + "property.xml";

	/**
	 * read the property file
	 *
	 * @return {@link Property} - with all needed information
	 *
	 * @throws IOException if property file not found
	 */
	public static Property readProperty() throws IOException, ParserConfigurationException {
		final PropertyParser propertyParser = new PropertyParser();
		Logger.getInstance().info(PROPERTY_PATH, "DMPBackupDaemon looking for DB at: " + PROPERTY_PATH);
		// If the combined path is relative, File resolves it against the working directory of the
		// process.
		return propertyParser.getDatabaseProperty(PROPERTY_PATH);
	}

	/**
	 * Parse the given xml file with all database properties and maps it with
	 * {@link Property}.
	 *
	 * @param propertyFileName the path to the property file
	 *
	 * @return {@link Property} with all information of the property file or empty
	 *         property.
	 * @throws ParserConfigurationException if the XML parser could not be configured
	 * @throws IOException if property file not found
	 */
	public Property getDatabaseProperty(final String propertyFileName) throws IOException, ParserConfigurationException {
		File propertyFile = new File(propertyFileName);
		return getDatabaseProperty(propertyFile);
		
	}

	/**
	 * Get the property from the given property file. 
	 * 
	 * This method is called by getDatabaseProperty(final String propertyPath).
	 *
	 * @param propertyFile - file with all database information's
	 *
	 * @return {@link Property} with all infos or empty property
	 *
	 * @throws IOException if property file not found
	 */
	public Property getDatabaseProperty(final File propertyFile) throws IOException, ParserConfigurationException {
		
		final Property property = new Property();

		// A missing file raises IOException. Any error while parsing below is only logged, and the
		// property is returned with whatever was set before the error.
		if (propertyFile.exists()) {
		        
	        // XML parse the prop file....
	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        // These features stop the parser from loading external DTDs or entities. setFeature
	        // runs outside the try, so an unsupported feature propagates as
	        // ParserConfigurationException.
	        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	        dbf.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
	        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        try {
	            DocumentBuilder db = dbf.newDocumentBuilder();
	            Document d = db.parse(propertyFile);

	            // get all config nodes
	            NodeList nodeList = d.getElementsByTagName("property");
	            // since only one node anticipated (typically)
	            for (int i = 0; i < nodeList.getLength(); i++) {
	                // Each property element writes into the same Property, so when there are
	                // several elements the last one wins.
	                Element element = (Element) nodeList.item(i);
	                // get server
	                NodeList serverNode = element.getElementsByTagName("server");
	                // A missing server or path element makes item(0) null. The resulting
	                // NullPointerException is caught by the outer catch, and the remaining fields
	                // keep their earlier values.
	                Element line = (Element) serverNode.item(0);
	                property.setServer(getCharacterDataFromElement(line));
	                // get path
	                NodeList pathNode = element.getElementsByTagName("path");
	                line = (Element) pathNode.item(0);
	                property.setPath(getCharacterDataFromElement(line));
	                //get the port for the database 
	                extractPort(element, property);
	                // set this property
	                property.setPropertyFile(propertyFile);
	            }
	        } catch (Exception e) {
	            // log it!
	            Logger.getInstance().error(this, "Could not read the property file: " + propertyFile.getAbsolutePath() );
	        }
			return property;
		} else {
			throw new IOException("Could not find property file: " + propertyFile.getAbsolutePath());
		}
	}

	/**
	 * Extract the port number from the given property, if present.
	 * 
	 * @param element The element inside the document.
	 * @param property The property to set the port.
	 */
	private void extractPort(Element element, Property property) {

        // A missing port element causes a NullPointerException here. It is caught so the current
        // port is kept, which is 1527 unless an earlier element set it.
        try {
            NodeList portNode = element.getElementsByTagName("port");
            Element line = (Element) portNode.item(0);
            // get the port number and if failed get the default.
            property.setPort(getPortNumber(getCharacterDataFromElement(line)));
        } catch (NullPointerException e) {
            Logger.getInstance().info(this, "Could not find the port in the property.xml so take: " + property.getPort());
        }
     
    }
	
	/**
     * read the element
     * 
     * @param e the element
     * @return string of Data
     */
    private String getCharacterDataFromElement(Element e) {
        Node child = e.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }
        // Returned when the element is empty or starts with a non-text node, so <port/> gives "?",
        // which then fails to parse as a port.
        return "?";
    }

    /**
     * Parse the given port number
     * 
     * @param tmpString the string to be parsed
     * @return the parsed port number or default value if nothing could be parsed
     */
    private int getPortNumber(String tmpString){
        // Same default as Property. parseInt does not trim, so " 1527" or "?" logs an error and
        // yields 1527.
        int port = 1527;
        try{
            port = Integer.parseInt(tmpString);
        }catch(NumberFormatException e) {
            //some error happend so log a error
            Logger.getInstance().error(this, "Could not parse the port number from the property.xml: " + tmpString);
        }
        return port;
    }
}
