package gov.drarorio.services.security.tomcat;

import gov.drarorio.services.model.Attributes;
import gov.drarorio.services.security.CustomPrincipal;
import gov.drarorio.services.util.HashCode;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

import org.apache.catalina.Realm;
import org.apache.catalina.realm.GenericPrincipal;

/**
 * User Principal interface implementation, with access to user attributes.
 * This is not a user-object.  Rather, it is a simple
 * implementation for use by Tomcat.  Since Tomcat is very string-name/role centric in its
 * approach to accepting user object it is easier to create our own objects then to try to
 * tell Tomcat about ours.  Thus, this and the custom Realm implementation we provide should
 * be used in concert.
 */
public class TomcatCustomUserPrincipal
   extends GenericPrincipal
   implements CustomPrincipal, Serializable {
   static final long serialVersionUID = -8052504764760222438L;

   /** Attributes */
   private Attributes attrs;

   /**
    * Create a principal for the given user, attributes and roles
    *
    * @param realm
    * @param username the username
    * @param attrs
    * @param roles the set of roles that the user belongs to.
    */
   public TomcatCustomUserPrincipal(Realm realm, String username, Attributes attrs, Set roles) {
      // Roles are copied into an array for Tomcat; the set must not be null.
      super(realm, username, null,
            Arrays.asList((String[]) roles.toArray(new String[roles.size()])));

      this.attrs = attrs;
   }

   // Interface implementations
   /**
    * Attribute value
    *
    * @param attrName
    *
    * @return
    *
    * @see gov.drarorio.services.security.CustomPrincipal#getAttributeValue(java.lang.String)
    */
   public String getAttributeValue(String attrName) {
      return attrs.getAttributeValue(attrName);
   }

   /**
    * Attribute values
    *
    * @param attrName
    *
    * @return
    *
    * @see gov.drarorio.services.security.CustomPrincipal#getAttributeValues(java.lang.String)
    */
   public String[] getAttributeValues(String attrName) {
      Set values = attrs.getAttributeValues(attrName);

      // An empty set is reported as null, never as an empty array.
      if ((values == null) || (values.size() == 0))
         return null;

      return (String []) values.toArray(new String[values.size()]);
   }

   /**
    * Return attributes to reflect user properties.
    *
    * @return
    *
    * @see gov.drarorio.services.security.CustomPrincipal#getAttributeNames()
    */
   public String[] getAttributeNames() {
      Set keys = attrs.getAttributeMap().keySet();

      return (String[]) keys.toArray(new String[keys.size()]);
   }

   /**
    * Get if contains this attrib
    *
    * @param attribute
    *
    * @return
    *
    * @see gov.drarorio.services.security.CustomPrincipal#contains(java.lang.String)
    */
   public boolean contains(String attribute) {
      Set keys = attrs.getAttributeMap().keySet();

      return keys.contains(attribute);
   }

   /**
    * Does this contain this value
    *
    * @param attribute
    * @param value
    *
    * @return
    *
    * @see gov.drarorio.services.security.CustomPrincipal#containsValue(java.lang.String,
    *      java.lang.String)
    */
   public boolean containsValue(String attribute, String value) {
      Set values = attrs.getAttributeValues(attribute);

      if ((values == null) || (values.size() < 1))
         return false;

      for (Iterator iter = values.iterator(); iter.hasNext();) {
         String item = (String) iter.next();

         // Matching is exact and case-sensitive; a null stored value would throw here.
         if (item.equals(value))
            return true;
      }

      return false;
   }

   /**
    * Get entire attribute set
    *
    * @return
    */
   public Attributes getAttributes() {
      return attrs;
   }

   /**
    * Equals
    *
    * @param that
    *
    * @return
    *
    * @see org.apache.catalina.realm.GenericPrincipal#equals(java.lang.Object)
    * @see java.lang.Object#equals(java.lang.Object)
    */
   public boolean equals(Object that) {
      if (that == null)
         return false;

      if (this == that)
         return true;

      if (!(that instanceof TomcatCustomUserPrincipal))
         return false;

      TomcatCustomUserPrincipal obj = (TomcatCustomUserPrincipal) that;

      if (!obj.getName().equals(name))
         return false;

      // Comparing counts first is a cheap early exit before the full comparison of attributes.
      if (obj.getAttributeNames().length != getAttributeNames().length)
         return false;

      // The role arrays are compared by content; GenericPrincipal keeps them sorted.
      return (obj.attrs.equals(attrs) && obj.realm.equals(realm)
             && Arrays.equals(obj.roles, roles));
   }

   /**
    * Nice string reprsentation for debug
    *
    * @return
    *
    * @see java.lang.Object#toString()
    */
   public String toString() {
      StringBuffer sb = new StringBuffer("TomcatCustomUserPrincipal[");

      sb.append(name);

      sb.append("(");

      // Each role is followed by a comma, including the last one, for example
      // "TomcatCustomUserPrincipal[bob(a,b,)]".
      for (int i = 0; i < roles.length; i++) {
         sb.append(roles[i]).append(",");
      }

      sb.append(")]");

      return sb.toString();
   }

   /**
    * Hash code
    */
   public int hashCode() {
      int result = 23;
      result = HashCode.hash(result, this.name);
      result = HashCode.hash(result, this.realm);
      result = HashCode.hash(result, this.attrs);
      // The role array hash is based on content, matching how equals compares roles.
      result = HashCode.hash(result, Arrays.asList(this.roles));

      return result;
   }
}
