package gov.drarorio.services.security.tomcat;

/**
 * Principal naming a role of an authenticated user.  Equality goes by class and name, as for
 * {@link UserPrincipal}, so a role never equals the user of the same name.
 */
public class RolePrincipal extends UserPrincipal {

   /**
    * Create a role principal with the given name
    * @param name
    */
   public RolePrincipal(String name) {
      // equals compares getClass(), so RolePrincipal("x") never equals UserPrincipal("x").
      super(name);
   }
}
