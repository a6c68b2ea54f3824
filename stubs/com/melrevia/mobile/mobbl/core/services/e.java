// Stand-in for the document definitions service of the app's framework, which can't be had here.
// It reads the asset definitions.xml once: a <Document> for each document definition.
package com.melrevia.mobile.mobbl.core.services;

import com.melrevia.mobile.mobbl.core.configuration.mvc.MBDocumentDefinition;

public final class e
{
  private static e                   instance;

  private final MBDocumentDefinition definitions = new MBDocumentDefinition(a_2.readAsset("definitions.xml"));

  private e()
  {
  }

  public static synchronized e a()
  {
    if (instance == null)
      instance = new e();
    return instance;
  }

  /** The definition of the document of that name; an unknown name throws. */
  public MBDocumentDefinition f(String name)
  {
    MBDocumentDefinition definition = definitions.getChild(name);
    if (definition == null)
      throw new IllegalArgumentException("No document definition named " + name);
    return definition;
  }
}
