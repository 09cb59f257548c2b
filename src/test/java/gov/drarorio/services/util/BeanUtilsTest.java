/*
 * Checks that BeanUtils.getMembersAsMap maps a bean's properties by name: an OrganizationImpl
 * built from a name gives exactly name and, through getClass, class.
 */
package gov.drarorio.services.util;

import static org.junit.Assert.assertEquals;

import gov.drarorio.services.model.OrganizationImpl;

import java.util.Map;

import org.junit.Test;

public class BeanUtilsTest {

    @Test
    public void beanMembersAreMappedByPropertyName() {
        Map members = BeanUtils.getMembersAsMap(new OrganizationImpl("Directorate of Support"));
        assertEquals("Directorate of Support", members.get("name"));
        assertEquals(OrganizationImpl.class, members.get("class"));
        assertEquals(2, members.size());
    }
}
