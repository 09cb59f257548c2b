package gov.drarorio.services.security.tomcat;

import gov.drarorio.services.model.Attributes;
import gov.drarorio.services.util.HashCode;

/**
 * Principal interface implementation.  This is not a user-object.  Rather, it is a simple
 * implementation for use by Tomcat.  Since Tomcat is very string-name/role centric in its
 * approach to accepting user object it is easier to create our own objects then to try to
 * tell Tomcat about ours.  Thus, this and the custom Realm implementation we provide should
 * be used in concert.
 */
public class AttributedUserPrincipal extends UserPrincipal {
   static final long serialVersionUID = -3388947748911706873L;
   private Attributes attrs;

   /**
    * Create a principal with the given name and attributes
    * @param name
    * @param attrs
    */
   public AttributedUserPrincipal(final String name, final Attributes attrs) {
      super(name);
      this.attrs = attrs;
   }

   /**
    * Get attributes
    * @return
    */
   public Attributes getAttributes() {
      return this.attrs;
   }

   // Interface implementations
   /**
    * Equals
    * @param that
    *
    * @return
    * @see java.lang.Object#equals(java.lang.Object)
    */
   public boolean equals(final Object that) {

      // A null argument is never equal, even when this principal's own attributes are null.
      if (that == null)
         return false;

      if (this == that)
         return true;

      // The superclass check runs first, so names must already match before attributes are
      // compared.
      if (!super.equals(that))
         return false;

      if (!(that instanceof AttributedUserPrincipal))
         return false;

      AttributedUserPrincipal obj = (AttributedUserPrincipal) that;
      Attributes thoseAttrs = obj.getAttributes();

      // Calls equals on the other principal's attributes, so that side must not be null here.
      return (thoseAttrs.equals(this.attrs));
   }

   /**
    * Hash code
    *
    * @return
    * @see java.lang.Object#hashCode()
    */
   public int hashCode() {
      int result = 23;

      result = HashCode.hash(result, super.hashCode());
      // Attributes are mixed in after the name hash, so two principals that share a name but hold
      // different attributes usually hash apart.
      result = HashCode.hash(result, attrs.hashCode());

      return result;
   }

   /**
    * Get nice, user-friendly string representation
    *
    * @return
    * @see java.lang.Object#toString()
    */
   public String toString() {
      // Only the name is returned, so log output never includes the attributes.
      return super.getName();
   }

}
