// Stand-in for the document of the app's framework, which can't be had here: a document is the
// root element of its children, created with its definition.
package com.melrevia.mobile.mobbl.core.model;

import com.melrevia.mobile.mobbl.core.configuration.mvc.MBDocumentDefinition;

public class MBDocument extends MBElement
{
  public MBDocument(MBDocumentDefinition definition)
  {
    super(definition.getName(), definition);
  }
}
