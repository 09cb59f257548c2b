/*
 * Maps a certificate to a single directory entry name. It takes the common name from the
 * certificate subject and searches the whole subtree for entries with that name, asking only for
 * their binary certificate attribute. It keeps the name of each entry whose stored certificate is
 * byte-for-byte equal to the given one. The inherited search Base64-encodes binary attributes, so
 * each stored value is decoded here before the comparison.
 */
package gov.drarorio.services.locator;

import gov.drarorio.services.ldap.DirectoryServiceException;
import gov.drarorio.services.ldap.DistinguishedName;
import gov.drarorio.services.ldap.SearchParametersImpl;
import gov.drarorio.services.ldap.SearchScope;
import gov.drarorio.services.model.Attributes;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.pool.ObjectPool;

public class DistinguishedNameLocatorImpl extends GenericLocatorImpl implements DistinguishedNameLocator
{
	private static final String SEARCH_BASE = "@BASE_DN@";

	private static final boolean FOLLOW_REFERRALS = true;

	private static final int MAX_RESULTS = 500;

	private static final SearchScope SEARCH_SCOPE = SearchScope.SUB;

	private static final int TIMEOUT = 10000;

	/**
	 * The name ends in binary, so GenericLocatorImpl returns its values as Base64 text.
	 */
	private static final String CERTIFICATE_ATTRIBUTE = "usercertificate;binary";
	
	private static final String COMMON_NAME_ATTRIBUTE = "cn";

	
	public DistinguishedNameLocatorImpl(final ObjectPool ldapConnPool)
	{
		super(ldapConnPool);		
	}
	
	public String locateDistinguishedName(final X509Certificate cert) throws DirectoryServiceException
	{
		DistinguishedName subjectName = new DistinguishedName(cert.getSubjectX500Principal().getName());
		Set results;
		String commonName = null;
		
		// Without a cn component no filter can be built, so the lookup throws rather than
		// returning null.
		if(subjectName.getComponentNames().contains(COMMON_NAME_ATTRIBUTE))
		{
			commonName = subjectName.getComponentValue(COMMON_NAME_ATTRIBUTE);
			String[] returnAttrs = { CERTIFICATE_ATTRIBUTE };
			// Example: a cn of a*(b) becomes the filter (cn=a\2a\28b\29), so the value cannot
			// widen the match or break the filter syntax.
			String filter = "(" + COMMON_NAME_ATTRIBUTE + "=" + escapeFilterValue(commonName) + ")";

			SearchParametersImpl params = new SearchParametersImpl(SEARCH_BASE);
			params.setSearchScope(SEARCH_SCOPE);
			params.setTimeout(TIMEOUT);
			params.setMaxResults(MAX_RESULTS);
			params.setFollowReferrals(FOLLOW_REFERRALS);
			params.setFilter(filter);
			params.setReturnAttributes(returnAttrs);
			Attributes[] attrs = super.search(params);

			// A set, so an entry found through several equal certificate values is counted once.
			results = new HashSet();

			for (int j = 0; attrs != null && j < attrs.length; j++)
			{
				Set encodedCerts = attrs[j].getAttributeValues(CERTIFICATE_ATTRIBUTE);
				Iterator iter = encodedCerts.iterator();
				while (iter.hasNext())
				{
					String encodedCert = (String) iter.next();
					Base64 decoder = new Base64();
					byte[] decodedCert = decoder.decode(encodedCert.getBytes());

					try
					{
						// The comparison uses the full encoded certificate, not just the subject,
						// so a different certificate with the same cn is not matched; a value
						// whose comparison hits an encoding exception is skipped.
						if (Arrays.equals(cert.getEncoded(), decodedCert))
							results.add(attrs[j].getAttributeValue("dn"));
					}
					catch (CertificateEncodingException ex)
					{
					}
				}
			}
			// No match gives null; two or more distinct entry names give an exception, so the
			// caller never receives one of several candidates.
			if (results.size() == 0)
			{
				return null;
			}
			else if (results.size() > 1)
			{
				String msg = "More than one matching subject attribute or more than one matching entry was found in the directory for " 
					   + subjectName + "'s certificate. Unable to decide what to "
					     + "do with multiple matching attributes / " + "entries. The user will not be authenticated.";
				throw new DirectoryServiceException(msg);
			}
			else
				return (String) results.iterator().next();
		}
		else
		{
			String msg = "Could not locate common name on user's certificate.  Abandoning authentication for this user";
			throw new DirectoryServiceException(msg);
		}
	}

	// escapes the characters that have a special meaning in an LDAP search filter value
	private static String escapeFilterValue(final String value)
	{
		// Null is returned unchanged. Backslash, asterisk, both parentheses and NUL each become a
		// backslash plus two hex digits; every other character is copied as is.
		if (value == null)
			return null;
		StringBuffer escaped = new StringBuffer();
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '\\':
					escaped.append("\\5c");
					break;
				case '*':
					escaped.append("\\2a");
					break;
				case '(':
					escaped.append("\\28");
					break;
				case ')':
					escaped.append("\\29");
					break;
				case '\0':
					escaped.append("\\00");
					break;
				default:
					escaped.append(c);
			}
		}
		return escaped.toString();
	}
}
