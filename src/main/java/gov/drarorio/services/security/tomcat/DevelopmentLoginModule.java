package gov.drarorio.services.security.tomcat;

import gov.drarorio.services.model.Attributes;
import gov.drarorio.services.security.login.AbstractBaseDevelopmentLoginModule;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Development login module that supplies the custom principals of this package.
 */
public class DevelopmentLoginModule extends AbstractBaseDevelopmentLoginModule {
   /**
    * Get subject's role principals.  We return our custom impl.
    *
    * @param userRoleNames
    *
    * @return
    *
    */
   protected Collection getRolePrincipals(Collection userRoleNames) {
      Collection principals = new HashSet();

      for (Iterator iter = userRoleNames.iterator(); iter.hasNext();) {
         String role = (String) iter.next();

         principals.add(new RolePrincipal(role));
      }

      return principals;
   }

   /**
    * Override so that we can create our custom Principal
    * @param subjectName
    * @param attrs
    * @return
    */
   protected Collection getSubjectPrincipals(String subjectName, Attributes attrs) {
      Collection principals = new HashSet();

      AttributedUserPrincipal subjectPrincipal = new AttributedUserPrincipal(subjectName, attrs);
      principals.add(subjectPrincipal);

      return principals;
   }

}
