package gov.drarorio.services.security.tomcat;

import java.io.Serializable;
import java.security.Principal;

/**
 * Principal naming an authenticated user.  Two user principals are equal when they are of the
 * same class and have the same name, so a user and a role of one name both stay in a Subject.
 */
public class UserPrincipal implements Principal, Serializable {
   /** Principal name */
   private String name;

   /**
    * Create a principal with the given name
    * @param name
    */
   public UserPrincipal(String name) {
      this.name = name;
   }

   /**
    * Get name
    * @return
    * @see java.security.Principal#getName()
    */
   public String getName() {
      return this.name;
   }

   /**
    * Equal when of the same class and name
    * @param that
    * @return
    */
   public boolean equals(Object that) {
      // getClass rather than instanceof keeps equals symmetric between a user and a role of the
      // same name.
      if ((that == null) || (that.getClass() != getClass()))
         return false;

      // name must not be null: a null name throws NullPointerException here and in hashCode.
      return name.equals(((UserPrincipal) that).name);
   }

   /**
    * Hash code of the name
    * @return
    */
   public int hashCode() {
      return name.hashCode();
   }

   /**
    * The name
    * @return
    */
   public String toString() {
      return name;
   }
}
