// Stand-in for the element of the app's framework documents, which can't be had here: only the
// members that the app calls, and toString, which prints the element with all its attributes and
// children. A text is kept as the attribute "text()".
package com.melrevia.mobile.mobbl.core.model;

import com.melrevia.mobile.mobbl.core.configuration.mvc.MBDocumentDefinition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MBElement
{
  private final String               name;
  private final MBDocumentDefinition definition;
  private final Map<String, String>  attributes = new LinkedHashMap<String, String>();
  private final List<MBElement>      children   = new ArrayList<MBElement>();

  public MBElement(String name, MBDocumentDefinition definition)
  {
    this.name = name;
    this.definition = definition;
  }

  /**
   * Creates, appends and returns a child of that name, with the children that its definition
   * creates with it. A child that the definition does not name has no definition.
   */
  public MBElement g(String childName)
  {
    MBElement child = new MBElement(childName, definition == null ? null : definition.getChild(childName));
    children.add(child);
    if (child.definition != null)
    {
      for (MBDocumentDefinition created : child.definition.getChildren())
        child.g(created.getName());
    }
    return child;
  }

  /**
   * Reads a path relative to this element, steps split at "/". "Name[i]" is the i-th child of
   * that name and throws when there is none; "Name[attr='value']" the children of that name with
   * that attribute value; "@attr" the value of an attribute. A last step "Name" or
   * "Name[attr='value']" gives the list of those children; a step before the last that finds none
   * gives null.
   */
  public Object a(String path)
  {
    MBElement element = this;
    String[] steps = path.replaceFirst("^/", "").split("/");
    for (int i = 0; i < steps.length; i++)
    {
      String step = steps[i];
      boolean last = i == steps.length - 1;
      if (step.startsWith("@"))
        return element.b(step.substring(1));
      if (step.isEmpty())
        continue;
      int bracket = step.indexOf('[');
      List<MBElement> found = element.j(bracket < 0 ? step : step.substring(0, bracket));
      if (bracket >= 0)
      {
        String predicate = step.substring(bracket + 1, step.length() - 1);
        int equals = predicate.indexOf('=');
        if (equals < 0)
        {
          element = found.get(Integer.parseInt(predicate));
          if (last)
            return element;
          continue;
        }
        String attribute = predicate.substring(0, equals);
        String value = predicate.substring(equals + 1).replace("'", "");
        found.removeIf(child -> !value.equals(child.b(attribute)));
      }
      if (last)
        return found;
      if (found.isEmpty())
        return null;
      element = found.get(0);
    }
    return element;
  }

  /**
   * Sets a value by path: the last step is the attribute name, with or without "@", and the steps
   * before it lead to the element. The value is stored as text; null stays null.
   */
  public void a(Object value, String path)
  {
    int slash = path.lastIndexOf('/');
    MBElement element = slash < 0 ? this : (MBElement) a(path.substring(0, slash));
    String attribute = path.substring(slash + 1).replaceFirst("^@", "");
    element.attributes.put(attribute, value == null ? null : value.toString());
  }

  /**
   * Sets one attribute of this element. The callers always pass true as the third argument; this
   * stand-in sets the attribute either way.
   */
  public void a(String value, String attributeName, boolean flag)
  {
    attributes.put(attributeName, value);
  }

  /** The value of one attribute of this element, null when it is not set. */
  public String b(String attributeName)
  {
    return attributes.get(attributeName);
  }

  /** A new list of the children of that name. */
  public List<MBElement> j(String childName)
  {
    List<MBElement> found = new ArrayList<MBElement>();
    for (MBElement child : children)
    {
      if (child.name.equals(childName))
        found.add(child);
    }
    return found;
  }

  @Override
  public String toString()
  {
    StringBuilder out = new StringBuilder();
    print(out, "");
    return out.toString();
  }

  private void print(StringBuilder out, String indent)
  {
    out.append(indent).append('<').append(name);
    for (Map.Entry<String, String> attribute : attributes.entrySet())
      out.append(' ').append(attribute.getKey()).append('=')
          .append(attribute.getValue() == null ? "null" : '"' + attribute.getValue() + '"');
    if (children.isEmpty())
    {
      out.append("/>\n");
      return;
    }
    out.append(">\n");
    for (MBElement child : children)
      child.print(out, indent + "  ");
    out.append(indent).append("</").append(name).append(">\n");
  }
}
