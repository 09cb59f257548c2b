/*
 * Starts the test directory, then uses LocatorClient as a caller would. It finds Alice by uid,
 * lists the members of the Analysts group, and maps Alice's first certificate back to her DN,
 * printing each result.
 */
package gov.drarorio.services.locator;

import gov.drarorio.services.ldap.InMemoryDirectory;
import gov.drarorio.services.model.AttributesImpl;
import gov.drarorio.services.model.Person;

/**
 * The README's example: a caller of LocatorClient, run against the test directory.
 */
public class LocatorExample {

    public static void main(String[] args) throws Exception {
        InMemoryDirectory.start();

        LocatorClient client = LocatorClient.getInstance();

        AttributesImpl query = new AttributesImpl();
        query.addAttribute("uid", "aable");
        // Assumes the uid matches an entry; an empty result would end in an
        // ArrayIndexOutOfBoundsException here.
        Person alice = client.locatePerson(query)[0];
        System.out.println(alice.getName().getFullName() + ", " + alice.getOrganization().getName());

        Person[] analysts = client.locateStaticGroupMembers("Analysts");
        for (int i = 0; i < analysts.length; i++) {
            System.out.println("Analyst: " + analysts[i].getName().getFullName());
        }

        System.out.println("Certificate holder: " + client.locateDistinguishedName(alice.getCertificates()[0]));
        // Exits explicitly rather than returning from main, so the JVM stops even though the
        // directory server is still listening.
        System.exit(0);
    }
}
