package com.lanbevex.xml.xslt.xt.xpath;

import com.lanbevex.xml.infoset.Attribute;
import com.lanbevex.xml.infoset.Document;
import com.lanbevex.xml.infoset.Element;
import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.Name;
import com.lanbevex.xml.infoset.Parent;
import com.lanbevex.xml.infoset.ProcessingInstruction;
import com.lanbevex.xml.infoset.Text;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import org.jaxen.BaseXPath;
import org.jaxen.DefaultNavigator;
import org.jaxen.JaxenException;
import org.jaxen.XPath;

/**
 * Lets jaxen walk infoset trees: documents, elements, attributes, characters, comments and
 * processing instructions. The namespace axis is not supported.
 */
public class InfosetNavigator extends DefaultNavigator
{
   public static final InfosetNavigator INSTANCE = new InfosetNavigator();

   private static final Map FRAGMENTS = Collections.synchronizedMap(new WeakHashMap());

   /**
    * Marks the root of a result tree fragment. jaxen gives a document the string value of its
    * first element, so a fragment's root, whose text may stand outside any element, is shown to
    * jaxen as a text node holding all its text; its children are still reached through it.
    */
   public static Document fragment(Document root)
   {
      FRAGMENTS.put(root, null);
      return root;
   }

   private static boolean isFragment(Object node)
   {
      return type(node) == 0 && FRAGMENTS.containsKey(node);
   }

   private static int type(Object node)
   {
      return node instanceof Item ? ((Item) node).getType() : -1;
   }

   private static String uri(Name name)
   {
      return name.getNamespaceName() == Name.NO_NAMESPACE ? "" : name.getNamespaceName().toString();
   }

   private static String qname(Name name, String prefix)
   {
      return prefix == null || prefix.length() == 0
         ? name.getLocalName() : prefix + ":" + name.getLocalName();
   }

   /**
    * The XPath string value: the text of a text item or attribute, else all descendant characters.
    */
   public static String stringValue(Item node)
   {
      switch (node.getType()) {
         case 2:
            return ((Attribute) node).getText();
         case 3:
         case 4:
         case 5:
            return ((Text) node).getText();
         case 0:
         case 1:
            StringBuffer buf = new StringBuffer();
            appendText((Parent) node, buf);
            return buf.toString();
         default:
            return "";
      }
   }

   private static void appendText(Parent parent, StringBuffer buf)
   {
      for (Iterator children = parent.getChildren(); children.hasNext();) {
         Item child = (Item) children.next();
         if (child.getType() == 3) {
            buf.append(((Text) child).getText());
         }
         else if (child.getType() == 1) {
            appendText((Parent) child, buf);
         }
      }
   }

   public String getElementNamespaceUri(Object element)
   {
      return uri(((Element) element).getName());
   }

   public String getElementName(Object element)
   {
      return ((Element) element).getName().getLocalName();
   }

   public String getElementQName(Object element)
   {
      return qname(((Element) element).getName(), ((Element) element).getPrefix());
   }

   public String getAttributeNamespaceUri(Object attr)
   {
      return uri(((Attribute) attr).getName());
   }

   public String getAttributeName(Object attr)
   {
      return ((Attribute) attr).getName().getLocalName();
   }

   public String getAttributeQName(Object attr)
   {
      return qname(((Attribute) attr).getName(), ((Attribute) attr).getPrefix());
   }

   public boolean isDocument(Object node)
   {
      return type(node) == 0 && !isFragment(node);
   }

   public boolean isElement(Object node)
   {
      return type(node) == 1;
   }

   public boolean isAttribute(Object node)
   {
      return type(node) == 2;
   }

   public boolean isText(Object node)
   {
      return type(node) == 3 || isFragment(node);
   }

   public boolean isComment(Object node)
   {
      return type(node) == 4;
   }

   public boolean isProcessingInstruction(Object node)
   {
      return type(node) == 5;
   }

   public boolean isNamespace(Object node)
   {
      return false;
   }

   public String getElementStringValue(Object node)
   {
      return stringValue((Item) node);
   }

   public String getAttributeStringValue(Object node)
   {
      return stringValue((Item) node);
   }

   public String getTextStringValue(Object node)
   {
      return stringValue((Item) node);
   }

   public String getCommentStringValue(Object node)
   {
      return stringValue((Item) node);
   }

   public String getNamespaceStringValue(Object node)
   {
      return "";
   }

   public String getNamespacePrefix(Object node)
   {
      return null;
   }

   public String getProcessingInstructionTarget(Object node)
   {
      return ((ProcessingInstruction) node).getName().getLocalName();
   }

   public String getProcessingInstructionData(Object node)
   {
      return ((ProcessingInstruction) node).getText();
   }

   public Iterator getChildAxisIterator(Object node)
   {
      int t = type(node);
      return t == 0 || t == 1 ? ((Parent) node).getChildren() : Collections.EMPTY_LIST.iterator();
   }

   public Iterator getAttributeAxisIterator(Object node)
   {
      return type(node) == 1 ? ((Element) node).getAttributes() : Collections.EMPTY_LIST.iterator();
   }

   public Iterator getParentAxisIterator(Object node)
   {
      Object parent = getParentNode(node);
      return parent == null
         ? Collections.EMPTY_LIST.iterator() : Collections.singletonList(parent).iterator();
   }

   public Object getParentNode(Object node)
   {
      return ((Item) node).getOrigin();
   }

   public Object getDocumentNode(Object node)
   {
      Item item = (Item) node;
      while (item.getOrigin() != null) {
         item = item.getOrigin();
      }
      return item;
   }

   public XPath parseXPath(String xpath) throws JaxenException
   {
      return new BaseXPath(xpath, this);
   }
}
