// Stand-in for the document definitions of the app's framework, which can't be had here. A
// definition is a <Document> or <Element> of the asset definitions.xml; an element is created
// together with the <Element>s nested in its definition.
package com.melrevia.mobile.mobbl.core.configuration.mvc;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;

public class MBDocumentDefinition
{
  private final String                     name;
  private final List<MBDocumentDefinition> children = new ArrayList<MBDocumentDefinition>();

  public MBDocumentDefinition(Element definition)
  {
    name = definition.getAttribute("name");
    for (Node node = definition.getFirstChild(); node != null; node = node.getNextSibling())
    {
      if (node instanceof Element)
        children.add(new MBDocumentDefinition((Element) node));
    }
  }

  public String getName()
  {
    return name;
  }

  /** The definitions of the elements that are created with this one. */
  public List<MBDocumentDefinition> getChildren()
  {
    return children;
  }

  /** The definition of the child element of that name, or null when it has none. */
  public MBDocumentDefinition getChild(String childName)
  {
    for (MBDocumentDefinition child : children)
    {
      if (child.name.equals(childName))
        return child;
    }
    return null;
  }
}
