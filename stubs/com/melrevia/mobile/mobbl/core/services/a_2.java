// Stand-in for the document loading service of the app's framework, which can't be had here. It
// loads the asset documents/<name>.xml into a new document on each call: an XML element becomes an
// element with its attributes, and its text becomes the attribute "text()".
package com.melrevia.mobile.mobbl.core.services;

import com.melrevia.mobile.mobbl.core.controller.MBApplicationController;
import com.melrevia.mobile.mobbl.core.model.MBDocument;
import com.melrevia.mobile.mobbl.core.model.MBElement;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public final class a_2
{
  private static final a_2 instance = new a_2();

  private a_2()
  {
  }

  public static a_2 a()
  {
    return instance;
  }

  public MBDocument a(String name)
  {
    MBDocument document = new MBDocument(e.a().f(name));
    fill(document, readAsset("documents/" + name + ".xml"));
    return document;
  }

  private static void fill(MBElement element, Element xml)
  {
    NamedNodeMap attributes = xml.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++)
      element.a(attributes.item(i).getNodeValue(), attributes.item(i).getNodeName(), true);
    StringBuilder text = new StringBuilder();
    for (Node node = xml.getFirstChild(); node != null; node = node.getNextSibling())
    {
      if (node instanceof Element)
        fill(element.g(node.getNodeName()), (Element) node);
      else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE)
        text.append(node.getNodeValue());
    }
    if (!text.toString().trim().isEmpty())
      element.a(text.toString().trim(), "text()", true);
  }

  /** The root element of an XML asset of the running application. */
  static Element readAsset(String path)
  {
    try (InputStream in = MBApplicationController.b().getAssets().open(path))
    {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
    }
    catch (Exception ex)
    {
      throw new IllegalStateException("Can't read the asset " + path, ex);
    }
  }
}
